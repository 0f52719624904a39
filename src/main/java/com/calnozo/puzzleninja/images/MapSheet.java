/*
 * Draws a level-select map: sprites 5 to 22 form two layers of nine tiles. Each tile is darkened
 * when past the reached level or brightened when it holds the current one. After each layer's last
 * tile, a curved route through the pairs in path_list is stroked up to the reached level. The
 * upper layer's route is faded and carries the animated hero at the route's end.
 */
package com.calnozo.puzzleninja.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;

import com.calnozo.puzzleninja.animated.AnimatedSkeleton;

public class MapSheet extends SpriteSheet {
	
	public MapSheet(Context context, int png, int plist) {
		super(context, png, plist);
	}

	/**
	 * Scales red, green and blue to a quarter with alpha unchanged; used for tiles past the
	 * reached level.
	 */
	public static ColorMatrixColorFilter filter_dark = new ColorMatrixColorFilter(new float[] {
		0.25f, 0, 0, 0, 0,
		0, 0.25f, 0, 0, 0,
		0, 0, 0.25f, 0, 0,
		0, 0, 0, 1, 0
	});
	
	/**
	 * Scales red, green and blue by 1.95 with alpha unchanged; used for the current level's tile.
	 */
	public static ColorMatrixColorFilter filter_selected = new ColorMatrixColorFilter(new float[] {
		1.95f, 0, 0, 0, 0,
		0, 1.95f, 0, 0, 0,
		0, 0, 1.95f, 0, 0,
		0, 0, 0, 1, 0
	});

	public static final int WIDTH = 1536, HEIGHT = 2048;
	public static final float WIG = 0.2f;
	
	public void render(Canvas canvas, Paint paint, float aspect, float canvas_width, float canvas_height, long elapsed, int max_level, int current_level, int current_hero, AnimatedSkeleton hero_image) {
		Sprite[] sequence = getSequence();
		for(int i=0; i<sequence.length; i++) {
			// Sprites 5-13 and 14-22 both map to tiles 8 down to 0, six levels each: with
			// max_level 9, (9+3)/6 is 2, so sprite 5 is darkened but sprite 11 is not.
			if (i >= 5 && 8-((i-5)%9) > (max_level+3)/6) {
				paint.setColorFilter(filter_dark);
			} else if (i >= 5 && 8-((i-5)%9) == (current_level+3)/6) {
				paint.setColorFilter(filter_selected);
			}

			if (sequence[i] != null) {
				sequence[i].render(canvas, paint);
			}
			// Cleared after every sprite so no tint carries over to the next one.
			paint.setColorFilter(null);
			
			// Draw map paths here.
			if (i == 13 || i == 22) {
				final Path path = new Path();
				final Path dark = new Path();
				canvas.save();
				// Halving the y scale offsets the doubled route y values; the restore below also
				// undoes the hero's transforms.
				canvas.scale(canvas_width/WIDTH, canvas_width/WIDTH/2);
				canvas.translate(-768, -2486);
				path.moveTo(path_list[0], path_list[1]*2);
				path.lineTo(path_list[2], path_list[3]*2);
				dark.moveTo(path_list[max_level*2+2], path_list[max_level*2+3]*2);
				// Pair p/2 joins the route while max_level >= p/2-1, so the route ends at pair
				// max_level+1, which needs max_level <= 51; the last pair only shapes the final
				// curve.
				for(int p=4; p<path_list.length-2; p+=2) {
					if (max_level >= p/2-1) {
						// For p=4 the first control x is 90*1.2-61*0.2=95.8, extending the
						// previous segment past 90 so the route bends smoothly through each point.
						path.cubicTo(
								path_list[p-2]*(1+WIG)-path_list[p-4]*WIG, 
								(path_list[p-1]*2)*(1+WIG)-(path_list[p-3]*2)*WIG, 
								path_list[p]*(1+WIG)-path_list[p+2]*WIG, 
								(path_list[p+1]*2)*(1+WIG)-(path_list[p+3]*2)*WIG, 
								path_list[p], path_list[p+1]*2);
					} else {
						dark.cubicTo(
								path_list[p-2]*(1+WIG)-path_list[p-4]*WIG, 
								(path_list[p-1]*2)*(1+WIG)-(path_list[p-3]*2)*WIG, 
								path_list[p]*(1+WIG)-path_list[p+2]*WIG, 
								(path_list[p+1]*2)*(1+WIG)-(path_list[p+3]*2)*WIG, 
								path_list[p], path_list[p+1]*2);
					}
				}
				
				// Stroke path, faded on the upper layer.
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(20f);
				switch(current_hero) {
					case 2:
						paint.setColor(0xffAA2770);
						break;
					default:
						paint.setColor(0xff8A0000);
				}
				if (i == 22) {
					paint.setAlpha(0x3F);
				}
				canvas.drawPath(path, paint);
				paint.setStyle(Paint.Style.FILL);
				// Reset because the same paint draws the following sprites.
				paint.setAlpha(0xFF);				
				
				// Draw hero if on upper layer.
				if (hero_image.getElapsed(elapsed) > 200 && i == 22) {
					final float real_height = HEIGHT*aspect/WIDTH;
					final float image_offset = (1-real_height) / 2;
					final float hero_width = 691.19995f,
					hero_height = 1382.3999f;
					// The hero stands at the route's end and is mirrored when that point lies left
					// of the pair before it.
					canvas.translate(path_list[max_level*2+2], path_list[max_level*2+3]*2);
					if (path_list[max_level*2+2] < path_list[max_level*2]) {
						canvas.scale(-1,1);
					}
					canvas.scale(hero_width/canvas_width, hero_height/canvas_width);
					canvas.translate(-750*canvas_width/WIDTH, (-1170*aspect/WIDTH - image_offset)*canvas_height);
					hero_image.render(canvas, paint, elapsed);
				}
				
				canvas.restore();
			}
		}
	}

	public static final int[] path_list = {61,1384, 90,1400, 161,1348, 291,1467, 355,1499, 414,1491, 492,1508, 522,1422, 
		424,1395, 384,1356, 358,1324, 441,1300, 557,1328, 710,1322, 801,1305, 916,1379, 812,1436, 809,1510, 904,1520,
		1019,1517, 1177,1464, 1216,1450, 1282,1410, 1354,1344, 1262,1342, 1160,1354, 1140,1320, 1139,1294, 1088,1268, 
		1129,1225, 1220,1230, 1377,1241, 1361,1123, 1328,1075, 1296,1038, 1197,1004, 1128,1073, 1118,1070, 1113,1068, 
		822,1027, 589,1005, 470,1017, 403,1058, 401,1120, 467,1130, 584,1155, 633,1176, 712,1196, 778,1184, 847,1134, 
		787,1075, 736,1030, 720,1022 };
}
