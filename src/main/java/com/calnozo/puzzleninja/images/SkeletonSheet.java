/*
 * Loads one skeleton's texture atlas. It decodes the PNG resource and runs a SAX pass over the
 * plist to cut out one Sprite per frame, keyed by the lowercase part name after the last
 * underscore. It then builds the requested SkeletonAnimation objects against this sheet. All
 * parsing and scaling happen inside the constructor; afterwards the sheet only serves lookups and
 * hands out the bitmap and global offsets. The size entry must follow the frames block, because it
 * rescales only the sprites collected before it.
 */
package com.calnozo.puzzleninja.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.calnozo.puzzleninja.activities.MainActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SkeletonSheet {
	
	private SkeletonSheet mysheet;
	private HashMap<String, SkeletonAnimation> animation_hash;
	private MainActivity activity;
	private String handle;
	private HashMap<String, Sprite> part_hash;
	private Bitmap bmp;
	private int global_x_offset, global_y_offset;
	
	public SkeletonSheet(MainActivity activity, String handle, int png, int plist, String[] animations, String[] parts_order, int x_offset, int y_offset, float factor){
		mysheet = this;
		this.activity = activity;
		this.handle = handle;
		global_x_offset = x_offset;
		global_y_offset = y_offset;
		part_hash = new HashMap<String, Sprite>();
		animation_hash = new HashMap<String, SkeletonAnimation>();
		bmp = BitmapFactory.decodeResource(activity.getResources(), png, MainActivity.bfo);
		DefaultHandler dh = new DefaultHandler(){
			List<Sprite> modlist = new LinkedList<Sprite>();
			boolean inframes = false;
			boolean insize = false;
			private int keycount;
			private int[] frame;
			// Dict depth, counted only while inframes: 1 inside the frames dict, 2 inside a single
			// frame's dict.
			private int dcount = 0;
			private String cstr; // current string
			private String next_part;
			@Override
			public void startElement(String uri, String localname, String qname, Attributes attributes){
				cstr = ""; // reset the current string for correctness
				if(!"key".equals(localname) && "dict".equals(localname)){
					if(inframes)
						++dcount;
					if(dcount == 2) //first dict means the plist file, second means the frames, third the specific frame
						keycount = 0;
				}
			}
			@Override
			public void endElement(String uri, String localname, String qname){
				if("key".equals(localname)){
					if(dcount == 2) //count the keys inside a single frame entry
						++keycount;
					else if (dcount == 1){
						// A name like "a_b_torso.png" gives "torso". A name with no dot makes
						// indexOf return -1, so substring throws and the parse ends in the catch
						// below.
						next_part = cstr.substring(cstr.lastIndexOf("_") + 1, cstr.indexOf("."));
					}
					else{
						// The "frames" key is seen before its dict opens, so that dict's start
						// raises dcount to 1; "size" arms the scaling step for the next string.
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
							// For "{{10,20},{30,40}}", trimming gives "10,20},{30,40", which
							// splits into 10, 20}, {30, 40; the next two lines strip the brace
							// leftovers, giving frame {10,20,30,40}.
							String ssp[] = cstr.substring(2, cstr.length() - 2).split(",");
							ssp[1] = ssp[1].substring(0, ssp[1].length() - 1);
							ssp[2] = ssp[2].substring(1);
							frame = new int[4];
							for(int i = 0; i < 4; ++i)
								frame[i] = Integer.parseInt(ssp[i]);
							Sprite to_add;
							// A sword part on a sheet whose handle starts with "hero" gets its own
							// weapon bitmap instead of a region of this sheet. A handle shorter
							// than four characters throws here.
							if(next_part.equalsIgnoreCase("sword") && handle.substring(0, 4).equals("hero"))
								to_add = new SwordSprite(SkeletonSheet.this.activity);
							else
								to_add = new Sprite(mysheet.getBitmap(), frame);
							if(next_part.equalsIgnoreCase("circle1"))
								Log.d("dtw8", "works");
							part_hash.put(next_part.toLowerCase(Locale.US), to_add);
							modlist.add(to_add);
							break;
						}
						default:
							break;
						}
					}
					else if(insize){
						// The value has the form "{w,h}". A plist declaring 1024 wide with a
						// bitmap decoded at 512 gives wscale 0.5, mapping frame coordinates onto
						// the pixels actually in memory.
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
		try(InputStream in = activity.getResources().openRawResource(plist)){
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true); // fills localname
			SAXParser sax = factory.newSAXParser();
            sax.parse(in, dh);
            // Animations are built only after a parse that completes, so part_hash is full when
            // each constructor runs. If parsing throws, none are built and getAnimation returns
            // null.
            for(String animation : animations)
   				animation_hash.put(animation, new SkeletonAnimation(this, activity, this.handle+"_"+animation, parts_order, factor));
		}
		catch (Exception e){
			Log.d("dtw4", "error parsing spritesheet");
			for(int i = 0; i < e.getStackTrace().length; ++i)
				Log.d("dtw4", e.getStackTrace()[i].toString());
		}
		mysheet = null;
		this.handle = null;
	}
	
	public void recycle(){
		bmp.recycle();
	}
	
	public int getGlobalOffsetX(){
		return global_x_offset;
	}
	public int getGlobalOffsetY(){
		return global_y_offset;
	}
	
	public Bitmap getBitmap(){
		return bmp;
	}
	
	public SkeletonAnimation getAnimation(String key){
		return animation_hash.get(key);
	}
	
	public Sprite getSprite(String key){
		return part_hash.get(key.toLowerCase(Locale.US));
	}
}
