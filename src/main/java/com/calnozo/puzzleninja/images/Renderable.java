/*
 * Lets an image draw itself onto a canvas with the caller's paint.
 */
package com.calnozo.puzzleninja.images;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Renderable {
    public void render(Canvas canvas, Paint paint);
}
