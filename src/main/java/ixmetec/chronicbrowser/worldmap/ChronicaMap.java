/*
 * Draws map content onto an Android Canvas: filled or outlined areas, plain, dashed and arrowed
 * lines, and labels drawn straight or along a path. It also finds the nearest earlier or later
 * date at which a visible map definition starts or ends. Most stroke widths are divided by the
 * zoom scale so lines keep a fixed on-screen width. Labels are enlarged until they reach a minimum
 * size in centimetres. Nearly everything is static, so the constructor must run first: it sets the
 * shared MapManager (screen bounds for visibility tests), the pixels-per-cm value and the shader
 * bitmaps. getMapChange widens the date, filters themes by date and screen, reads their objects
 * from the LRU cache, filters map definitions the same way, then sorts the collected dates.
 */
package ixmetec.chronicbrowser.worldmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.version.VersionService;

public class ChronicaMap {

	static Bitmap bitmapshader1; // bitmap for textureshader
	static Bitmap bitmapshader2; // bitmap for textureshader
	/**
	 * Paint used for patterned closed paths in draw_path; only its alpha is changed there, from
	 * the path's opacity.
	 */
	static Paint paintshader = new Paint();
	static ConvertCoords convertcoords = new ConvertCoords(1.0);
	/**
	 * Reused by every call to ScalePathwithcentering; setScale replaces the previous setting each
	 * time, so nothing carries over between calls.
	 */
	static Matrix scaleMatrix = new Matrix();
	/**
	 * Cache key prefix; a theme's objects are stored under prefix plus theme name, the same key
	 * themesToLoad builds with the literal.
	 */
	static final String sThemeCacheIdentifier = "_theme_";

	private static MapManager mapmanager;
	private static VersionService versionService;
	/**
	 * Rounded pixels per centimetre, set by setFpixelperinch; calculateTextSizeScaled divides by
	 * it, so it must be set before any label is drawn.
	 */
	static int iPixelperCm; //Pixel per cm 
	float finchpercm; 
	/**
	 * Filled by calculatePointsinCircle with 36 points on the unit circle, one every 10 degrees.
	 */
	private List<MyPoint> alPointsinCircle = new ArrayList<MyPoint>();
	private static final float INCHDIVIDER = 2.54f;
	private static int ixpart = 1000;
	private static int iypart = 1000;
	private static int ix2part = 5000;
	private static int iy2part = 4000;

	private class MyPoint {
		double dX, dY;
	}

	/**
	 * Static, so when the constructor switches it to the fallback path the change applies to every
	 * later use.
	 */
	static String sImagePath = "/sdcard/historybrowser/images/";
	  

	/**
	 * Stores the services in static fields, so the most recently built instance decides what all
	 * static drawing and visibility methods use.
	 */
	ChronicaMap(float fPixelperinch, VersionService versionService, MapManager mapmanager) {
		ChronicaMap.versionService = versionService;
		ChronicaMap.mapmanager = mapmanager;
		setFpixelperinch(fPixelperinch);
		File checkImgdir = new File(sImagePath);

		// Only the default directory is checked; the fallback is assigned without checking that it
		// exists.
		if (!checkImgdir.exists()) {
			// fallback for devices with an external flash card
			sImagePath = "/mnt/extSdCard/historybrowser/images/";
		}
	    bitmapshader1 = makeBitmap1();
		bitmapshader2 = makeBitmap2();
		calculatePointsinCircle();
	}
	  
	public void setFpixelperinch(float fPixelperinch) {
		// inch per cm
		this.finchpercm = 0.39370078f;

		// Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 160 ppi:
		// 0.3937 × 160 = 62.99, plus 0.5 = 63.49, gives 63.
		iPixelperCm = (int) ((double) (this.finchpercm * fPixelperinch) + 0.5);
	}

	/**
	 * Scales the path in place about the centre of its exact bounds, so the caller's Path object
	 * is changed rather than copied.
	 */
	private static void ScalePathwithcentering(float factor, Path path) {
		RectF rec = new RectF();

		path.computeBounds(rec, true);

		scaleMatrix.setScale(factor, factor, rec.centerX(), rec.centerY());

		path.transform(scaleMatrix);

	}

