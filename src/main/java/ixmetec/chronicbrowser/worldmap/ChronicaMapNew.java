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
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Draws map paths, labels and arrows onto a Canvas, and picks map definitions by date and screen
 * area. Most state is static, so each new instance replaces the shared values for every caller.
 */
public class ChronicaMapNew {


    float finchpercm;

    static Paint paintshader = new Paint();

    static Bitmap bitmapshader1;
    static Bitmap bitmapshader2;

    static Matrix scaleMatrix = new Matrix();

    static ConvertCoords convertcoords = new ConvertCoords(1.0);

    static final String sThemeCacheIdentifier = "_theme_";

    static int iPixelperCm;
    private static final float INCHDIVIDER = 2.54f;


    /**
     * This path is tried first; the constructor switches to the external card path when this
     * directory does not exist.
     */
    static String sImagePath = "/sdcard/historybrowser/images/";

    private static VersionService versionService;

    private static MapData mapData;

    /**
     * Sets the static versionService, mapData, iPixelperCm and shader bitmaps, so the most recent
     * construction wins for every user of the class.
     */
    ChronicaMapNew(float fpixelperinch, VersionService _versionService, MapData _mapData) {

        versionService = _versionService;
        mapData = _mapData;

        setFpixelperinch(fpixelperinch);

        if (!new File(sImagePath).exists())
            sImagePath = "/mnt/extSdCard/historybrowser/images/";

        bitmapshader1 = makeBitmap1();
        bitmapshader2 = makeBitmap2();

        calculatePointsinCircle();
    }

    /**
     * Scales in place around the centre of the path's exact bounds, so the label keeps its
     * position while it grows or shrinks. The shared scaleMatrix is reused.
     */
    private static void ScalePathwithcentering(float factor, Path p) {

        RectF r = new RectF();

        p.computeBounds(r, true);

        scaleMatrix.setScale(factor, factor, r.centerX(), r.centerY());

        p.transform(scaleMatrix);
    }

    /**
     * Erstelle die Koordinaten für Punkte auf einem Kreis in Schritten von 10 Grad
     * Also 36 Werte in der Loop
     */
    private void calculatePointsinCircle() {
        // Cleared first so that calling this again does not append a second set of 36 points. The
        // list field is initialised before the constructor body runs, even though it is declared
        // further down.
        alPointsinCircle.clear();

        // Starts at the top (0, -1) and runs clockwise on a y-down screen: 90 degrees gives (1,
        // 0).
        for (float i = 0; i < 360f; i += 10f) {

            double a = i / 360f * 2.f * Math.PI;

            double x = Math.sin(a);
            double y = -Math.cos(a);

            // Rounding to three decimals turns tiny floating errors, such as cos(90°) ≈ 6e-17,
            // into an exact 0.
            x = Math.round(x * 1000);
            y = Math.round(y * 1000);

            MyPoint mp = new MyPoint();

            mp.dX = x / 1000;
            mp.dY = y / 1000;

            alPointsinCircle.add(mp);
        }

    }


    private List<MyPoint> alPointsinCircle = new ArrayList<>();

    private class MyPoint {
        double dX, dY;
    }

    /**
     * Returns a pixel size whose on-screen size is at least the minimum in centimetres. Example:
     * with iPixelperCm 63, size 20 and scale 1 the text is 0.32 cm; with a 0.4 cm minimum this
     * returns 63 * 0.4 / 1 = 25.2.
     */
    static float calculateTextSizeScaled(float scale, float fsizetodraw, float fminimalTextsizeCountry) {

        float frealtextsinCM;

        frealtextsinCM = fsizetodraw / (float) iPixelperCm * scale;

        if (fminimalTextsizeCountry > frealtextsinCM)
            return iPixelperCm * fminimalTextsizeCountry / scale;

        return fsizetodraw;
    }


    /**
     * Closed triangle from the two base corners to the tip point1.
     */
    private static Path createArrowPath(FloatPoint point1, FloatPoint left, FloatPoint right) {

        Path p = new Path();

        p.moveTo(left.getX(), left.getY());

        p.lineTo(right.getX(), right.getY());

        p.lineTo(point1.getX(), point1.getY());

        p.close();

        return p;
    }

