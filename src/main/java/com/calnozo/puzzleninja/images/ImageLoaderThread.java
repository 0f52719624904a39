/*
 * Holds the parameters for one skeleton sheet, builds the sheet on its own thread in run, and
 * hands it back through fetchResult; setParameters must be called before start.
 */
package com.calnozo.puzzleninja.images;

import com.calnozo.puzzleninja.activities.MainActivity;

public class ImageLoaderThread extends Thread {
	/**
	 * volatile so that fetchResult on another thread sees the sheet once run assigns it; it is
	 * null until then.
	 */
	private volatile SkeletonSheet sheet;
	private int image;
	private int plist;
	private String[] animations;
	private String[] draworder;
	private String handle;
	private MainActivity context;
	private int x_off, y_off;
	private float scale;
	
	public ImageLoaderThread(MainActivity _context) {
		this.context = _context;
	}
	
	protected void setParameters(int target_image, int target_plist, String _handle, 
			String[] _animations, String[] _draworder, int off_x, int off_y, float _scale) {
		this.image = target_image;
		this.plist = target_plist;
		this.handle = _handle;
		this.animations = _animations;
		this.draworder = _draworder;
		this.x_off = off_x;
		this.y_off = off_y;
		this.scale = _scale;
	}
	
	
	public SkeletonSheet fetchResult() {
		return sheet;
	}
	
	@Override
	public void run() {
		this.sheet = new SkeletonSheet(this.context, this.handle, this.image, this.plist, 
					this.animations, this.draworder, this.x_off, this.y_off,this.scale);
	}

}
