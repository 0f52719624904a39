package com.calnozo.puzzleninja.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.util.Log;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Filled shapes read from an SVG resource, drawn in order.
 */
public class SVG implements Iterable<Silhouette>, Renderable {
	private List<Silhouette> shapes;
	
	/** Flag to ignore certain objects. */
	private boolean ignore;
	
	/** Offset to set image to 0 start instead of -2400. */
	public static final int OFFSET = -2400;
	
	/** Shader to apply to the silhouette shape instead of solid color. Null means no shader. */
	private Shader shader;
	
	/** Instantiate object using given context and xml. */
	public SVG(Context context, int xml_id) {
		shapes = new LinkedList<Silhouette>();
		shader = null;
		ignore = false;
		create(context, xml_id);
	}
	
	/** Instantiate object using context, xml, and shader. */
	public SVG(Context context, int xml_id, Shader shader) {
		shapes = new LinkedList<Silhouette>();
		this.shader = shader;
		ignore = false;
		create(context, xml_id);
	}

	private void create(Context context, int xml_id) {
		DefaultHandler dh = new DefaultHandler() {			
			@Override
			public void characters(char[] ch, int start, int length) {
			}
			
			@Override
			public void endElement(String uri, String localName, String qName) {
				if ("pattern".equals(qName)) {
					ignore = false;
				}
			}
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// A shape without a fill attribute takes SVG's default fill, black.
				final String fill = attributes.getValue("fill") != null ? attributes.getValue("fill") : "black";
				// Skip everything inside a pattern element.
				if (!ignore) {
					if ("pattern".equals(qName)) {
						ignore = true;
					} else if ("path".equals(qName)) {
						if (!fill.equals("none")) {
							final Silhouette path = new Silhouette(Color.parseColor(fill));
							if (attributes.getValue("opacity") != null) {
								Log.d("dtw", "opacity " + Float.parseFloat(attributes.getValue("opacity")));
								path.setOpacity(Float.parseFloat(attributes.getValue("opacity")));
							}
							
							// Append a sentinel command so the last command gets flushed.
							String pstr = attributes.getValue("d")+"n";
							
							// Only closed paths, whose data ends in 'z', become shapes; others are
							// dropped.
							if (pstr.charAt(pstr.length()-2) == 'z') {
								boolean isneg = false;
								int start = -1, end = -1;
								char type = 'n';
								Queue<Float> flist = new LinkedList<Float>();
					
								// Loop through every character in the path.
								for(int x=0; x<pstr.length(); x++) {
									switch(pstr.charAt(x)) {
										case ' ':
										case ',':
										case '\t':
										case '\n':
										// A '-' both ends the previous number and marks the next
										// one negative, so "1-2" reads as 1 and -2.
										case '-':
											// This signals that some number data changed.
											if (start != -1) {
												if (isneg) {
													flist.add(-1*Float.parseFloat(pstr.substring(start, end)));
												} else {
													flist.add(Float.parseFloat(pstr.substring(start, end)));
												}
												start = -1;
											}
											if (pstr.charAt(x) == '-') {
												isneg = true;
											} else {
												isneg = false;
											}
											break;
										case '.':
										case '0':
										case '1':
										case '2':
										case '3':
										case '4':
										case '5':
										case '6':
										case '7':
										case '8':
										case '9':
											// Part of a number, increase end.
											// This only works if no characters turn into '-', 
											// 'e', or '+'.  Might be tough to debug.
											if (start == -1) {
												start = x;
												end = start;
											}
											// end is exclusive, one past the last digit read so
											// far.
											end++;
											break;
										default:
											// Flush previous data.
											if (start != -1) {
												if (isneg) {
													flist.add(-1*Float.parseFloat(pstr.substring(start, end)));
												} else {
													flist.add(Float.parseFloat(pstr.substring(start, end)));
												}
												start = -1;
												isneg = false;
											}
											// Run commands using stored character, once per set of
											// numbers; after a move, further pairs are lines.
											do {
												switch (type) {
													case 'M':
														path.moveTo(flist.poll()+OFFSET, flist.poll());
														break;
													case 'm':
														path.rMoveTo(flist.poll(), flist.poll());
														break;
													case 'z':
													case 'Z':
														path.close();
														break;
													case 'L':
														path.lineTo(flist.poll()+OFFSET, flist.poll());
														break;
													case 'l':
														path.rLineTo(flist.poll(), flist.poll());
														break;
													case 'S':
													{
														float tx = flist.poll()+OFFSET;
														float ty = flist.poll();
														path.cubicTo(tx, ty, tx, ty, flist.poll()+OFFSET, flist.poll());
													}
														break;
													case 's':
														// Relative 's' uses the current point as its first
														// control point.
														path.rCubicTo(0, 0, flist.poll(), flist.poll(), flist.poll(), flist.poll());
														break;
													case 'C':
														path.cubicTo(flist.poll()+OFFSET, flist.poll(), flist.poll()+OFFSET, flist.poll(), flist.poll()+OFFSET, flist.poll());
														break;
													case 'c':
														path.rCubicTo(flist.poll(), flist.poll(), flist.poll(), flist.poll(), flist.poll(), flist.poll());
														break;
													case 'v':
														path.rLineTo(0,flist.poll());
														break;
													case 'V':
														// Absolute 'V' and 'H' take the missing coordinate
														// from the current point.
														path.lineTo(currentPoint(path)[0], flist.poll());
														break;
													case 'H':
														path.lineTo(flist.poll()+OFFSET, currentPoint(path)[1]);
														break;
													case 'h':
														path.rLineTo(flist.poll(), 0);
														break;
													case 'n':
														break;
													default:
													{
														Log.d("dtw3", "err: char " + type);
														// An unknown command stops this element without
														// adding it.
														return;
													}
												}
												type = (type == 'M') ? 'L' : (type == 'm') ? 'l' : type;
											} while (!flist.isEmpty() && type != 'n' && type != 'z' && type != 'Z');
											type = pstr.charAt(x);
									}
								}
								shapes.add(path);
							}
						}
					} else if ("circle".equals(qName)) {
						if (!fill.equals("none")) {
							final Silhouette path = new Silhouette(Color.parseColor(fill));
							if (attributes.getValue("opacity") != null) {
								Log.d("dtw", "opacity " + Float.parseFloat(attributes.getValue("opacity")));
								path.setOpacity(Float.parseFloat(attributes.getValue("opacity")));
							}
							path.addCircle(Float.parseFloat(attributes.getValue("cx"))+OFFSET, Float.parseFloat(attributes.getValue("cy")), Float.parseFloat(attributes.getValue("r")), Path.Direction.CW);
							shapes.add(path);
						}
					} else if ("polygon".equals(qName)) {
						if (!fill.equals("none")) {
							final Silhouette path = new Silhouette(Color.parseColor(fill));
							if (attributes.getValue("opacity") != null) {
								Log.d("dtw", "opacity " + Float.parseFloat(attributes.getValue("opacity")));
								path.setOpacity(Float.parseFloat(attributes.getValue("opacity")));
							}
							// Points must split into even x,y pairs; an odd count reads past the
							// array.
							String[] points = attributes.getValue("points").trim().split("[,\\s]+");
							path.moveTo(Float.parseFloat(points[0])+OFFSET, Float.parseFloat(points[1]));
							for(int p=2; p<points.length; p+=2) {
								path.lineTo(Float.parseFloat(points[p])+OFFSET, Float.parseFloat(points[p+1]));
							}
							path.close();
							shapes.add(path);
						}
					} else if ("rect".equals(qName)) {
						if (!fill.equals("none")) {
							final Silhouette path = new Silhouette(Color.parseColor(fill));
							if (attributes.getValue("opacity") != null) {
								Log.d("dtw", "opacity " + Float.parseFloat(attributes.getValue("opacity")));
								path.setOpacity(Float.parseFloat(attributes.getValue("opacity")));
							}
							float left = Float.parseFloat(attributes.getValue("x"))+OFFSET, 
							top = Float.parseFloat(attributes.getValue("y"));
							path.addRect(left, top, 
									left+Float.parseFloat(attributes.getValue("width")), 
									top+Float.parseFloat(attributes.getValue("height")), 
									Path.Direction.CW);
							shapes.add(path);
						}
					}
				}			}
		};
		/* Read XML from given resource id. */
		try (InputStream in = context.getResources().openRawResource(xml_id)) {
			SAXParser sax = SAXParserFactory.newInstance().newSAXParser();
			sax.parse(in, dh);
		} catch (Exception e) {
			Log.d("dtw4", "error parsing svg");
		}
	}


	/**
	 * The point a path's next segment starts from, found via PathMeasure: a probe one unit right
	 * of it ends the last contour, even just after a move, and the last contour's end is read.
	 */
	private static float[] currentPoint(Path path) {
		Path probe = new Path(path);
		probe.rLineTo(1, 0);
		PathMeasure pm = new PathMeasure(probe, false);
		float[] pos = new float[2];
		do pm.getPosTan(pm.getLength(), pos, null); while (pm.nextContour());
		pos[0] -= 1;
		return pos;
	}

	/** Render SVG onto canvas, using the shader if one is set. */
	@Override
	public void render(Canvas canvas, Paint paint) {
		canvas.save();
		canvas.translate(-OFFSET, 0);
		for(Silhouette s : this) {
			paint.setColor(s.getColor());
			if (shader != null) {
				paint.setShader(shader);
			}
			canvas.drawPath(s, paint);
			// Cleared each time so the shader never outlives this render call.
			paint.setShader(null);
		}		
		canvas.restore();
	}

	@Override
	public Iterator<Silhouette> iterator() {
		return shapes.iterator();
	}
}
