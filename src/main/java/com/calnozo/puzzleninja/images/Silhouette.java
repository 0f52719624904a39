package com.calnozo.puzzleninja.images;

import android.graphics.Path;

/**  
 * Silhouette
 * 
 * A Path with an associated fill color.
 */
public class Silhouette extends Path {
	private int color;
	
	public Silhouette(int color) {
		this.color = color;
	}
    
    /**
     * Opacity 0..1 replaces the alpha byte, e.g. 0.5 gives 0x7F.
     */
    public void setOpacity(float opacity) {
    	color = (((int)(0xFF*opacity)<<24) | (color&0xFFFFFF));
    }
    
    public int getColor() {
    	return color;
    }
}
