/*
 * Builds an animation's frames by SAX-parsing the asset handle+"_all.xml". Element order matters:
 * a Motion must size the frame array before any Keyframe. Each Source selects a sprite and resets
 * the base values that its following Point and Rectangle elements extend and its Keyframes then
 * use. A frame is created by the first Keyframe naming its index and gains one part per Keyframe;
 * getFrame picks a frame by fraction of the animation.
 */
package com.calnozo.puzzleninja.images;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SkeletonAnimation {
	
	/** XML elements to read in for every part. */
	public static final String[] INITIAL_PROPERTIES = {"x", "y", 
		"scaleX", "scaleY", 
		"rotation"};
	
	/**
	 * Needed only while parsing and cleared afterwards.
	 */
	private String[] parts;
	/**
	 * One slot per Motion duration step; a slot stays null where no Keyframe names it.
	 */
	private SkeletonFrame[] frames;
	private float scale;
	private Sprite current_reference;
	private SkeletonSheet sheet;
	
	public SkeletonAnimation(SkeletonSheet sheet, Context context, String handle, String[] parts, float scale) {
		this.sheet = sheet;
		this.parts = parts;
		this.scale = scale;
		DefaultHandler animation_handler = new DefaultHandler() {
			// Cleared at each Source; addPart reads x-transform, y-transform, width and height
			// from it, so Point and Rectangle must precede that Source's Keyframes.
			HashMap<String, Float> init_hash = new HashMap<String, Float>();

			@Override
			public void characters(char[] ch, int start, int length) {
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				// Catch keyframe, motion, source, point and rectangle elements.
				if ("Keyframe".equals(localName)) {
					// Adds the current part to the keyframe, relative to the source's initial values.
					final int index = Integer.parseInt(attrs.getValue("index"));
					if (frames[index] == null) {
						frames[index] = new SkeletonFrame(SkeletonAnimation.this.sheet, SkeletonAnimation.this.parts, SkeletonAnimation.this.scale);
					}
					frames[index].addPart(current_reference, attrs, init_hash);
				} else if ("Motion".equals(localName)) {
					// Only the first Motion sets the length.
					if (frames == null) {
						frames = new SkeletonFrame[Integer.parseInt(attrs.getValue("duration"))];
					}
				} else if ("Source".equals(localName)) {
					// A missing symbol gives null, and addPart then exits unless some part name
					// also failed to resolve.
					current_reference = SkeletonAnimation.this.sheet.getSprite(attrs.getValue("symbolName"));
					if (current_reference == null) {
						Log.d("dtw4", "err bignull " + attrs.getValue("symbolName"));
					}
					// Store the initial properties, using 0 for any
					// property missing from the attributes.
					init_hash.clear();
					for(String p : INITIAL_PROPERTIES) {
						if (attrs.getValue(p) != null) {
							init_hash.put(p, Float.parseFloat(attrs.getValue(p)));
						} else {
							init_hash.put(p, 0f);
						}
					}
				} else if ("Point".equals(localName)) {
					init_hash.put("x-transform", Float.parseFloat(attrs.getValue("x")));
					init_hash.put("y-transform", Float.parseFloat(attrs.getValue("y")));
				} else if ("Rectangle".equals(localName)) {
					init_hash.put("width", Float.parseFloat(attrs.getValue("width")));
					init_hash.put("height", Float.parseFloat(attrs.getValue("height")));
					init_hash.put("top", Float.parseFloat(attrs.getValue("top")));
					init_hash.put("left", Float.parseFloat(attrs.getValue("left")));
				}
			}
			
		};
		Log.d("dtw6", handle+"_all.xml");
		try (InputStream in = context.getAssets().open(handle+"_all.xml")) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true); // fills localName and the attributes' local names
			SAXParser sax = factory.newSAXParser();
			sax.parse(in, animation_handler);
		} catch (Exception e) {
			Log.d("dtw4", "error parsing animation");
			for(int d=0; d<e.getStackTrace().length; d++) {
				Log.d("dtw4", e.getStackTrace()[d].toString());
			}
			// Any parse or number error logs the stack trace and ends the process.
			System.exit(-1);
		}
		current_reference = null;
		this.parts = null;
	}
	
	/**
	 * f must be in [0,1): with 24 frames, f=0.5 gives frames[12]; an unfilled slot returns null.
	 */
	public SkeletonFrame getFrame(float f) {
		return frames[(int)(frames.length * f)];
	}
}
