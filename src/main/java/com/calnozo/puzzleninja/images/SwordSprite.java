/*
 * A sprite whose bitmap is the whole weapon image chosen by the current profile's saved hero and
 * sword, drawn centred on the origin with zero offset.
 */
package com.calnozo.puzzleninja.images;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.views.armory.WeaponsView;

public class SwordSprite extends Sprite {

	public SwordSprite(MainActivity activity) {
		SharedPreferences shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		String profile = shared_pref.getString("current_profile", "default");
		// With nothing saved, the profile is "default", the hero is 1 and the sword is 2, giving
		// WeaponsView.in_game[0][1]; both stored numbers are 1-based.
		bmp = BitmapFactory.decodeResource(activity.getResources(), WeaponsView.in_game[shared_pref.getInt("current_hero_P"+profile, 1)-1][shared_pref.getInt("sword_P"+profile+"_H"+shared_pref.getInt("current_hero_P"+profile, 1), 2)-1], MainActivity.bfo);
		img_left = 0;
		img_top = 0;
		img_width = bmp.getWidth();
		img_height = bmp.getHeight();
	}
	@Override
	public void  setSourceScale(float x, float y){
		src = new Rect(img_left+1, img_top+1, img_left+img_width, img_top+img_height);
		// Only the destination scales, because the source is the entire separate image. A 64x32
		// image at 0.5 gives dst (-16,-8,16,8).
		dst = new RectF(-img_width/2*x, -img_height/2*y, img_width/2*x, img_height/2*y);
	}
	@Override
	public void renderInRect(Canvas canvas, Paint paint, RectF destination){
		canvas.drawBitmap(bmp, src, destination, paint);
	}
}