    /**
     * Closed rivers are filled and open ones stroked; the chosen style stays set on ptPaint
     * afterwards.
     */
    static void drawRiver(Canvas canvas, Cpath<Path> aktpath, Paint ptPaint) {

        if (aktpath.isBclosed()) ptPaint.setStyle(Paint.Style.FILL);
        else
            ptPaint.setStyle(Paint.Style.STROKE);

        canvas.drawPath((Path) aktpath.path.androidpath, ptPaint);
    }

    /**
     * Draw text on path.
     *
     * @param canvas      canvas
     * @param Label       label
     * @param ptPaint     paint
     * @param bConnectors mark the start point of the label
     * @param fscale      scale
     * @param offset      vertical offset of a text without path
     */
    public static void drawText(Canvas canvas, Ctext<Path> Label, Paint ptPaint, boolean bConnectors, float fscale, float offset) {

        float fminimalTextsizeCountry, fminimalTextsizeRoutes;
        float fsizetodraw;
        float fsizetodrawoptimal = 0f;

        ptPaint.setStyle(Paint.Style.FILL);
        // setColor replaces the alpha as well, so the caller's alpha is read first and put back
        // after the label colour is applied.
        int oldAlpha = ptPaint.getAlpha();
        ptPaint.setColor(Label.getiColor());
        ptPaint.setAlpha(oldAlpha);

        fminimalTextsizeCountry = WorldMapHelperNew.getMinimalTextSizeCountrylabelsinCM();
        fminimalTextsizeRoutes = WorldMapHelperNew.getMinimalTextSizeRoutelabelsinCM();


        fsizetodraw = Label.getfTextsize();

        String sText = Label.getsText();

        //In Demoversion werden außerhalb des Demobereichs keine Namen angezeigt
        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange()) {
            // In the demo outside the demo range, every label name is replaced by this
            // placeholder.
            sText = "???";
        }