	private void calculatePointsinCircle() {
		// 360 degrees in steps of 10 degrees
		double dPointX, dPointY;
		// Clearing first keeps repeated calls from adding a second set of 36 points.
		alPointsinCircle.clear();
		for (float i = 0; i < 360; i = i + 10) {
			double dpoint = i / 360f;
			dpoint = dpoint * 2.0 * Math.PI;
			// Angle runs clockwise from the top in screen coordinates (y grows downwards): 0°
			// gives (0, -1) and 90° gives (1, 0).
			dPointX = Math.sin(dpoint);
			dPointY = -Math.cos(dpoint);
			// Rounding to three decimals turns tiny values such as -cos(90°) into exactly 0.
			dPointX = Math.round(1000 * dPointX);
			dPointY = Math.round(1000 * dPointY);
			MyPoint mypointnew = new MyPoint();
			mypointnew.dX = dPointX / 1000;
			mypointnew.dY = dPointY / 1000;
			alPointsinCircle.add(mypointnew);
		}
	}

	/**
	 * fTextSize / iPixelperCm × scale is the on-screen height in cm; below the minimum the minimum
	 * is converted back to unscaled units. Example: size 10, 63 px/cm, scale 2 gives 0.317 cm;
	 * with a 0.4 cm minimum it returns 0.4 × 63 / 2 = 12.6. The result is never smaller than
	 * fTextSize.
	 */
	static float calculateTextSizeScaled(float scale, float fTextSize,
			float minTextsize) {
		float ftextSize = fTextSize;
		if (minTextsize > fTextSize / iPixelperCm * scale) {
			ftextSize = minTextsize * iPixelperCm / scale;
		}
		return ftextSize;
	}

	/**
	 * Draws a label straight at its centre if it has no path, otherwise along its path. Route
	 * labels get no shadow, other labels get a white one-pixel shadow, and a chosen label gets a
	 * red ring of radius 10 at its anchor.
	 */
	static public void drawText(Canvas canvas, Ctext<Path> ctext, Paint paint,
			boolean bChosen, float scale, float ydelta) {
		paint.setStyle(Paint.Style.FILL);
		// setColor also replaces alpha, so the caller's alpha is saved and put back to keep fading
		// labels faded.
		int iAlpha = paint.getAlpha();
		paint.setColor(ctext.getiColor());
		paint.setAlpha(iAlpha);
		float fMinsizlimitCountrylabel = WorldMapHelperNew
				.getMinimalTextSizeCountrylabelsinCM(), fMinsizlimitRoutelabel = WorldMapHelperNew
				.getMinimalTextSizeRoutelabelsinCM();
		float ftextsize = ctext.getfTextsize();
		String sTextToDraw = ctext.getsText();
		// Outside the demo range in the demo version, the real label text is replaced.
		if (VersionService.isDemoVersion() && !VersionService.isInDemoRange()) {
			sTextToDraw = "???";
		}
		if (ctext.getPath() == null || ctext.getPath().isEmpty()) {
			// no path for writing +> draw straight
			float fUse = ftextsize;
			if (isRouteLabel(ctext)) {
				fUse = calculateTextSizeScaled(scale, ftextsize,
						fMinsizlimitRoutelabel);
				paint.setShadowLayer(0, 0, 0, 0);
			} else {
				fUse = calculateTextSizeScaled(scale, ftextsize,
						fMinsizlimitCountrylabel);
				paint.setShadowLayer(1, 1, 1, 0xFFFFFFFF);

			}

			paint.setTextSize(fUse);
			float x = ctext.getXcenter();
			float y = ctext.getY();
			paint.setTextAlign(Paint.Align.CENTER);
			if (ydelta == 0.0) {
				canvas.drawText(sTextToDraw, x, y, paint);
			} else {
				canvas.drawText(sTextToDraw, x, y + ydelta, paint);
			}
			if (bChosen) {
				// draw small red circle
				int iColor = Color.RED;
				Color colorcol = new Color();
				// Red with the paint's current alpha, so the marker fades together with the label.
				iColor = colorcol.argb(paint.getAlpha(), Color.red(iColor),
						Color.green(iColor), Color.blue(iColor));
				paint.setColor(iColor);
				// The paint is left red and stroking; the next drawText call resets style and
				// colour first.
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(x, y, 10, paint);
			}

		} else {
			// the path is scaled with the country label minimum size
			float fFactor = calculateTextSizeScaled(scale, ftextsize,
					fMinsizlimitCountrylabel) / ftextsize;

			float fActualScale = ctext.getActualScale();
			// An actual scale of 0 means the path has not been scaled yet, so it is treated as
			// unscaled.
			if (fActualScale == 0) {
				fActualScale = 1;
			}

			Path path2draw = ctext.getPath();

			// The path keeps its last scaling, so it is first undone and then the new factor
			// applied. Example: stored 1.26, new 1.5 gives a scale by 1/1.26 and then by 1.5.
			// Without the undo, factors would multiply frame after frame.
			if (fActualScale != fFactor) {
				if (fActualScale != 1) {
					ScalePathwithcentering(1.0f / fActualScale, path2draw);
				}

				ScalePathwithcentering(fFactor, path2draw);
				fActualScale = fFactor;
				ctext.setActualScale(fActualScale);
			}
			float fUse;
			if (isRouteLabel(ctext)) {
				fUse = calculateTextSizeScaled(scale, ftextsize,
						fMinsizlimitRoutelabel);
				paint.setShadowLayer(0, 0, 0, 0);
			} else {
				fUse = calculateTextSizeScaled(scale, ftextsize,
						fMinsizlimitCountrylabel);
				paint.setShadowLayer(1, 1, 1, 0xFFFFFFFF);
			}

			paint.setTextSize(fUse);

			// Text starts one unit along the path with no offset across it.
			canvas.drawTextOnPath(sTextToDraw, path2draw, 1, 0, paint);
			if (bChosen) {
				float[] floats = getFirstPointOfPath(path2draw);
				int iColor = Color.RED;
				Color colorcol = new Color();
				iColor = colorcol.argb(paint.getAlpha(), Color.red(iColor),
						Color.green(iColor), Color.blue(iColor));
				paint.setColor(iColor);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(floats[0], floats[1], 10, paint);

			}
		}
		}

