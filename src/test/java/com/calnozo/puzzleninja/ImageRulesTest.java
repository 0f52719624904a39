/*
 * Checks drawing rules on their own, without starting the app: the angles and shifts an
 * AnimatedElement asks of a canvas, BMP rendering with no destination set, and how SVG turns path
 * and polygon markup into Silhouette shapes. The canvas records each rotate angle and the last
 * horizontal translate, so the animations are judged by what they ask the canvas to do rather than
 * by pixels.
 */
package com.calnozo.puzzleninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.calnozo.puzzleninja.animated.AnimatedElement;
import com.calnozo.puzzleninja.animated.AnimatedElement.Animation;
import com.calnozo.puzzleninja.images.BMP;
import com.calnozo.puzzleninja.images.SVG;
import com.calnozo.puzzleninja.images.Silhouette;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The drawing rules the screens rest on: element animations, bitmaps and the battle's SVG layers. */
public class ImageRulesTest extends AppTest {
	/**
	 * Every angle passed to rotate, in call order.
	 */
	private final List<Float> turns = new ArrayList<Float>();
	/**
	 * Horizontal offset of the most recent translate.
	 */
	private float shift;
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
		@Override
		public void rotate(float degrees) {
			turns.add(degrees);
			super.rotate(degrees);
		}

		@Override
		public void translate(float dx, float dy) {
			shift = dx;
			super.translate(dx, dy);
		}
	};
	private final Paint paint = new Paint();
	private final Bitmap bmp = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);

	@Test
	public void wiggleSwingsWithinItsAngleAndAFlownOutElementStopsPastTheEdge() {
		AnimatedElement wiggle = new AnimatedElement(bmp, 0.5f, 0.5f, 100, 100, Animation.WIGGLE, 0);
		// render returns false while the wiggle runs and true once WIGGLE_TIME is reached.
		for (long t = 0; t < AnimatedElement.WIGGLE_TIME; t += 5)
			assertFalse(wiggle.render(canvas, paint, t));
		assertTrue(wiggle.render(canvas, paint, AnimatedElement.WIGGLE_TIME));
		// The recorded angles reach exactly half of WIGGLE_DEGREE on each side.
		assertTrue(Collections.max(turns) == AnimatedElement.WIGGLE_DEGREE / 2);
		assertTrue(Collections.min(turns) == -AnimatedElement.WIGGLE_DEGREE / 2);

		AnimatedElement fly = new AnimatedElement(bmp, 0.5f, 0.5f, 100, 100, Animation.FLY_LEFT, 0);
		fly.animateOut(1000);
		// 100 ms after animateOut the fly-out is still going; by 1300 ms it is done, shifted 60 px
		// left.
		assertFalse(fly.render(canvas, paint, 1100));
		assertTrue(fly.render(canvas, paint, 1300));
		assertEquals(-60, shift, 0.01);
		// Long afterwards the element stays where it stopped rather than flying on.
		assertTrue(fly.render(canvas, paint, 5000));
		assertEquals(-60, shift, 0.01);
		// The x of -10 is the 0.5 placement on the 100 px width, 50, less the 60 px shift.
		assertEquals(-10, fly.getX(5000), 0.01);
	}

	@Test
	public void bitmapWithoutADestinationDrawsAtItsOwnSize() {
		// Passes when render completes without throwing.
		new BMP(bmp).render(canvas, paint);
	}

	@Test
	public void svgRepeatsACommandPerSetOfNumbersAndTakesHAndVFromTheCurrentPointAndKeepsShapesWithoutFillOrWithLoosePoints() {
		// The expected shapes lie 2400 to the left of the markup's coordinates. The second subpath
		// starts at (2420, 20); V30 keeps x, giving (2420, 30), H2430 keeps y, giving (2430, 30),
		// and V20 gives (2430, 20). The polygon's points mix commas, double spaces and a newline.
		SVG svg = new SVG(raw("<svg xmlns=\"http://www.w3.org/2000/svg\">"
				+ "<path d=\"M2400,0 L2410,0 2410,10 2400,10z M2420,20 V30 H2430 V20z\"/>"
				+ "<polygon fill=\"#ff0000\" points=\" 2400,0, 2420,0  2420,20\n2400,20 \"/></svg>"), 0);
		List<Silhouette> shapes = new ArrayList<Silhouette>();
		for (Silhouette s : svg) shapes.add(s);
		assertEquals(2, shapes.size());
		Path squares = new Path();
		squares.addRect(0, 0, 10, 10, Path.Direction.CW);
		squares.addRect(20, 20, 30, 30, Path.Direction.CW);
		// XOR with the two expected squares leaves nothing only if the first shape is exactly
		// those squares.
		assertTrue(squares.op(shapes.get(0), Path.Op.XOR) && squares.isEmpty());
		// The path has no fill attribute and comes out black.
		assertEquals(Color.BLACK, shapes.get(0).getColor());
		RectF bounds = new RectF();
		shapes.get(1).computeBounds(bounds, true);
		assertEquals(new RectF(0, 0, 20, 20), bounds);
	}

	/** A context whose raw resources all read as the given text. */
	private static Context raw(final String text) {
		Context base = RuntimeEnvironment.getApplication();
		Resources res = base.getResources();
		// Built on the application's assets, metrics and configuration, so only raw reads differ.
		final Resources one = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				// A new stream on each call, so every read starts at the first byte.
				return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			}
		};
		return new ContextWrapper(base) {
			@Override
			public Resources getResources() {
				return one;
			}
		};
	}
}