        // Text ist an Path gebunden- dann muss Path vom Text gescalet werden
        if (Label.getPath() != null && !Label.getPath().isEmpty()) {

            fsizetodrawoptimal = calculateTextSizeScaled(fscale, fsizetodraw, fminimalTextsizeCountry);

            float factor = fsizetodrawoptimal / fsizetodraw;

            // The path is scaled in place and the applied factor is stored on the label; 0 means
            // the path has never been scaled.
            float actualScale = Label.getActualScale();

            if (actualScale == 0f) actualScale = 1f;
            Path p = Label.getPath();

            // The previous factor is undone before the new one is applied, so repeated draws do
            // not compound. Example: with 1.5 stored and a new factor of 2, the path is scaled by
            // 1/1.5 and then by 2, a net 2 relative to the original.
            if (actualScale != factor) {

                if (actualScale != 1f)
                    ScalePathwithcentering(1f / actualScale, p);

                ScalePathwithcentering(factor, p);

                //Save current Scale
                Label.setActualScale(factor);
            }

            // Route labels use their own minimum size and no shadow; all other labels get a
            // one-pixel white shadow.
            if (isRouteLabel(Label)) {
                fsizetodraw = calculateTextSizeScaled(fscale, fsizetodraw, fminimalTextsizeRoutes);
                ptPaint.setShadowLayer(0, 0, 0, 0);

            } else {
                fsizetodraw = calculateTextSizeScaled(fscale, fsizetodraw, fminimalTextsizeCountry);
                ptPaint.setShadowLayer(1, 1, 1, Color.WHITE);
            }
            ptPaint.setTextSize(fsizetodraw);

            canvas.drawTextOnPath(sText, p, 1, 0, ptPaint);

            // Marks the start of the label's path with a red circle of radius 10, keeping the
            // current alpha. ptPaint is left red and in STROKE style afterwards.
            if (bConnectors) {

                float fpointallpath[] = getFirstPointOfPath(p);

                Color c = new Color();

                int iRed = Color.red(Color.RED);
                int iGreen = Color.green(Color.RED);
                int iBlue = Color.blue(Color.RED);
                int iAlpha = ptPaint.getAlpha();

                ptPaint.setColor(c.argb(iAlpha, iRed, iGreen, iBlue));

                ptPaint.setStyle(Paint.Style.STROKE); // set the style to draw

                canvas.drawCircle(fpointallpath[0], fpointallpath[1], 10f, ptPaint);
            }


        }
        //Normal Text
        else {
            if (isRouteLabel(Label)) {
                fsizetodraw = calculateTextSizeScaled(fscale, fsizetodraw, fminimalTextsizeRoutes);
                ptPaint.setShadowLayer(0, 0, 0, 0);


            } else {
                fsizetodraw = calculateTextSizeScaled(fscale, fsizetodraw, fminimalTextsizeCountry);
                ptPaint.setShadowLayer(1, 1, 1, Color.WHITE);
            }


            ptPaint.setTextSize(fsizetodraw);

            float x = Label.getXcenter();
            float y = Label.getY();

            ptPaint.setTextAlign(Paint.Align.CENTER);


            // offset only moves labels that have no path.
            if (offset == 0f)
                canvas.drawText(sText, x, y, ptPaint);
            else {
                canvas.drawText(sText, x, y + offset, ptPaint);
            }

            if (bConnectors) {
                Color c = new Color();
                ptPaint.setColor(c.argb(ptPaint.getAlpha(),
                        Color.red(Color.RED),
                        Color.green(Color.RED),
                        Color.blue(Color.RED)));
                ptPaint.setStyle(Paint.Style.STROKE); // set the style to draw
                canvas.drawCircle(x, y, 10, ptPaint);
            }

        }

    }

    static void drawWall(Canvas canvas, Cpath<Path> aktpath, Paint ptPaint) {

        if (aktpath.isBclosed()) ptPaint.setStyle(Paint.Style.FILL);
        else
            ptPaint.setStyle(Paint.Style.STROKE);

        canvas.drawPath((Path) aktpath.path.androidpath, ptPaint);

    }

    /**
     * Draw a line
     *
     * @param canvas
     * @param aktpath
     * @param ptPaint
     * @param fscale  Scale
     */
    static void draw_line(Canvas canvas, Cpath<Path> aktpath, Paint ptPaint, float fscale, boolean bExactPoint) {


        // The paint is shared with other draw calls, so its stroke width is restored after
        // drawing.
        float fline = ptPaint.getStrokeWidth();

        // Dividing by the canvas scale keeps the line about 2.5 pixels wide on screen at any zoom.
        ptPaint.setStrokeWidth(2.5f / fscale);

        int iColor = hex2Rgb(aktpath.getsStroke());

        if (bExactPoint) iColor = Color.GREEN;

        ptPaint.setColor(iColor);

        ptPaint.setStyle(Paint.Style.STROKE);

        canvas.drawPath((Path) aktpath.path.androidpath, ptPaint);

        ptPaint.setStrokeWidth(fline);
    }


    /**
     * Draw a Arrow Line
     *
     * @param canvas
     * @param aktpath
     * @param ptPaint
     * @param fscale  Scale
     */
    static void draw_line_with_arrow(Canvas canvas, Cpath<Path> aktpath, Paint ptPaint, float fscale, boolean bExactPoint, float fSize) {

        float fline = ptPaint.getStrokeWidth();

        ptPaint.setStrokeWidth(3f / fscale);

        int iColor = hex2Rgb(aktpath.getsStroke());

        // The demo grey takes precedence over the exact-point highlight.
        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange()) {
            iColor = Color.DKGRAY;
        } else if (bExactPoint) iColor = Color.GREEN;

        ptPaint.setColor(iColor);

        ptPaint.setStyle(Paint.Style.STROKE);

        canvas.drawPath((Path) aktpath.path.androidpath, ptPaint);

        // The width is restored before the head is drawn, so the FILL_AND_STROKE arrowhead uses
        // the caller's stroke width.
        ptPaint.setStrokeWidth(fline);

        Path path = (Path) aktpath.getPath().androidpath;
        PathMeasure pm = new PathMeasure(path, false);

        // coordinates will be here
        float aCoordinates[] = {0f, 0f};
        float bCoordinates[] = {0f, 0f};

        // get length of the path
        float distance = pm.getLength();

        // The base of the head lies fSize / fscale before the end, a constant length on screen.
        // PathMeasure pins distances to the range 0 to length, so on a path shorter than that the
        // base sits at the path's start.
        pm.getPosTan(distance - fSize / fscale, aCoordinates, null);
        pm.getPosTan(distance, bCoordinates, null);

        Path p = ChronicaMapNew.getArrow(new FloatPoint(aCoordinates[0], aCoordinates[1]),
                new FloatPoint(bCoordinates[0], bCoordinates[1]));

        ptPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawPath(p, ptPaint);

    }

    /**
     * Draw path from world map
     *
     * @param canvas
     * @param aktpath
     * @param ptPaint
     */
    static void draw_path(Canvas canvas, Cpath<Path> aktpath, Paint ptPaint) {

        ptPaint.setColor(hex2Rgb(aktpath.getsFill()));
        ptPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath((Path) aktpath.path.androidpath, ptPaint);

        ptPaint.setColor(Color.BLUE);
        ptPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath((Path) aktpath.path.androidpath, ptPaint);
    }


    /**
     * Draw paths for World map
     *
     * @param canvas
     * @param aktpath
     * @param ptPaint
     * @param fscale
     * @param bExactPoint Mark path
     */
    public static void draw_path(Canvas canvas, Cpath<Path> aktpath, Paint ptPaint, float fscale, boolean bExactPoint) {


        String sStroke, sFill, sPattern;
        int iColor;

        sStroke = aktpath.getsStroke();
        sFill = aktpath.getsFill();
        sPattern = aktpath.getsPattern();


        if (aktpath.isBclosed()) {

            //Bei Demoversion werden außerhalb des Demobereichs alle Kontinente in grau gezeichnet
            if (VersionService.isDemoVersion() && !VersionService.isInDemoRange()) {
                iColor = Color.LTGRAY;
            } else if (bExactPoint) iColor = Color.GREEN;
            else {
                ptPaint.setStyle(Paint.Style.FILL);

                if (sPattern.equals("") && !sFill.equals("none")) {
                    iColor = hex2Rgb(sFill);

                } else {
                    iColor = hex2Rgb(sStroke);
                }
            }
        } else {
            ptPaint.setStyle(Paint.Style.STROKE);
            iColor = hex2Rgb(sStroke);
        }

        ptPaint.setColor(iColor);
        // setColor resets the alpha, so the fixed 195 must come after it.
        ptPaint.setAlpha(195);

        Path p = (Path) aktpath.path.androidpath;

        // A "none" fill draws the outline at 1.5 / fscale, then the same area at alpha 25 for a
        // faint tint; width and alpha are put back afterwards.
        if (sFill.equals("none")) {

            ptPaint.setStyle(Paint.Style.STROKE);
            float oldwidth = ptPaint.getStrokeWidth();
            float oldalpha = ptPaint.getAlpha();

            float fline = 1.5f / fscale;
            ptPaint.setStrokeWidth(fline);
            ptPaint.setColor(iColor);
            canvas.drawPath(p, ptPaint);

            ptPaint.setStyle(Paint.Style.FILL);
            ptPaint.setAlpha(25);


            canvas.drawPath(p, ptPaint);
            ptPaint.setStrokeWidth(oldwidth);
            ptPaint.setAlpha((int) oldalpha);

        } else {

            if (aktpath.getsPattern().equals("")) {
                ptPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                canvas.drawPath(p, ptPaint);
            } else {
                int iOpacity = aktpath.getiOpacity();

                // Patterned areas are drawn with paintshader, whose alpha is capped at 100 of 255.
                if (iOpacity > 100) iOpacity = 100;
                paintshader.setAlpha(iOpacity);
                canvas.drawPath(p, paintshader);
            }

        }
    }


    /**
     * Draw traderoute
     *
     * @param canvas      Canvas
     * @param aktpath     PathPoints
     * @param ptPaint     Paint
     * @param fScale      scale
     * @param bExactPoint
     */
    static void draw_traderoute(Canvas canvas, Cpath<Path> aktpath, Paint ptPaint, float fScale, boolean bExactPoint) {

        float oldlinewidth = ptPaint.getStrokeWidth();
        PathEffect oldPathEffect = ptPaint.getPathEffect();

        ptPaint.setStrokeWidth(2.5f / fScale);

        ptPaint.setStyle(Paint.Style.STROKE);

        if (bExactPoint) ptPaint.setColor(Color.GREEN);
        else ptPaint.setColor(Color.LTGRAY);
        // Dash pattern of 1 unit on and 2 off, in canvas units.
        ptPaint.setPathEffect(new DashPathEffect(new float[]{1, 2}, 0));
        canvas.drawPath((Path) aktpath.path.androidpath, ptPaint);

        ptPaint.setStrokeWidth(oldlinewidth);
        ptPaint.setPathEffect(oldPathEffect);
    }


    /**
     * Draw union(usually border)
     *
     * @param canvas      Canvas
     * @param aktpath     Path
     * @param ptPaint     Paint
     * @param fscale      Scale
     * @param bExactPoint Mark path
     */
    static void draw_union(Canvas canvas, Cpath<Path> aktpath, Paint ptPaint, float fscale, boolean bExactPoint) {

        float oldwidth = ptPaint.getStrokeWidth();

        // At 3.5 / fscale, borders stay wider on screen than lines (2.5) at every zoom.
        ptPaint.setStrokeWidth(3.5f / fscale);

        int iColor = hex2Rgb(aktpath.getsStroke());

        if (bExactPoint) iColor = Color.GREEN;

        ptPaint.setColor(iColor);

        ptPaint.setStyle(Paint.Style.STROKE);

        canvas.drawPath((Path) aktpath.path.androidpath, ptPaint);

        ptPaint.setStrokeWidth(oldwidth);
    }

    /**
     * Draw world map
     *
     * @param canvas
     * @param aktpath
     * @param ptPaint
     */
    static void draw_world_path(Canvas canvas, Cpath<Path> aktpath, Paint ptPaint) {

        ptPaint.setColor(hex2Rgb(aktpath.getsFill()));
        ptPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath((Path) aktpath.path.androidpath, ptPaint);

        ptPaint.setColor(Color.BLUE);
        // Width 0 draws a hairline, one pixel wide whatever the canvas scale. The width is not
        // restored afterwards.
        ptPaint.setStrokeWidth(0);
        ptPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath((Path) aktpath.path.androidpath, ptPaint);

    }


    /**
     * Builds a triangle with its tip at p2 and a base through p1, perpendicular to p1→p2. Each
     * base corner is offset by 1/2.5 of that vector. Example: p1 (0,0) and p2 (10,0) give corners
     * (0,4) and (0,-4), a base 8 wide for a length of 10.
     */
    public static Path getArrow(FloatPoint p1, FloatPoint p2) {

        float x_base = p2.getX() - p1.getX();
        float y_base = p2.getY() - p1.getY();

        float xb11 = x_base / 2.5f;
        float yb11 = y_base / 2.5f;

        //Basispunkte senkrecht zur Richtung
        FloatPoint pa = new FloatPoint();
        FloatPoint pb = new FloatPoint();

        pa.set(p1.getX() - yb11, p1.getY() + xb11);
        pb.set(p1.getX() + yb11, p1.getY() - xb11);

        return createArrowPath(p2, pa, pb);
    }

    private static float[] getFirstPointOfPath(Path pa) {
        PathMeasure pm = new PathMeasure(pa, false);

        // coordinates will be here
        float aCoordinates[] = {0f, 0f};

        // Get coordinates at distance 0, i.e. the start of the path; the tangent is not needed
        pm.getPosTan(0, aCoordinates, null);

        return aCoordinates;
    }


    /**
     * Get the theme objects from LRUCache
     *
     * @param t Theme
     * @return ThemeObjects containing map defs
     */
    static public ThemeObjects getThemeObjects(Theme t) {

        // Returns null when the theme was never cached or has been evicted.
        Object o = LRUCacheManager.getInstance().lrucache.get(ChronicaMapNew.sThemeCacheIdentifier + t.getThemeName());

        if (o == null) return null;

        return (ThemeObjects) o;
    }

    /**
     * Convert the coordinates from map to pixel
     *
     * @param fX coordinate X
     * @param fY coordinate Y
     * @return Point as mappoint
     */
    public static MapPoint getcoords(float fX, float fY) {

        FloatPoint p = new FloatPoint(fX, fY);

        return convertcoords.fromCoordinatesToPixel(p);

    }

    /**
     * Ermittle die Karte, die am nächsten an einem Datum liegt
     *
     * @param alTheme Alle Themes
     * @param hd      Datum für das eine Karte gesucht wird
     * @param bNext   true -> nächstbeste Karte, false -> vorhergehende Karte
     * @return MapDef der Karte die gefunden wurde
     */
    public static MapDef getMapChange(List<Theme> alTheme, HistoryDate hd, boolean bNext,
                                      MapPosition mapPosition, ScreenCoords screenCoords) {

        //Alle themen durchgehen und passende mapdefs finden die Datum enthalten


        HistoryDate hdRangeFrom = new HistoryDate(hd);
        HistoryDate hdRangeTo = new HistoryDate(hd);

        // Example: year -4000 searches 80 years each way; any year from 0 on searches only 1.
        int iYearsRange = years2searchMapchange(hd.getYear());

        hdRangeFrom.addYears(-iYearsRange);
        hdRangeTo.addYears(iYearsRange);

        List<Theme> alThemesToDisplay = themesToDisplay(alTheme, hdRangeFrom, hdRangeTo, mapPosition, screenCoords);
        List<MapDef> alMapDef = new ArrayList<>();


        for (Theme t : alThemesToDisplay) {

            ThemeObjects to = ChronicaMapNew.getThemeObjects(t);

            // Themes whose objects are not in the cache are skipped, so they cannot supply a map
            // change.
            if (to == null) continue;

            for (MapDef md : to.getAlMapDefs()) {

                if (mapDefVisible(md, hdRangeFrom, hdRangeTo, mapPosition, screenCoords)) {

                    HistoryDate hdFrom = md.getDateFrom();

                    if (bNext) {

                        if (hdFrom.isGreaterThen(hd)) {
                            if (!containsDateFrom(alMapDef, hdFrom)) {
                                alMapDef.add(md);
                            }
                        }
                    } else {
                        if (hdFrom.isLessThen(hd)) {
                            if (!containsDateFrom(alMapDef, hdFrom)) {
                                alMapDef.add(md);
                            }
                        }
                    }
                }

            }
        }

        if (alMapDef.size() > 0) {

            //Compare Maps
            Collections.sort(alMapDef, (md1, md2) -> md2.getDateFrom().compareTo(md1.getDateFrom()));

            MapDef md;

            int iPos;

            if (bNext) {
                iPos = alMapDef.size() - 1;
            } else {
                iPos = 0;
            }

            md = alMapDef.get(iPos);

            return md;

        } else return null;
    }

    private static boolean containsDateFrom(List<MapDef> alMapDef, HistoryDate hd) {
        for (MapDef m : alMapDef) {
            if (m.getDateFrom().compareTo(hd) == 0) return true;
        }
        return false;
    }

    /**
     * Returns the larger of width and height of the definition's bounds, in map units.
     */
    private static float getObjectSize(MapDef md) {

        float fxMax = md.getFxmax();
        float fxMin = md.getFxmin();
        float fyMax = md.getFymax();
        float fyMin = md.getFymin();

        float xsize = fxMax - fxMin;
        float ysize = fyMax - fyMin;

        float biggestside;

        if (ysize > xsize) biggestside = ysize;
        else biggestside = xsize;

        return biggestside;

    }

    /**
     * Expects at least six hex digits RRGGBB with no leading '#'; for example "FF8000" gives (255,
     * 128, 0). Anything shorter, non-hex or null falls back to near-black rgb(10, 10, 10).
     * Characters after the sixth are ignored.
     */
    private static int hex2Rgb(String colorStr) {

        try {
            Color c = new Color();
            return c.rgb(Integer.valueOf(colorStr.substring(0, 2), 16),
                    Integer.valueOf(colorStr.substring(2, 4), 16),
                    Integer.valueOf(colorStr.substring(4, 6), 16));

        } catch (Exception e) {
            Color c = new Color();
            return c.rgb(10, 10, 10);
        }
    }

    /**
     * Check if two rectangles are in an intersection
     * <p>
     * Use the ltrb from the android path class
     * to ensure same code ltr/rtl
     *
     * @param l1 Left
     * @param t1 Top
     * @param r1 Right
     * @param b1 Bottom
     * @param l2 Left
     * @param t2 Top
     * @param r2 Right
     * @param b2 Bottom
     * @return true if the rectangles overlap
     */
    public static boolean intersection2(
            float l1, float t1, float r1, float b1,
            float l2, float t2, float r2, float b2) {

        // The comparisons are strict: rectangles that share only an edge, such as x 0..10 and
        // 10..20, do not overlap.
        return Math.max(l1, l2) < Math.min(r1, r2) && Math.max(t1, t2) < Math.min(b1, b2);
    }


    public static boolean intersection2(
            float fMapDefLeft, float fMapDefTop,
            float fMapDefRight, float fMapDefBottom,
            ScreenCoords sc) {

        return ChronicaMapNew.intersection2(fMapDefLeft, fMapDefTop, fMapDefRight, fMapDefBottom,
                sc.getMinX(), sc.getMinY(),
                sc.getMaxX(), sc.getMaxY());

    }


    /**
     * Check if a text is a route text
     *
     * @param t Label
     * @return true->text is an route text
     */
    private static boolean isRouteLabel(Ctext t) {

        // A label counts as a route label only when it is not black and its stored text size is
        // below 6.
        return t.getiColor() != Color.BLACK && t.getfTextsize() < 6f;
    }

    /**
     * Create bitmap for shader
     *
     * @return bitmap
     */
    private static Bitmap makeBitmap1() {

        // 10×10 red tile with a black 6×6 square inset 2 pixels.
        int size = 10;

        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);

        c.drawColor(Color.RED);
        Paint p = new Paint();
        p.setColor(Color.BLACK);

        c.drawRect(2, 2, 8, 8, p);
        return b;
    }

    private static Bitmap makeBitmap2() {

        int size = 64;

        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.GREEN);
        p.setAlpha(204);

        // Green disc of radius 27 centred in the 64-pixel tile, at alpha 204.
        c.drawCircle(size / 2, size / 2, 27f, p);
        return b;
    }

    /**
     * Prüfe, ob eine Kartendefinition im sichtbaren Bereich liegt (auch Historiendatum)
     *
     * @param md       MapDef
     * @param sc       ScreenCoordinates
     * @param hdTop    Datum 1
     * @param hdBottom Datum 2
     * @param mp       Kartenposition in Screen
     * @return true -> Karte dargestellt werden soll
     */
    private static boolean mapDefVisible(MapDef md, HistoryDate hdTop, HistoryDate hdBottom, MapPosition mp, ScreenCoords sc) {

        int iDayIDTopView = hdTop.getDayId();
        int iDayIDBottomView = hdBottom.getDayId();
        int iDayIDmdFrom = md.getDateFrom().getDayId();
        int iDayIDmdTo = md.getDateTo().getDayId();

        // Tests whether the definition's day range overlaps the search window: it starts inside,
        // ends inside, or spans the whole window.
        boolean bLayerVisible =
                            (iDayIDmdFrom <= iDayIDBottomView && iDayIDmdFrom >= iDayIDTopView)
                || (iDayIDmdTo <= iDayIDBottomView && iDayIDmdTo >= iDayIDTopView)
                || (iDayIDmdFrom < iDayIDTopView && iDayIDmdTo > iDayIDBottomView);

        if (bLayerVisible) {
            bLayerVisible = bLayerVisible && mapDefVisible(md, sc);
        }

        return bLayerVisible;

    }

    /**
     * Check if map definition cross screencoordinates and do not exceed maximal zoom
     *
     * @param md MapDef
     * @param sc ScreenCoodinates
     * @return true-> inside area and do not zoom too much
     */
    static boolean mapDefVisible(MapDef md, ScreenCoords sc) {

        int iWidth = sc.getMaxX() - sc.getMinX();
        int iHeight = sc.getMaxY() - sc.getMinY();

        int iLongerSite;
        float fSize;


        //Map do not exceed visible area
        boolean bVisiblearea;

        iLongerSite = iHeight;
        if (iHeight < iWidth) iLongerSite = iWidth;

        fSize = ChronicaMapNew.getObjectSize(md);

        // Islands are hidden when the longer screen side is more than 60 times their larger side,
        // that is, when zoomed out. Example: a screen of 3000 units and an island of 40 give 75,
        // so the island is hidden. A zero-size island yields infinity and is hidden too.
        float fSizefactor = (float) iLongerSite / fSize;

        //Islands only show when zoomed
        boolean b = (fSizefactor > 60.f && md.isIsland());

        if (!b) {
            //Clipping
            bVisiblearea = ChronicaMapNew.intersection2((int) md.getFxmin(), (int) md.getFymin(),
                    (int) md.getFxmax(), (int) md.getFymax(), sc);
        } else bVisiblearea = false;

        return bVisiblearea;

    }


    /**
     * Check if theme is display in the screen coorinates
     *
     * @param t        Theme
     * @param sc       ScreenCoordinates
     * @param hdTop    Tope History date
     * @param hdBottom Bottom History date
     * @return true->theme is in display
     */
    static boolean themeVisible(Theme t, HistoryDate hdTop, HistoryDate hdBottom,
                                        MapPosition mp, ScreenCoords sc) {

        HistoryDate hdFrom = t.getDateFrom();
        HistoryDate hdTo = t.getDateTo();

        int iFromYear = hdFrom.getYear();
        int iToYear = hdTo.getYear();

        int iDayIDFrom = t.getDateFrom().getDayId();
        int iDayIDTo = t.getDateTo().getDayId();

        int iDayIDTopView = hdTop.getDayId();
        int iDayIDBottomView = hdBottom.getDayId();

        boolean bdate = true;

        // A theme dated from year 0 to year 0 skips the date test.
        if (!(iFromYear == 0 && iToYear == 0)) {
            bdate = (iDayIDFrom <= iDayIDBottomView && iDayIDFrom >= iDayIDTopView)
                    || (iDayIDTo <= iDayIDBottomView && iDayIDTo >= iDayIDTopView)
                    || (iDayIDFrom < iDayIDTopView && iDayIDTo > iDayIDBottomView);
        }

        //-1 years theme is visible at every date
        if (iFromYear == -1 && iToYear == -1) {
            bdate = true;
        }

        if (bdate) {
            bdate = themeVisible(t, sc);
        }


        return bdate;
    }

    /**
     * Check if theme is display in the screen coorinates
     *
     * @param t  Theme
     * @param sc ScreenCoordinates
     * @return true->theme is in display
     */
    private static boolean themeVisible(Theme t, ScreenCoords sc) {

        boolean bminX = t.getMinX() != -1;
        boolean bmaxX = t.getMaxX() != -1;
        boolean bminY = t.getMinY() != -1;
        boolean bmaxY = t.getMaxY() != -1;

        // All four bounds at -1 means the theme has no area and is visible everywhere.
        boolean bAreaIsAlwaysVisible = !(bminX || bmaxX || bminY || bmaxY);

        if (bAreaIsAlwaysVisible) return true;

        float fxmax = t.getMaxX();
        float fxmin = t.getMinX();
        float fymax = t.getMaxY();
        float fymin = t.getMinY();

        if (ChronicaMapNew.intersection2((int) fxmin, (int) fymin,
                (int) fxmax, (int) fymax, sc))
            return true;

        // A theme whose x bounds are both 0 is shown even when it lies outside the screen.
        return fxmin == 0 && fxmax == 0;

    }


    /**
     * Ermittle, ob ein Theme, evtl unter Beachtung des Kartenbereichs, angezeigt werden soll
     *
     * @param alAllThemes Alle Themen
     * @param hdFrom      HistoryDatum unten
     * @param hdTo        HistoryDatum oben
     * @return liste aller Theme Objekte, die zur Anzeige kommen sollen
     */
    private static List<Theme> themesToDisplay(List<Theme> alAllThemes,
                                               HistoryDate hdFrom, HistoryDate hdTo, MapPosition mp, ScreenCoords sc) {

        List<Theme> alThemesToDisplay = new ArrayList<>();

        for (Theme t : alAllThemes) {

            if (themeVisible(t, hdFrom, hdTo, mp, sc)) {
                alThemesToDisplay.add(t);
            }
        }

        return alThemesToDisplay;
    }

    /**
     * Check if the themes for the given theme list are already in the cache.
     *
     * @param alAllThemes List of all themes
     * @param alToLoad    List of the themes which are not in the cache and have to load
     * @return Themes which are in the cache
     */
    static List<Theme> themesToLoad(List<Theme> alAllThemes, List<Theme> alToLoad) {

        // alToLoad is appended to and never cleared; the caller owns it and may pass a list that
        // already holds themes.
        LRUCacheManager ct = LRUCacheManager.getInstance();

        List<Theme> alAlreadyLoaded = new ArrayList<>();

        for (Theme t : alAllThemes) {

            //Check if theme is in cache
            if (ct.lrucache.get(sThemeCacheIdentifier + t.getThemeName()) == null) {
                alToLoad.add(t);
            } else alAlreadyLoaded.add(t);
        }

        return alAlreadyLoaded;
    }

    /**
     * Entscheidungstabelle, wie weit Vor und Zurück des aktuellen Datum nach einer Karten-Änderung gesucht werden soll
     * Je weiter das Jahr in der Vergangenheit, desto größer der Suchbereich (MapChange)
     *
     * @param iYear Aktuelles Datum
     * @return Anzahl der Jahre, in die Vergangenheit oder Zukunft gesucht werden soll, für eine Kartenänderung
     */
    private static int years2searchMapchange(int iYear) {

        if (iYear < -5000) return 100;
        if (iYear < -3000) return 80;
        if (iYear < -1000) return 50;
        if (iYear < -500) return 20;
        if (iYear < 0) return 10;

        return 1;
    }

    public void setFpixelperinch(float fpixelperinch) {

        //inches per centimetre
        this.finchpercm = 1f / INCHDIVIDER;

        //pixelperCm for formel
        iPixelperCm = (int) (0.39370078f * fpixelperinch + 0.5);

    }
}