	static void draw_line(Canvas canvas, Cpath<Path> cpath, Paint paint,
			float scale, boolean bChosen) {

		float finitialwidth = paint.getStrokeWidth();
		paint.setStrokeWidth((float) 2.5D / scale);
		// hex2Rgb reads the first six characters as RR GG BB hex pairs; a prefix, short string,
		// null or bad digit falls back to rgb(10, 10, 10).
		int iFarbe = hex2Rgb(cpath.getsStroke());
		paint.setColor(iFarbe);
		paint.setStyle(Paint.Style.STROKE);
		if (bChosen) {
			paint.setColor(Color.GREEN);
		}
		canvas.drawPath((Path) cpath.path.androidpath, paint);
		paint.setStrokeWidth(finitialwidth);

	}

	private static Bitmap makeBitmap1() {
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bitmap);

		c.drawColor(Color.RED);

		Paint p = new Paint();
		p.setColor(Color.BLACK);
		c.drawRect(2, 2, 8, 8, p);
		return bitmap;
	}

	private static Bitmap makeBitmap2() {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.GREEN);
		p.setAlpha(0xCC);
		c.drawCircle(32, 32, 27, p);
		return bitmap;

	}

	/**
	 * Draws the line, then a filled triangle whose base lies fArrowOffset / scale before the
	 * path's end and whose tip is at the end. Outside the demo range the line turns dark grey and
	 * selection is ignored.
	 */
	static void draw_line_with_arrow(Canvas canvas, Cpath<Path> cpath,
			Paint paint, float scale, boolean bChosen, float fArrowOffset) {

		float finitialwidth = paint.getStrokeWidth();
		paint.setStrokeWidth((float) 3.0D / scale);
		int iFarbe = hex2Rgb(cpath.getsStroke());
		int iColor = iFarbe;
		if (VersionService.isDemoVersion() && !VersionService.isInDemoRange()) {
			iColor = Color.DKGRAY;
		} else {
			if (bChosen) {
				iColor = Color.GREEN;
			}
		}

		paint.setColor(iColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath((Path) cpath.path.androidpath, paint);
		// The width is restored before the arrow is drawn, so the arrow uses the caller's stroke
		// width under FILL_AND_STROKE.
		paint.setStrokeWidth(finitialwidth);

		// now draw the arrow
		Path pathorigin = (Path) cpath.getPath().androidpath;
		// get last point which should be the arrow
		PathMeasure pathMeasure1 = new PathMeasure(pathorigin, false);

		float[] lastpoint = new float[2];
		lastpoint[0] = 0;
		lastpoint[1] = 0;
		// get length of path
		float x = pathMeasure1.getLength();

		// If the offset is longer than the path, the distance goes negative and getPosTan pins it
		// to 0, so the base sits at the path start.
		x = x - fArrowOffset / scale;
		float[] previouspoint = new float[2];
		previouspoint[0] = 0;
		previouspoint[1] = 0;
		// For a path with no contour, getPosTan leaves both arrays at their zeroes and the arrow
		// collapses at 0,0.
		pathMeasure1.getPosTan(x, previouspoint, null);
		pathMeasure1.getPosTan(pathMeasure1.getLength(), lastpoint, null);

		FloatPoint fp1 = new FloatPoint(previouspoint[0], previouspoint[1]);
		FloatPoint fp2 = new FloatPoint(lastpoint[0], lastpoint[1]);
		Path patharrow = getArrow(fp1, fp2);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(patharrow, paint);

	}

	/**
	 * Fills with the path's fill colour, then outlines it in blue using whatever stroke width the
	 * paint already has.
	 */
	static void draw_path(Canvas canvas, Cpath<Path> cpath, Paint paint) {
		int iFarbe;
		iFarbe = hex2Rgb(cpath.getsFill());

		paint.setColor(iFarbe);
		paint.setStyle(Paint.Style.FILL);

		canvas.drawPath((Path) cpath.path.androidpath, paint);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath((Path) cpath.path.androidpath, paint);

	}

	/**
	 * Picks a colour and then one of three draws: fill "none" draws an outline plus a faint fill,
	 * no pattern draws fill and stroke, and a pattern draws with paintshader.
	 */
	static public void draw_path(Canvas canvas, Cpath<Path> cpath,
			Paint paint, float scale, boolean bChosen) {

		String sstroke = cpath.getsStroke();
		String sFill = cpath.getsFill();
		String sPattern = cpath.getsPattern();
		int iFarbe;
		// Demo-restricted and chosen closed paths do not set a style here; each later branch sets
		// it, or uses paintshader instead.
		if (cpath.isBclosed()) {
			if (VersionService.isDemoVersion() && !VersionService.isInDemoRange()) {
				iFarbe = Color.LTGRAY;
			} else {
				if (bChosen) {
					iFarbe = Color.GREEN;
				} else {
					paint.setStyle(Paint.Style.FILL);
					// without a pattern the fill color is used, otherwise (or with fill "none") the stroke color
					if (sPattern.equals("") && !sFill.equals("none")) {
						iFarbe = hex2Rgb(sFill);
					} else {
						iFarbe = hex2Rgb(sstroke);
					}
				}
			}
		} else {
			// open path: stroke only
			paint.setStyle(Paint.Style.STROKE);
			iFarbe = hex2Rgb(sstroke);
		}
		paint.setColor(iFarbe);
		// Fixed alpha 195 overrides any alpha from the colour.
		paint.setAlpha(195);
		Path pathpaint = (Path) cpath.path.androidpath;

		if (sFill.equals("none")) {
			paint.setStyle(Paint.Style.STROKE);
			float initialWidth = paint.getStrokeWidth();
			int alpha = paint.getAlpha();
			paint.setStrokeWidth((float) 1.5D / scale);
			paint.setColor(iFarbe);
			canvas.drawPath(pathpaint, paint);
			// now fill with low alpha
			paint.setStyle(Paint.Style.FILL);
			// Interior wash at alpha 25 over the 195 outline; afterwards alpha goes back to 195,
			// the value set above, not the caller's value.
			paint.setAlpha(25);
			canvas.drawPath(pathpaint, paint);

			paint.setStrokeWidth(initialWidth);

			paint.setAlpha(alpha);
		} else {
			if (cpath.getsPattern().equals("")) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawPath(pathpaint, paint);
			} else {
				// opacity
				int iopacity = cpath.getiOpacity();
				// Alpha runs from 0 to 255, so this cap limits a patterned fill to at most 100/255
				// opacity.
				if (iopacity > 100) {
					iopacity = 100;
				}
				paintshader.setAlpha(iopacity);
				canvas.drawPath(pathpaint, paintshader);
			}

		}
	}

	static void draw_traderoute(Canvas canvas, Cpath<Path> cpath, Paint paint,
			float scale, boolean bChosen) {

		float finitialwidth = paint.getStrokeWidth();
		PathEffect pathef = paint.getPathEffect();
		paint.setStrokeWidth((float) 2.5D / scale);
		int iColor;
		paint.setStyle(Paint.Style.STROKE);
		if (bChosen) {
			iColor = Color.GREEN;
		} else {
			iColor = Color.LTGRAY;
		}
		paint.setColor(iColor);
		// One unit on, two off; unlike the stroke width, these intervals are not divided by scale.
		paint.setPathEffect(new DashPathEffect(new float[] { 1.0f, 2.0f }, 0));
		canvas.drawPath((Path) cpath.path.androidpath, paint);
		// Width and the previous path effect are restored so later draws are not dashed; the
		// colour stays changed.
		paint.setStrokeWidth(finitialwidth);
		paint.setPathEffect(pathef);

	}

	static void draw_union(Canvas canvas, Cpath<Path> cpath,
			Paint paint, float scale, boolean bChosen) {
		float finitialwidth = paint.getStrokeWidth();
		// Same as draw_line but 3.5 pixels wide on screen.
		paint.setStrokeWidth((float) 3.5D / scale);
		int iFarbe = hex2Rgb(cpath.getsStroke());
		paint.setColor(iFarbe);
		paint.setStyle(Paint.Style.STROKE);
		if (bChosen) {
			paint.setColor(Color.GREEN);
		}
		canvas.drawPath((Path) cpath.path.androidpath, paint);
		paint.setStrokeWidth(finitialwidth);
		
	}

	/**
	 * Uses the paint's colour as given; closed paths are filled, open ones stroked.
	 */
	static void draw_river(Canvas canvas, Cpath<Path> cpath, Paint paint) {
		if (cpath.isBclosed()) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		canvas.drawPath((Path) cpath.path.androidpath, paint);

	}

	static void draw_wall(Canvas canvas, Cpath<Path> cpath, Paint paint) {
		if (cpath.isBclosed()) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		canvas.drawPath((Path) cpath.path.androidpath, paint);

	}

	static void draw_world_path(Canvas canvas, Cpath<Path> cpath, Paint paint) {
		int iFarbe;
		iFarbe = hex2Rgb(cpath.getsFill());
		paint.setColor(iFarbe);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath((Path) cpath.path.androidpath, paint);
		paint.setColor(Color.BLUE);
		// Width 0 is a hairline, one pixel at any zoom; it is not restored afterwards.
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath((Path) cpath.path.androidpath, paint);

	}
	
	 /**
	  * Builds a closed triangle: its base passes through the start at right angles to the
	  * direction, each half of the base is length / 2.5, and the tip is the end. Example: (0,0) to
	  * (10,0) gives corners (0,4), (0,-4) and (10,0). Equal points give a zero-area triangle.
	  */
	 public static Path getArrow(FloatPoint fptStart, FloatPoint fptEnd)
	  {
	    float fx = fptEnd.getX() - fptStart.getX();
	    float fy = fptEnd.getY() - fptStart.getY();
	    float fwidtharrow = 2.5F;
	    float fHalfffxx = (float)(fx / fwidtharrow);
	    float fHalfffyy = (float)(fy / fwidtharrow);

	    FloatPoint fp2 = new FloatPoint();
	    FloatPoint fp3 = new FloatPoint();

	    fp2.set(fptStart.getX() - fHalfffyy, fptStart.getY() + fHalfffxx);
	    fp3.set(fptStart.getX() + fHalfffyy, fptStart.getY() - fHalfffxx);

	    Path path = new Path();
	    path.moveTo(fp2.getX(), fp2.getY());
	    path.lineTo(fp3.getX(), fp3.getY());
	    path.lineTo(fptEnd.getX(), fptEnd.getY());
	    path.close();
	    return path;
	  }

	/**
	 * Returns 0,0 when the path has no contour.
	 */
	private static float[] getFirstPointOfPath(Path path) {
		PathMeasure pathMeasure1 = new PathMeasure(path, false);
		float[] newstartpoint = new float[2];
		newstartpoint[0] = 0;
		newstartpoint[1] = 0;
		pathMeasure1.getPosTan(0, newstartpoint, null);
		return newstartpoint;

	}

	/**
	 * Returns the nearest map-definition start or end strictly after (bFuture) or before hd,
	 * searching a window of ±years2searchMapchange(year) around hd, or null if there is none.
	 * Themes whose objects are not cached are skipped. A date found can lie outside the window
	 * when a definition spans it.
	 */
	public static HistoryDate getMapChange(List<Theme> altheme, HistoryDate hd,
			boolean bFuture) {
		HistoryDate hdfrom = new HistoryDate(hd);
		HistoryDate hdto = new HistoryDate(hd);
		int iAdjustYears = ChronicaMap.years2searchMapchange(hd.getYear());
		hdfrom.addYears(-iAdjustYears);
		hdto.addYears(iAdjustYears);

		List<Theme> alVisibleThemes = themesToDisplay(altheme, hdfrom, hdto);
		List<HistoryDate> alHistorydates = new ArrayList<HistoryDate>();
		for (Theme theme : alVisibleThemes) {
			ThemeObjects themeobjects = getThemeObjects(theme);
			if (themeobjects != null) {
				List<MapDef> alMapdefs = themeobjects.getAlMapDefs();
				for (MapDef mapdef : alMapdefs) {
					if (mapdefVisible(mapdef, hdfrom, hdto)) {
						// get the fromyear and toyear.
						HistoryDate hdcurrentfrom = mapdef.getDateFrom();
						HistoryDate hdcurrentto = mapdef.getDateTo();

						if (bFuture) {
							if (hdcurrentfrom.isGreaterThen(hd)) {
								// Duplicates are skipped using HistoryDate's equals, and the
								// strict comparisons exclude hd itself.
								if (!alHistorydates.contains(hdcurrentfrom)) {
									alHistorydates.add(hdcurrentfrom);
								}
							}
							if (hdcurrentto.isGreaterThen(hd)) {
								if (!alHistorydates.contains(hdcurrentto)) {
									alHistorydates.add(hdcurrentto);
								}
							}
						} else {
							if (hdcurrentfrom.isLessThen(hd)) {
								if (!alHistorydates.contains(hdcurrentfrom)) {
									alHistorydates.add(hdcurrentfrom);
								}
							}
							if (hdcurrentto.isLessThen(hd)) {
								if (!alHistorydates.contains(hdcurrentto)) {
									alHistorydates.add(hdcurrentto);
								}
							}
						}
					}
				}
			}
		}
		if (alHistorydates.size() > 0) {
			// After an ascending sort, the first element is the nearest later date and the last is
			// the nearest earlier one.
			Collections.sort(alHistorydates);
			HistoryDate hdReturn;
			if (bFuture) {
				// next element
				hdReturn = alHistorydates.get(0);
			} else {
				hdReturn = alHistorydates.get(alHistorydates.size() - 1);
			}
			
			// changes on January 1st are returned as day 0 of that year
			if (hdReturn != null) {
				// A January 1st result is rewritten as year, 0, 0.
				if (hdReturn.getMonth() == 1 && hdReturn.getDay() == 1) {
					hdReturn = new HistoryDate(hdReturn.getYear(),0,0);
				}
			}
			
			return hdReturn;
		}

		return null;

	}

	/**
	 * Larger of the bounding box's width and height.
	 */
	private static float getObjectSize(MapDef mapdef) {
		float fwidth = mapdef.getFxmax() - mapdef.getFxmin();
		float fheight = mapdef.getFymax() - mapdef.getFymin();
		float fsizeObject;
		if (fheight > fwidth) {
			fsizeObject = fheight;
		} else {
			fsizeObject = fwidth;
		}
		return fsizeObject;

	}

	/**
	 * Reads only the cache and returns null when the theme has not been loaded; nothing is loaded
	 * here.
	 */
	public static ThemeObjects getThemeObjects(Theme theme) {
		LRUCacheManager lrumanager = LRUCacheManager.getInstance();
		Object object = lrumanager.lrucache.get(sThemeCacheIdentifier
				+ theme.getThemeName());
		if (object == null) {
			return null;
		}
		return (ThemeObjects) object;
	}

	public static MapPoint getcoords(float xx, float yy) {
		FloatPoint fp = new FloatPoint(xx, yy);
		return convertcoords.fromCoordinatesToPixel(fp);

	}

	private static int hex2Rgb(String colorStr) {
		try {
			Color colorcol = new Color();
			return colorcol.rgb(Integer.valueOf(colorStr.substring(0, 2), 16),
					Integer.valueOf(colorStr.substring(2, 4), 16),
					Integer.valueOf(colorStr.substring(4, 6), 16));
		} catch (Exception e) {
			Color colorcol = new Color();
			return colorcol.rgb(10, 10, 10);
		}
	}
	
	/**
	 * Overlap must be strictly positive on both axes, so boxes that only touch edges do not count:
	 * x ranges 0–10 and 10–20 give max 10 and min 10, which is false. Each box must have its
	 * minimum before its maximum.
	 */
	private static boolean intersection2(float x1, float y1, float x2, float y2,
			  float x3, float y3, float x4, float y4) {
			 // do the rectangles (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) overlap?
			float fResultx = Math.max(x1, x3);
			float fResulty = Math.min(x2, x4);
			if (!(fResulty > fResultx)) return false;

			fResultx = Math.max(y1, y3);
			fResulty = Math.min(y2, y4);
			if (!(fResulty > fResultx)) return false;
			
			return true;
			}
	
	/**
	 * A route label is one whose colour differs from -16777216 and whose text size is below 6.
	 */
	private static boolean isRouteLabel(Ctext ctext)
	  {
	    boolean bColored = ctext.getiColor() != -16777216;
	    boolean bRoute = ctext.getfTextsize() < 6.0F;
	    return (bColored) && (bRoute);
	  }
	  
	  /**
	   * Hides type "01" definitions when the larger viewport side is more than 60 times the
	   * object's size, e.g. 1200 / 15 = 80. An object size of 0 divides to infinity, which hides
	   * such an entry. Otherwise the truncated bounding box must overlap the screen rectangle.
	   */
	  static boolean mapdefVisible(MapDef mapDef)
	  {
	    int iXmaxi = mapmanager.getScreenXMax();
	    int iYmaxi = mapmanager.getScreenYMax();
	    int iXmini = mapmanager.getScreenXMin();
	    int iYmini = mapmanager.getScreenYMin();
	    int iWidth = iXmaxi - iXmini;
	    int iHeight = iYmaxi - iYmini;
	    float fviewportsize = iWidth;
	    if (iHeight >= iWidth) {
	      fviewportsize = iHeight;
	    }
	    float fobjectSize = getObjectSize(mapDef);
	    float fbeweismaszstab = fviewportsize / fobjectSize;
	    // hide small cities when zoomed out too far
	    boolean bkleinStadt = (mapDef.getsType().equals("01")) && (fbeweismaszstab > 60.0F);
	    if (bkleinStadt) {
	      return false;
	    }

	    int fRectxminNew = (int)mapDef.getFxmin();
	    int fRectyminNew = (int)mapDef.getFymin();
	    int fRectxmaxNew = (int)mapDef.getFxmax();
	    int fRectymaxNew = (int)mapDef.getFymax();

	    int fRectxmin = iXmini;
	    int fRectymin = iYmini;
	    int fRectxmax = iXmaxi;
	    int fRectymax = iYmaxi;

	    boolean b = intersection2(fRectxminNew, fRectyminNew, fRectxmaxNew, fRectymaxNew, fRectxmin, fRectymin, fRectxmax, fRectymax);

	    return b;
	  }

	  private static boolean mapdefVisible(MapDef mapdef, HistoryDate hdfrom, HistoryDate hdto)
	  {
	    int iDateFrom = hdfrom.getDayId();
	    int iDateto = hdto.getDayId();
	    int iDateFromDef = mapdef.getDateFrom().getDayId();
	    int iDateToDef = mapdef.getDateTo().getDayId();
	    // Visible when the definition starts inside the window, ends inside it, or spans all of
	    // it; the bounds are inclusive.
	    boolean bisThemeinAllDate = (iDateFromDef <= iDateto) && (iDateFromDef >= iDateFrom);
	    boolean bisThemeinAllDato = (iDateToDef <= iDateto) && (iDateToDef >= iDateFrom);
	    boolean bisThemeinAllTimeandBefore = (iDateFromDef < iDateFrom) && (iDateToDef > iDateto);

	    boolean bVisibleThemeDate = (bisThemeinAllDate) || (bisThemeinAllDato) || (bisThemeinAllTimeandBefore);

	    if (bVisibleThemeDate) {
	      return mapdefVisible(mapdef);
	    }
	    return false;
	  }
	  
	  private static boolean themeVisible(Theme theme)
	  {
	    boolean bGlobalMap = false;
	    //check for global map
	    if ((theme.getMinX() == -1) && (theme.getMaxX() == -1) && (theme.getMinY() == -1) && (theme.getMaxY() == -1)) {
	      bGlobalMap = true;
	    }

	    int iXmaxi = mapmanager.getScreenXMax();
	    int iXmini = mapmanager.getScreenXMin();
	    int iYmaxi = mapmanager.getScreenYMax();
	    int iYmini = mapmanager.getScreenYMin();

	    float fRectxminNew = theme.getMinX();
	    float fRectyminNew = theme.getMinY();
	    float fRectxmaxNew = theme.getMaxX();
	    float fRectymaxNew = theme.getMaxY();

	    int fRectxmin = iXmini;
	    int fRectymin = iYmini;
	    int fRectxmax = iXmaxi;
	    int fRectymax = iYmaxi;

	    if (!bGlobalMap)
	    {
	      boolean b = intersection2((int)fRectxminNew, (int)fRectyminNew, (int)fRectxmaxNew, (int)fRectymaxNew, fRectxmin, fRectymin, fRectxmax, fRectymax);

	      // A theme with both x bounds at 0 counts as on screen whatever the overlap test
	      // returned.
	      if ((fRectxminNew == 0.0F) && (fRectxmaxNew == 0.0F)) {
	        b = true;
	      }
	      return b;
	    }
	    return true;
	  }

	  /**
	   * Passes the date test if both years are 0, both are -1, or the theme's day range overlaps
	   * the window as in mapdefVisible; then the screen test decides. iDayFromTheme and
	   * iDayToTheme hold years, not day ids.
	   */
	  private static boolean themeVisible(Theme theme, HistoryDate hdfrom, HistoryDate hdto) {
	    HistoryDate hdfromTheme = theme.getDateFrom();
	    HistoryDate hdtoTheme = theme.getDateTo();

	    int iDayFromTheme = hdfromTheme.getYear();
	    int iDayToTheme = hdtoTheme.getYear();

	    int iFromTheme = theme.getDateFrom().getDayId();
	    int ito = theme.getDateTo().getDayId();

	    int iFrom = hdfrom.getDayId();
	    int iDayto = hdto.getDayId();

	    boolean bVisibleThemeDate = (iDayFromTheme == 0) && (iDayToTheme == 0);

	    boolean bisThemeinAllDate = (iFromTheme <= iDayto) && (iFromTheme >= iFrom);
	    boolean bisThemeinAllDato = (ito <= iDayto) && (ito >= iFrom);
	    boolean bisThemeinAllTimeandBefore = (iFromTheme < iFrom) && (ito > iDayto);
	    bVisibleThemeDate |= (bisThemeinAllDate) || (bisThemeinAllDato) || (bisThemeinAllTimeandBefore);

	    int iDayInt = -1;

	    bVisibleThemeDate |= (hdfromTheme.getYear() == iDayInt) && (hdtoTheme.getYear() == iDayInt);
	    if (bVisibleThemeDate) {
	      return themeVisible(theme);
	    }
	    return false;
	  }	
	  
	  /**
	   * Keeps the input order.
	   */
	  private static List<Theme> themesToDisplay(List<Theme> altheme, HistoryDate hdfrom, HistoryDate hdto) {
	    List<Theme> alReturn = new ArrayList<Theme>();
	    for (Theme theme : altheme) {
	      boolean b = themeVisible(theme, hdfrom, hdto);
	      if (b) {
	        alReturn.add(theme);
	      }
	    }
	    return alReturn;
	  }
	  /**
	   * Splits themes by cache presence: uncached ones are appended to the caller's list, which is
	   * not cleared, and cached ones are returned.
	   */
	  static List<Theme> themesToLoad(List<Theme> altheme, List<Theme> alTempladetoloading) {
	    List<Theme> alReturndisplayed = new ArrayList<Theme>();
	    LRUCacheManager lrumanager = LRUCacheManager.getInstance();
	    for (Theme theme : altheme) {
	      Object object = lrumanager.lrucache.get("_theme_" + theme.getThemeName());
	      if (object == null) {
	        alTempladetoloading.add(theme);
	      }
	      else
	      {
	        alReturndisplayed.add(theme);
	      }
	    }
	    return alReturndisplayed;
	  }	
	
	/**
	 * The window grows for older dates; years 0 and later get 1. Examples: -600 gives 20, -5000
	 * gives 80 because only years below -5000 get 100.
	 */
	private static int years2searchMapchange(int iYear) {
		int iReturn = 1;
		if (iYear < -5000) {
			iReturn = 100;
		} else if (iYear < -3000) {
			iReturn = 80;
		} else if (iYear < -1000) {
			iReturn = 50;
		} else if (iYear < -500) {
			iReturn = 20;
		} else if (iYear < 0){
			iReturn = 10;
		}
		return iReturn;
	}

}
