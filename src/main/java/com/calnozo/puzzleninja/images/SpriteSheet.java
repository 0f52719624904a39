/*
 * Builds a fixed 23-slot sprite table from a PNG atlas and its plist, placing each frame at an
 * index taken from its name. The SAX handler tracks dict depth as SkeletonSheet's does. It reads
 * the rectangle from the first key's string and creates the sprite at the second, which carries
 * its x,y offset. A later size entry rescales every sprite made so far. Parse errors are only
 * logged, leaving unfilled slots null.
 */
package com.calnozo.puzzleninja.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.calnozo.puzzleninja.activities.MainActivity;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SpriteSheet {
	private Bitmap bmp;
	private Sprite[] sprite;
	private SpriteSheet mysheet;
	public SpriteSheet(Context context, int png, int plist){
		mysheet = this;
		// Slots the plist never names stay null, and getSequence returns this same array.
		sprite = new Sprite[23];
		bmp = BitmapFactory.decodeResource(context.getResources(), png, MainActivity.bfo);
		DefaultHandler dh = new DefaultHandler(){
			
			List<Sprite> modlist = new LinkedList<Sprite>();
			boolean inframes = false;
			boolean insize = false;
			private String cstr; // current string
			private int[] frame;
			private int frame_number;
			private int keycount, dcount = 0;
			@Override
			public void startElement(String uri, String localname, String qname, Attributes attributes){
				cstr = ""; // reset the current string for correctness
				if(!"key".equals(localname) && "dict".equals(localname)){
					if(inframes)
						++dcount;
					if(dcount == 2) //first dict means the plist, second means the frames, third the specific frame
						keycount = 0;
				}
			}
			@Override
			public void endElement(String uri, String localname, String qname){
				if("key".equals(localname)){
					if(dcount == 2) //count the keys inside a single frame entry
						++keycount;
					else if (dcount == 1){
						// For a "cloudN" name, the single digit at index 5 sets the slot, so
						// cloud1 goes to slot 0. Names ending "_props.ext" count down from 23 and
						// "_land.ext" from 14, using the number from index 8 up to the last
						// underscore; for example, 5 gives slot 18 or slot 9.
						if(cstr.substring(0, 5).equals("cloud"))
							frame_number = Integer.parseInt(cstr.substring(5, 6)) - 1;
						else if (cstr.substring(cstr.lastIndexOf("_") + 1, cstr.lastIndexOf(".")).equals("props"))
							frame_number = 23 - Integer.parseInt(cstr.substring(8, cstr.lastIndexOf("_")));
						else if (cstr.substring(cstr.lastIndexOf("_") + 1, cstr.lastIndexOf(".")).equals("land"))
							frame_number = 14 - Integer.parseInt(cstr.substring(8, cstr.lastIndexOf("_")));
					}
					else{
						if(cstr.equalsIgnoreCase("frames"))
							inframes = true;
						else if (cstr.equalsIgnoreCase("size"))
							insize = true;
					}
				}
				else if("dict".equals(localname)){
					if(inframes){
						--dcount;
					}
					if(dcount == 0)
						inframes = false;
				}
				//string tag ends
				else if("string".equals(localname)){
					if(inframes){
						switch(keycount){
						case 1:{ //frame info
							// Only the rectangle is stored here, because the sprite also needs the
							// offset that arrives in the next string.
							String ssp[] = cstr.substring(2, cstr.length() - 2).split(",");
							ssp[1] = ssp[1].substring(0, ssp[1].length() - 1);
							ssp[2] = ssp[2].substring(1);
							frame = new int[4];
							for(int i = 0; i < 4; ++i)
								frame[i] = Integer.parseInt(ssp[i]);
							break;
						}
						case 2:{
							// For example, "{3,-4}" gives offsets 3 and -4. Case 1 allocates a
							// fresh frame array each time, so sprites never share one.
							String offs[] = cstr.substring(1, cstr.length() - 1).split(",");
							sprite[frame_number] = new Sprite(mysheet.getBitmap(), frame, Integer.parseInt(offs[0]), Integer.parseInt(offs[1]));
							Log.d("dtw7","adding " + frame_number);
							modlist.add(sprite[frame_number]);
							break;
						}
						default:
							break;
						}
					}
					else if(insize){
						// Scale is decoded bitmap size over declared size, as in SkeletonSheet.
						String shz[] = cstr.substring(1, cstr.length() - 1).split(",");
						float wscale = (float)bmp.getWidth() / Integer.parseInt(shz[0]);
						float hscale = (float)bmp.getHeight() / Integer.parseInt(shz[1]);
						for(Sprite s : modlist)
							s.setSourceScale(wscale, hscale);
						insize = false;
						return;
					}
				}
			}
			public void characters(char[] ch, int start, int length){
				cstr += String.valueOf(ch).substring(start, start + length);
			}
		};
		try(InputStream in = context.getResources().openRawResource(plist)){
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true); // fills localname
			SAXParser sax = factory.newSAXParser();
            sax.parse(in, dh);
		}
		catch (Exception e){
			// Sprites parsed before the failure stay in their slots.
			Log.d("dtw4", "error parsing spritesheet");
		}		
	}
	public void recycle(){
		bmp.recycle();
	}
	public Bitmap getBitmap(){
		return bmp;
	}
	public Sprite[] getSequence(){
		return sprite;
	}
}
