/*
 * Draws historic map content (region paths, lines, trade routes, arrows, labels and sites) onto an
 * Android Canvas, and decides which themes and map definitions fit a date window and the current
 * screen box. Date filtering compares day ids against a low and high bound, then hands over to
 * screen-box tests built on MapManager's screen extents and intersection2. getMapChange widens a
 * date by years2searchMapchange and collects the nearest boundary date from theme objects held in
 * the LRU cache. All drawing methods share the caller's Paint, and text sizing and demo greying
 * read static state that the constructor sets, so a ChronicaMap must be built first.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ixmetec.chronicbrowser.helpers.VersionCheckerService;
import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Nearly everything here is static; an instance exists mainly so its constructor can set the
 * shared static state (pixels per centimetre, service, image directory, shader bitmaps) and its
 * own unit-circle point list.
 */
public class ChronicaMap {

    /**
     * Key prefix joined with a theme name to look up cached theme objects; getThemeObjects and
     * themesToLoad build the key the same way, so the two must stay in step for a theme to be
     * found.
     */
    final static String sThemeCacheIdentifier = "_theme_";
    /**
     * Centimetres per inch; setFpixelperinch takes its reciprocal to convert a pixels-per-inch
     * density into pixels per centimetre.
     */
    public final static float INCHDIVIDER = 2.54f;
    /**
     * Paint that draw_path uses for closed paths that carry a pattern; within this class only its
     * alpha is set, on each such call.
     */
    static Paint paintshader = new Paint();
    private static int ixpart = 1000;
    private static int iypart = 1000;
    private static int ix2part = 5000;
    private static int iy2part = 4000;
    /**
     * Rebuilt by every constructor call from makeBitmap1 and makeBitmap2, so the last instance
     * created decides their content.
     */
    static Bitmap bitmapshader1, bitmapshader2;
    /**
     * Shared by every call of ScalePathwithcentering; setScale resets it each time, so no
     * transform from an earlier call carries over.
     */
    static Matrix scaleMatrix = new Matrix();
    /**
     * Rounded pixels per centimetre read by calculateTextSizeScaled; it stays 0 until
     * setFpixelperinch has run, so text sizing needs a constructed instance first.
     */
    static int iPixelperCm;


    /**
     * Single converter shared by all getcoords calls.
     */
    static ConvertCoords convertcoords = new ConvertCoords(1);
    /**
     * Static, so when the constructor switches it to the fallback directory the change holds for
     * every later user.
     */
    static String sImagePath = "/sdcard/historybrowser/images/";
    float finchpercm;
    static HashMap<String, Bitmap> hmScaledBitmaps = new HashMap<String, Bitmap>();
    /**
     * Filled by calculatePointsinCircle with 36 points, one every 10 degrees.
     */
    private ArrayList<MyPoint> alPointsinCircle = new ArrayList<MyPoint>();
    /**
     * Static and overwritten by each constructor call; draw_path, draw_line_with_arrow, drawText
     * and draw_Site query it, so one of them called before any instance exists would find it
     * unset.
     */
    private static VersionCheckerService versionCheckerService;

    /**
     * The service is stored before anything else, and the density is set before the bitmaps and
     * circle points are built.
     */
    ChronicaMap(float fpixelperinch, VersionCheckerService versionCheckerService) {

        this.versionCheckerService = versionCheckerService;

        setFpixelperinch(fpixelperinch);

        File fchronicamap = new File(sImagePath);

        // When the first image directory does not exist, the second one is used without checking
        // whether it exists.
        if (!fchronicamap.exists()) {
            sImagePath = "/mnt/extSdCard/historybrowser/images/";
        }

        bitmapshader1 = makeBitmap1();
        bitmapshader2 = makeBitmap2();
        calculatePointsinCircle();
    }

    public void setFpixelperinch(float fpixelperinch) {
        // 0.393700787
        finchpercm = 1 / INCHDIVIDER;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 160 ppi gives 160 * 0.3937 =
        // 62.99, plus 0.5 is 63.49, so 63 pixels per cm.
        iPixelperCm = (int) (fpixelperinch * finchpercm + 0.5);
    }

    public static void draw_path(Canvas canvas, Cpath<Path> cpath, Paint paint, float scale, boolean doHighlight) {

        String sStroke = cpath.getsStroke();
        String sFill = cpath.getsFill();
        String sPattern = cpath.getsPattern();

        int borderColor = 0;

        // Only closed paths choose their color from fill, pattern and highlight; open paths always
        // use the stroke color.
        if (cpath.isBclosed()) {
            // Outside the demo range every closed path gets a light-gray color and skips the
            // highlight and fill-color choice.
            if (versionCheckerService.isDemoVersion() && !versionCheckerService.isInDemoRange()) {
                // alle Pfadelemente werden Grau gemalt.
                borderColor = Color.LTGRAY;
            } else {
                if (doHighlight) {
                    borderColor = Color.GREEN;
                } else {

                    paint.setStyle(Paint.Style.FILL);

                    // A closed path without a pattern takes its fill color. A patterned one, or
                    // one with fill "none", takes its stroke color.
                    if (sPattern.equals("") && !sFill.equals("none")) {
                        // hex2Rgb falls back to a near-black color when the string can't be
                        // parsed, so a bad fill value still draws.
                        borderColor = hex2Rgb(sFill);
                    } else
                        borderColor = hex2Rgb(sStroke);

                }
            }
        } else {

            // An open path is stroked, never filled, in its stroke color.
            paint.setStyle(Paint.Style.STROKE);
            borderColor = hex2Rgb(sStroke);
        }


        paint.setColor(borderColor);
        // Alpha is set after setColor because setColor replaces the alpha with the color's own,
        // which is opaque for hex2Rgb results.
        paint.setAlpha(195);

        Path androidPath = cpath.path.androidpath;

        //Special handling of choropleth maps, which have fill="none", but the border and fill color
        //are vissible

        if (sFill.equals("none")) {
            // With fill "none" the path is drawn twice: a thin outline in the border color and
            // then the same color as a faint fill at alpha 25.
            paint.setStyle(Paint.Style.STROKE);

            //new style sets path radius to the watchsize like 1.5 pixel.
            //
            float fstrokewidthtmp = paint.getStrokeWidth();
            // Stroke width and alpha are saved here and restored after both draws; color and style
            // are left changed for the caller.
            int ialphatmp = paint.getAlpha();

            //set watchsize with
            float watchsizeInPixel = 1.5f;
            // Dividing by scale keeps the outline about 1.5 screen pixels wide at any zoom, e.g.
            // scale 3 gives a width of 0.5 in canvas units.
            paint.setStrokeWidth(watchsizeInPixel / scale);

            paint.setColor(borderColor);

            canvas.drawPath(androidPath, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(25);
            canvas.drawPath(androidPath, paint);

            paint.setStrokeWidth(fstrokewidthtmp);
            paint.setAlpha(ialphatmp);

        } else {
            if (cpath.getsPattern().equals("")) {
                // Without a pattern the chosen color both fills and outlines the path, using the
                // caller's stroke width.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(androidPath, paint);
            } else {
                int iopacity = cpath.getiOpacity();
                // Opacity is capped at 100 and used directly as a 0 to 255 alpha, so a patterned
                // fill is never more than about 39 percent opaque.
                if (iopacity > 100) iopacity = 100;
                paintshader.setAlpha(iopacity);

                //fill with shader color

                canvas.drawPath(androidPath, paintshader);
            }
        }
    }

    /**
     * Finds next date with maps change.
     * To build a map, only map orderings belonging to maps within a distance to this date are used.
     * The distance value depends vom age of the date
     *
     * @param alThemes
     * @param historyDate
     * @param next
     */
    static public HistoryDate getMapChange(List<Theme> alThemes, HistoryDate historyDate, boolean next) {

        // Low and high bounds start from historyDate and are moved by the same number of years in
        // opposite directions.
        HistoryDate historyDateLow = new HistoryDate(historyDate);
        HistoryDate historyDateHigh = new HistoryDate(historyDate);

        // Example: year -2000 gives a span of 50, so the window runs from -2050 to -1950; any year
        // from 0 on gives a window of plus or minus 1 year.
        int ireltimespan = years2searchMapchange(historyDate.getYear());
        historyDateLow.addYears(-ireltimespan);
        historyDateHigh.addYears(ireltimespan);

        List<Theme> alRelevantThemes = themesToDisplay(alThemes, historyDateLow, historyDateHigh);

        List<HistoryDate> alDates = new ArrayList<HistoryDate>();

        // Only themes whose objects are already in the cache add dates; a theme without cached
        // objects is skipped.
        for (Theme _theme : alRelevantThemes) {
            ThemeObjects to = ChronicaMap.getThemeObjects(_theme);

            if (to == null) continue;  // todo sollte nicht passieren

            for (MapDef mapdef : to.getAlMapDefs()) {
                if (ChronicaMap.mapdefVisible(mapdef, historyDateLow, historyDateHigh)) {
                    HistoryDate histdate_von = mapdef.getDateFrom();
                    HistoryDate histdate_bis = mapdef.getDateTo();
                    // For next, every start or end date strictly after historyDate is gathered;
                    // otherwise every one strictly before; the contains check keeps each date
                    // once.
                    if (next) {
                        if (histdate_von.isGreaterThen(historyDate) && !alDates.contains(histdate_von))
                            alDates.add(histdate_von);
                        if (histdate_bis.isGreaterThen(historyDate) && !alDates.contains(histdate_bis))
                            alDates.add(histdate_bis);
                    } else {
                        if (histdate_von.isLessThen(historyDate) && !alDates.contains(histdate_von))
                            alDates.add(histdate_von);
                        if (histdate_bis.isLessThen(historyDate) && !alDates.contains(histdate_bis))
                            alDates.add(histdate_bis);
                    }
                }
            }
        }

        // After an ascending sort, next returns the earliest later date and previous returns the
        // latest earlier one; null means no map changes inside the window.
        if (alDates.size() > 0) {
            Collections.sort(alDates);
            if (next) {
                return alDates.get(0);
            } else {
                return alDates.get(alDates.size() - 1);
            }
        }

        return null;
    }

    /**
     * Returns null when the theme is not in the cache; a found entry is cast, so anything stored
     * under this key must be a ThemeObjects.
     */
    public static ThemeObjects getThemeObjects(Theme _theme) {

        LRUCacheManager CacheManager = LRUCacheManager.getInstance();

        Object objOAlMapobjects = CacheManager.lrucache.get(sThemeCacheIdentifier + _theme.getThemeName());

        if (objOAlMapobjects == null) return null;

        ThemeObjects oAlMapobjects = (ThemeObjects) objOAlMapobjects;
        return oAlMapobjects;
    }

    /**
     * Keeps the input order and adds each theme that passes both the date window and the
     * screen-box test.
     */
    public static ArrayList<Theme> themesToDisplay(List<Theme> alThemes, HistoryDate historyDateLow, HistoryDate historyDateHigh) {

        ArrayList<Theme> alRelevantThemes = new ArrayList<Theme>();

        for (Theme _theme : alThemes) {
            if (_theme.getThemeName().contains("spain"))
                System.out.println("Spain !");
            if (to_be_displayed(_theme, historyDateLow, historyDateHigh)) {
                alRelevantThemes.add(_theme);
            }

        }
        return alRelevantThemes;

    }

    /**
     * Size is the larger side of the object's box, e.g. x from 10 to 50 and y from 0 to 20 give
     * 40.
     */
    private static float getObjectSize(MapDef mapdef) {
        float fxmax = mapdef.fxmax;
        float fxmin = mapdef.fxmin;
        float fymax = mapdef.fymax;
        float fymin = mapdef.fymin;
        float fxdiff = fxmax - fxmin;
        float fydiff = fymax - fymin;
        float fobjektsize = fxdiff;
        if (fydiff > fxdiff) {
            fobjektsize = fydiff;
        }
        return fobjektsize;
    }

    /**
     * A map definition overlaps the window when its start or its end lies inside the inclusive
     * window, or when it starts before and ends after it; only then is the screen test run.
     */
    public static boolean mapdefVisible(MapDef mapdef, HistoryDate historyDateLow, HistoryDate historyDateHigh) {

        int idatelow = historyDateLow.getDayId();
        int idatehigh = historyDateHigh.getDayId();
        int imapstartdate = mapdef.getDateFrom().getDayId();
        int imapenddate = mapdef.getDateTo().getDayId();
        boolean bvisible = false;
        boolean bv1 = false;
        boolean bv2 = false;
        boolean bv3 = false;
        // Example: window days 100 to 200 and a map from 150 to 400 match here; a map from 50 to
        // 300 matches only through the third test.
        if ((imapstartdate <= idatehigh) && (imapstartdate >= idatelow)) {
            bv1 = true;
        }
        if ((imapenddate <= idatehigh) && (imapenddate >= idatelow)) {
            bv2 = true;
        }
        if ((imapstartdate < idatelow) && (imapenddate > idatehigh)) {
            bv3 = true;
        }
        if (bv1 || bv2 || bv3) {
            bvisible = mapdefVisible(mapdef);
        }

        return bvisible;
    }

    /**
     * return true if objekt is seen on the screen.
     * if a object is never shown on the screen, this is checked aut
     *
     * @param mapdef
     * @return
     */
    public static boolean mapdefVisible(MapDef mapdef) {
        // Returns true only when the object is not too small at the current zoom and its box
        // overlaps the screen box.
        boolean bmapvisible = false;

        MapManager mm = MapManager.getInstance();
        int iscreenbreite = mm.screenXMax - mm.screenXMin;
        int iscreenhohe = mm.iscreen_ymax - mm.iscreen_ymin;
        int iscreendiff = iscreenbreite;
        if (iscreenbreite < iscreenhohe) {
            iscreendiff = iscreenhohe;
        }
        // Ratio of the larger screen side to the object size; a zero object size gives Infinity in
        // float division.
        float icountryfaktor = (float) iscreendiff / getObjectSize(mapdef);
        boolean bnotseen = false;
        boolean bmapadminlevel = false;
        String sType = mapdef.sType;
        if (sType.equals("01")) bmapadminlevel = true;

        // Type "01" objects are hidden when smaller than a sixtieth of the screen, e.g. a
        // 1200-wide screen and an object of size 15 give 80, so it is not shown.
        if (bmapadminlevel && (icountryfaktor > 60)) {
            bnotseen = true;
        }

        if (!bnotseen) {

            // The box of an object is compared with the box of the actual screen
            // in x and y direction.
            bmapvisible = intersection2((int) mapdef.fxmin, (int) mapdef.fymin, (int) mapdef.fxmax, (int) mapdef.fymax,
                    mm.screenXMin, mm.iscreen_ymin, mm.screenXMax, mm.iscreen_ymax);
        }

        return bmapvisible;
    }

    /**
     * return true, if a theme lies within the active map range.
     *
     * @param _theme
     * @return
     */
    public static boolean to_be_displayed(Theme _theme) {

        // A theme whose four box values are all -1 has no box and stays displayable, because the
        // result starts as true and the screen test is skipped.
        boolean bScreenctrclv = _theme.getIxmin() == -1 && _theme.getIxmax() == -1 && _theme.getIymin() == -1 && _theme.getIymax() == -1;
        boolean bmaphiddenccl = true;

        MapManager mm = MapManager.getInstance();
        int iscreenbreite = mm.screenXMax - mm.screenXMin;
        int iscreenhohe = mm.iscreen_ymax - mm.iscreen_ymin;

        boolean basobjektsite = false;
        // The local names do not match their values: the test below uses the theme box as (xmin,
        // ymin) to (xmax, ymax).
        float imapybereich = (float) _theme.getIxmax();
        float imapxbereich = (float) _theme.getIxmin();
        float ileft = (float) _theme.getIymax();
        float jtop = (float) _theme.getIymin();
        float imapybereich2 = ileft - jtop;
        float imapxbereich2 = imapybereich - imapxbereich;

        if (imapybereich2 > imapxbereich2) {
            basobjektsite = true;
        }
        if (!bScreenctrclv) {
            MapManager _mm = MapManager.getInstance();
            // Die Box des Objektes wird mit der Box des Bildschirms verglichen.
            bmaphiddenccl = intersection2((int) imapxbereich, (int) jtop, (int) imapybereich, (int) ileft, _mm.screenXMin, _mm.iscreen_ymin, _mm.screenXMax, _mm.iscreen_ymax);
            // A theme with xmin and xmax both 0 is displayed whatever the screen test gave.
            if (imapxbereich == 0.0f && imapybereich == 0.0f) {
                bmaphiddenccl = true;
            }
        }

        return bmaphiddenccl;

    }

    /**
     * Returns true when the theme's dates overlap the window (or it has no dates) and it also
     * passes the screen-box test.
     */
    public static boolean to_be_displayed(Theme _theme, HistoryDate historyDateLow, HistoryDate historyDateHigh) {

        HistoryDate themehistdate_von = _theme.getDateFrom();
        HistoryDate themehistdate_bis = _theme.getDateTo();

        boolean bthemevisible = false;
        int ithemestartdate = themehistdate_von.getYear();
        int ithemeenddate = themehistdate_bis.getYear();
        boolean bv1 = false;
        boolean bv2 = false;
        boolean bv3 = false;

        int ithemestartdate2 = _theme.getDateFrom().getDayId();
        int ithemeenddate2 = _theme.getDateTo().getDayId();
        int idatelow = historyDateLow.getDayId();
        int idatehigh = historyDateHigh.getDayId();

        boolean bithemeglobal = false;
        // Date overlap uses day ids, while whether a theme is dated at all is decided from its
        // years.
        if ((ithemestartdate != 0) || (ithemeenddate != 0)) {
            if ((ithemestartdate2 <= idatehigh) && (ithemestartdate2 >= idatelow)) {
                bv1 = true;
            }

            if ((ithemeenddate2 <= idatehigh) && (ithemeenddate2 >= idatelow)) {
                bv2 = true;
            }
            if ((ithemestartdate2 < idatelow) && (ithemeenddate2 > idatehigh)) {
                bv3 = true;
            }
        } else {
            // a theme without years is relevant at any time
            bithemeglobal = true;
        }
        // Start and end years of -1 also mark a theme as valid at any time, like years of 0.
        if ((ithemestartdate == -1) && (ithemeenddate == -1))
            bithemeglobal = true;


        if (bithemeglobal || bv1 || bv2 || bv3) {
            bthemevisible = to_be_displayed(_theme);
        }

        return bthemevisible;

    }

    public static void draw_river(Canvas canvas, Cpath<Path> cpath, Paint paint) {
        // Color and stroke width come from the caller; only the style is set, fill for closed and
        // stroke for open paths.
        if (cpath.isBclosed()) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawPath(cpath.path.androidpath, paint);
    }

    public static void draw_wall(Canvas canvas, Cpath<Path> cpath, Paint paint) {
        // Same rule as draw_river: closed paths are filled, open ones stroked, in the caller's
        // color.
        if (cpath.isBclosed()) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawPath(cpath.path.androidpath, paint);
    }

    public static void draw_traderoute(Canvas canvas, Cpath<Path> cpath, Paint paint, float scale, boolean doHighlight) {
        // Stroke width and path effect are saved and restored, but color and style stay changed
        // for the caller.
        float strokewidth = paint.getStrokeWidth();
        PathEffect oldeffect = paint.getPathEffect();

        // Width divided by scale keeps the route about 2.5 screen pixels wide at any zoom.
        paint.setStrokeWidth(2.5f / scale);
        paint.setStyle(Paint.Style.STROKE);
        int colorline = Color.LTGRAY;

        if (doHighlight) {
            colorline = Color.GREEN;
        }

        paint.setColor(colorline);
        // Dash pattern of 1 unit drawn and 2 units skipped, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{1, 2}, 0));
        canvas.drawPath(cpath.path.androidpath, paint);

        paint.setStrokeWidth(strokewidth);
        paint.setPathEffect(oldeffect);
    }

    public static void draw_line(Canvas canvas, Cpath<Path> cpath, Paint paint, float scale, boolean doHighlight) {
        float strokewidth = paint.getStrokeWidth();
        // Width is 2.5 screen pixels at any zoom; only the width is restored afterwards.
        paint.setStrokeWidth(2.5f / scale);
        String sStroke = cpath.getsStroke();
        int borderColor = hex2Rgb(sStroke);

        if (doHighlight) {
            borderColor = Color.GREEN;
        }

        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        Path androidPath = cpath.path.androidpath;
        canvas.drawPath(androidPath, paint);
        paint.setStrokeWidth(strokewidth);
    }

    public static void draw_union(Canvas canvas, Cpath<Path> cpath, Paint paint, float scale, boolean doHighlight) {
        float strokewidth = paint.getStrokeWidth();
        // Same as draw_line but 3.5 screen pixels wide, so these lines stand out more.
        paint.setStrokeWidth(3.5f / scale);

        String sStroke = cpath.getsStroke();
        int borderColor = hex2Rgb(sStroke);

        if (doHighlight) {
            borderColor = Color.GREEN;
        }
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        Path androidPath = cpath.path.androidpath;
        canvas.drawPath(androidPath, paint);

        paint.setStrokeWidth(strokewidth);
    }

    /**
     * Compute an arrow and append the arrow at the end of the path.
     *
     * @param canvas  The canvas the path is drawn on.
     * @param cpath   The path
     * @param paint   The paint
     * @param scale   A scale value, used for drawing independent to the scale.
     * @param doHighlight
     * @param doCut   A little bit is cut of on the end of the path, before the arrow is drawn. If we will
     *                not cut the path, it will see like this: "-|>". With cut it will be like this: "-->"
     */
    public static void draw_line_with_arrow(Canvas canvas, Cpath<Path> cpath, Paint paint, float scale, boolean doHighlight, float doCut) {

        //draw first the straight line
        float strokewidth = paint.getStrokeWidth();
        // The line is 3 screen pixels wide; the width is restored before the arrow, so the arrow
        // outline uses the caller's width.
        paint.setStrokeWidth(3.0f / scale);
        String sStroke = cpath.getsStroke();
        int borderColor = hex2Rgb(sStroke);

        // Outside the demo range the line and arrow are dark gray and highlighting is ignored.
        if (versionCheckerService.isDemoVersion() && !versionCheckerService.isInDemoRange()) {
            // alle Pfadelemente werden Grau gemalt.
            borderColor = Color.DKGRAY;
        } else {
            if (doHighlight) {
                borderColor = Color.GREEN;
            }
        }

        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        Path androidPath = cpath.path.androidpath;
        canvas.drawPath(androidPath, paint);
        paint.setStrokeWidth(strokewidth);

        //then the arrow

        Path arrowpath;
        Path path = cpath.getPath().androidpath;
        PathMeasure measure = new PathMeasure(path, false);

        float pathlength = measure.getLength();

        float[] aend = new float[]{0.0f, 0.0f};
        float[] bend = new float[]{0.0f, 0.0f};

        // Point A lies doCut screen units before the end and B at the end; PathMeasure pins a
        // distance below 0 to the start, so a cut longer than the path puts A at the start.
        measure.getPosTan(pathlength - doCut / scale, aend, null);
        measure.getPosTan(pathlength, bend, null);

        FloatPoint floatpointA = new FloatPoint(aend[0], aend[1]);
        FloatPoint floatpointB = new FloatPoint(bend[0], bend[1]);

        // The arrow's base sits at A and its tip at B, so its size grows with doCut and it covers
        // the cut-off end of the line.
        arrowpath = getArrow(floatpointA, floatpointB);

        // Color and this fill style stay on the caller's paint after return.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(arrowpath, paint);

    }

    /**
     * Compute an arrow
     *
     * @param floatpointA The original point of the line
     * @param floatpointB The destination point of the line
     * @return
     */
    public static Path getArrow(FloatPoint floatpointA, FloatPoint floatpointB) {

        // The base half-width is the length of AB divided by 2.5, placed at right angles to AB on
        // both sides of A.
        float xvec = floatpointB.getX() - floatpointA.getX();
        float yvec = floatpointB.getY() - floatpointA.getY();

        float arrowwidth = 2.5f;
        float xVon = xvec / arrowwidth;
        float yVon = yvec / arrowwidth;


        FloatPoint arrowP1 = new FloatPoint();
        FloatPoint arrowP2 = new FloatPoint();
        FloatPoint arrowP3 = floatpointB;

        // Example: A (0,0) and B (10,0) give xVon 4 and yVon 0, so P1 is (0,4), P2 is (0,-4) and
        // the tip is (10,0).
        arrowP1.setX(floatpointA.getX() - yVon);
        arrowP1.setY(floatpointA.getY() + xVon);

        arrowP2.setX(floatpointA.getX() + yVon);
        arrowP2.setY(floatpointA.getY() - xVon);

        Path path = new Path();

        path.moveTo(arrowP1.getX(), arrowP1.getY());
        path.lineTo(arrowP2.getX(), arrowP2.getY());

        path.lineTo(arrowP3.getX(), arrowP3.getY());

        // Closing the path joins the tip back to P1, making a triangle that can be filled.
        path.close();

        return path;
    }

    public static void draw_path_debug(Canvas canvas, Cpath cpath, Paint paint, Mapobject mapobject, int alpha) {
        String sName = mapobject.getsName();
        if (sName.contains("burgunder_291_path10104.map")) {
            System.out.println("Debug");
        }

    }

    /**
     * Fills with the fill color, then outlines in blue with the caller's stroke width; style and
     * color stay changed.
     */
    public static void draw_path(Canvas canvas, Cpath<Path> cpath, Paint paint) {

        String sFill = cpath.getsFill();
        paint.setColor(hex2Rgb(sFill));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(cpath.path.androidpath, paint);

        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
         canvas.drawPath(cpath.path.androidpath, paint);

    }

    public static void draw_world_path(Canvas canvas, Cpath<Path> cpath, Paint paint) {

        String sFill = cpath.getsFill();
        paint.setColor(hex2Rgb(sFill));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(cpath.path.androidpath, paint);

        paint.setColor(Color.BLUE);
        // A stroke width of 0 draws a hairline, one pixel wide at any zoom, and the width is not
        // restored.
        paint.setStrokeWidth(0.0f);
        paint.setStyle(Paint.Style.STROKE);
       canvas.drawPath(cpath.path.androidpath, paint);

    }

    /**
     * Draw text
     * If the text path is set, the text is drawn on the path.
     * If the text path is not set, the text is drawn centered at its position.
     *
     * @param canvas   The canvas the text is drawn on.
     * @param text
     * @param paint    The paint
     * @param doBorder Draw a red circle at the text position
     * @param scale
     * @param upMargin vertical shift of the text
     */
    public static void drawText(Canvas canvas, Ctext<Path> text, Paint paint, boolean doBorder, float scale, float upMargin) {
        paint.setStyle(Paint.Style.FILL);

        // The caller's alpha is put back after setColor, which would otherwise replace it with the
        // label color's alpha.
        int alpha = paint.getAlpha();
        paint.setColor(text.getiColor());
        paint.setAlpha(alpha);

        float minimalTextSizeinCM = WorldMapHelper.minimalTextSizeCountrylabelsinCM;
        float minimalTextSizeRoutinCM = WorldMapHelper.minimalTextSizeRoutelabelsinCM;


        float fTextSize = text.getfTextsize();
        String sText = text.getsText();



        // Outside the demo range the label text is replaced, but size and position still come from
        // the label.
        if (versionCheckerService.isDemoVersion() && !versionCheckerService.isInDemoRange()) {
            sText = "???";
        }

        // A label without a path, or with an empty one, is drawn centred at its point; otherwise
        // it follows its path.
        if (text.getPath() == null || text.getPath().isEmpty()) {
            float calculatedTextSize = calculateTextSizeScaled(scale, fTextSize, minimalTextSizeinCM);

            // Route labels get their own minimum size and no shadow; all other labels get a small
            // white shadow for contrast.
            if (isRouteLabel(text)) {
                calculatedTextSize = calculateTextSizeScaled(scale, fTextSize, minimalTextSizeRoutinCM);

                paint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
            } else {
                calculatedTextSize = calculateTextSizeScaled(scale, fTextSize, minimalTextSizeinCM);
                paint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.WHITE);
            }


            Log.v("DEBUG_TEXTSIZE", text.getsText() + " -> scale : " + scale + " fTextsize : + " + fTextSize + " minimalTextSizeinCM : " + minimalTextSizeinCM + " fcalculatedTextSize : " + calculatedTextSize);

            paint.setTextSize(calculatedTextSize);

            float Xcenter = text.getXcenter();
            float Y = text.getY();
            paint.setTextAlign(Paint.Align.CENTER);
            // upMargin moves only the text down; the debug circle below stays at the unshifted
            // point.
            if (upMargin == 0.0f) {
                canvas.drawText(sText, Xcenter, Y, paint);
            } else {
                canvas.drawText(sText, Xcenter, Y + upMargin, paint);
            }

            if (doBorder) {
                Color color = new Color();
                int a = paint.getAlpha();
                int r = color.red(Color.RED);
                int g = color.green(Color.RED);
                int b = color.blue(Color.RED);
                paint.setColor(color.argb(a, r, g, b));
                paint.setStyle(Paint.Style.STROKE);
                // The red circle keeps the paint's current alpha and has a fixed radius of 10
                // canvas units.
                canvas.drawCircle(Xcenter, Y, 10, paint);
            }

        } else {

            Path path = text.getPath();

            // The path scale factor is always based on the country-label minimum; the size that is
            // drawn is chosen per label kind below.
            float calculatedTextSize = calculateTextSizeScaled(scale, fTextSize, minimalTextSizeinCM);


            //calculated the text size scaling factor during drawing and not during creating common text
            float fTextsizeScallingPath = calculatedTextSize / fTextSize;

            // The path is changed in place, so the scale already applied is stored on the label to
            // avoid scaling it again on each frame.
            float fActualScalingOfthePath = text.getActualScale();

            //a scale factor of zero means the path has not been scaled yet
            if (fActualScalingOfthePath == 0.0f) fActualScalingOfthePath = 1.0f;

            // The old scale is undone by its inverse before the new one is applied, e.g. old 2.0
            // and new 1.5 scale by 0.5 then by 1.5, so the net is 1.5 of the unscaled path.
            if ((fActualScalingOfthePath != fTextsizeScallingPath)) {
                if (fActualScalingOfthePath != 1.0f) {
                    fActualScalingOfthePath = 1.0f / fActualScalingOfthePath;
                    ScalePathwithcentering(fActualScalingOfthePath, path);
                }
                ScalePathwithcentering(fTextsizeScallingPath, path);
                text.setActualScale(fTextsizeScallingPath);
            }

            if (isRouteLabel(text)) {
                calculatedTextSize = calculateTextSizeScaled(scale, fTextSize, minimalTextSizeRoutinCM);

                paint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
            } else {
                calculatedTextSize = calculateTextSizeScaled(scale, fTextSize, minimalTextSizeinCM);
                paint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.WHITE);
            }

            paint.setTextSize(calculatedTextSize);

            // Text starts 1 unit along the path with no offset to either side.
            canvas.drawTextOnPath(sText, path, 1.0f, 0.0f, paint);

            if (doBorder) {
                // The circle marks where the path begins, not where the text is centred.
                float firstpoints[] = getFirstPointOfPath(path);
                Color color = new Color();
                int a = paint.getAlpha();
                int r = color.red(Color.RED);
                int g = color.green(Color.RED);
                int b = color.blue(Color.RED);
                paint.setColor(color.argb(a, r, g, b));
                paint.setStyle(Paint.Style.STROKE);

                canvas.drawCircle(firstpoints[0], firstpoints[1], 10, paint);
            }

        }

    }

    public static void draw_group(Canvas canvas, Cgroup cgroup, Paint paint) {

        // Paths of a group are drawn before its subgroups, depth first, all with the
        // three-argument draw_path.
        for (int i = 0; i < cgroup.alpathes.size(); i++) {
            draw_path(canvas, cgroup.alpathes.get(i), paint);
        }
        for (int i = 0; i < cgroup.algroups.size(); i++) {
            draw_group(canvas, cgroup.algroups.get(i), paint);
        }
    }

    /**
     * Convert a hex color string to an int color value.
     * s is in the format "ff00cc"
     *
     * @param s
     * @return int
     */
    public static int hex2Rgb(String s) {
        // Reads the first six characters as pairs of hex digits, e.g. "ff00cc" gives red 255,
        // green 0, blue 204; the result is always opaque.
        int iReturn = 0;
        try {
            Color color = new Color();
            int red = Integer.valueOf(s.substring(0, 2), 16);
            int green = Integer.valueOf(s.substring(2, 4), 16);
            int blue = Integer.valueOf(s.substring(4, 6), 16);
            iReturn = color.rgb(red, green, blue);

        } catch (Exception e) {
            Color color = new Color();
            iReturn = color.rgb(10, 10, 10);
        }
        return iReturn;
    }

    /**
     * Draw a historic site on the map.
     *
     * @param canvas
     * @param csite
     * @param paint
     * @param bolddisplay
     * @param displayhistoricsitename
     * @param displaysitename
     */
    public static void draw_Site(Canvas canvas, Csite csite, Paint paint, boolean bolddisplay, boolean displayhistoricsitename, boolean displaysitename) {
        // The site is drawn in dark gray that keeps the paint's current alpha; the symbol and text
        // share this color.
        int ialpha = paint.getAlpha();
        Color color = new Color();
        int a = paint.getAlpha();
        int r = color.red(Color.DKGRAY);
        int g = color.green(Color.DKGRAY);
        int b = color.blue(Color.DKGRAY);
        paint.setColor(color.argb(a, r, g, b));
        float x0 = csite.getFx();
        float y0 = csite.getFy();
        String sSitename = csite.getsSitename();
        // Demo masking wins over the historic name, which is used only when requested and not
        // empty.
        if (versionCheckerService.isoutOfDemoContent()) {
            sSitename = "???";
        } else if (displayhistoricsitename && !csite.getsHistoricName().equals("")) {
            sSitename = csite.getsHistoricName();
        }

        LabelPosition labelposition = csite.getLabelposition();
        float fSize = labelposition.getfTextsizeinPixel();
        String ssymbol = csite.getsSymbol();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The symbol radius is a sixth of the label text size, e.g. text size 18 gives radius 3.
        float fRadius = fSize/6.0f;

        if (ssymbol.equals("HptStd")) {
// quadratisch
            paint.setAlpha(ialpha);
            // "HptStd" sites get a square of side three radii, 9 by 9 for radius 3; all other
            // symbols get a circle.
            RectF f = new RectF(x0 - fRadius * 1.5f, y0 - fRadius * 1.5f, x0 + fRadius * 1.5f, y0 + fRadius * 1.5f);
            canvas.drawRect(f, paint);
        } else {
            canvas.drawCircle(x0, y0, fRadius, paint);
        }
        if (displaysitename) {
            paint.setTextSize(fSize);
            // The label box centre is stored as an offset from the site position.
            float x1 = labelposition.getfXKastenMitte() + x0;
            float y1 = labelposition.getfYKastenMitte() + y0;

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (bolddisplay) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAlpha(ialpha);
                canvas.drawText(sSitename, x1, y1, paint);
                // A bold site gets a red circle of radius 7 after its text, and the paint is left
                // red and stroked.
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);

                int iradius = 7;
                canvas.drawCircle(x0, y0, iradius, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(sSitename, x1, y1, paint);
            }

        }
    }

    /**
     * Points on the unit circle in steps of 10 degrees, rounded to three decimals.
     */
    private void calculatePointsinCircle() {
        // Clearing first keeps the list at 36 points however often this runs.
        alPointsinCircle.clear();
        for (float i = 0; i < 360; i = i + 10) {

            double angle = (i / 360.0f) * (2 * Math.PI);
            // Angles start at the top and run clockwise on screen, since y points down: 0 degrees
            // gives (0,-1) and 90 degrees gives (1,0).
            double x = Math.sin(angle);
            double y = -Math.cos(angle);

            // Rounding to thousandths, e.g. sin of 10 degrees, 0.17365, becomes 0.174.
            long ix = Math.round(x * 1000);
            long iy = Math.round(y * 1000);
            MyPoint point = new MyPoint();
            point.dX = (double) ix / 1000;
            point.dY = (double) iy / 1000;
            alPointsinCircle.add(point);
        }
    }

    public static PointF getcoords(float fx, float fy) {
        // Converts a geographic point to pixels through the shared static converter.
        PointF pointGeo = new PointF(fx, fy);
        return convertcoords.FromCoordinatesToPixel(pointGeo);

    }

    private static Bitmap makeBitmap1() {

        // A 10 by 10 red tile with a black 6 by 6 square from (2,2) to (8,8), leaving a two-pixel
        // red border.
        Bitmap mBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(mBitmap);
        c.drawColor(Color.RED);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        c.drawRect(2, 2, 8, 8, p);

        return mBitmap;
    }

    private static Bitmap makeBitmap2() {

        Bitmap mBitmap;
        int        iBitmapsize = 64;
        // A 64 by 64 bitmap, transparent except for a green circle of radius 27 at its centre.
        mBitmap = Bitmap.createBitmap(iBitmapsize, iBitmapsize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        p.setColor(Color.GREEN);
        // Alpha is set after setColor, because setColor would reset it to the color's opaque
        // alpha.
        p.setAlpha(204);
           c.drawCircle(iBitmapsize/2, iBitmapsize/2, 27, p);
        return mBitmap;
    }

    public void turnPath(Path p, int degree) {

        Matrix mLocalMatrix = new Matrix();
        RectF mTotalBounds = new RectF();

        p.computeBounds(mTotalBounds, true);

        // Rotates the path in place about the centre of its exact bounds, so it turns without
        // moving.
        mLocalMatrix.postRotate(degree,
                (mTotalBounds.right + mTotalBounds.left) / 2.0f,
                (mTotalBounds.bottom + mTotalBounds.top) / 2.0f);
        p.transform(mLocalMatrix);

    }

    /**
     * check for all alThemes if they are available in the cache.
     *
     * @param alThemes
     * @param alThemesNotLoaded receives the themes not found in the cache
     * @return the themes found in the cache
     */
    public static List<Theme> themesToLoad(List<Theme> alThemes, List<Theme> alThemesNotLoaded) {

        // Splits the input by cache presence at call time: cached themes are returned and missing
        // ones are added to the caller's list, which is not cleared first.
        LRUCacheManager CacheManager = LRUCacheManager.getInstance();

        List<Theme> alThemesLoaded = new ArrayList<Theme>();

        for (Theme _theme : alThemes) {

            Object objthemeobjects = CacheManager.lrucache.get(sThemeCacheIdentifier + _theme.getThemeName());

            if (objthemeobjects == null) {
                alThemesNotLoaded.add(_theme);
                continue;
            }
            alThemesLoaded.add(_theme);

        }

        return alThemesLoaded;

    }

    public static float[] getFirstPointOfPath(Path p) {
        // Only getPosTan writes the result, so it starts at (0,0).
        float[] result = {0f, 0f};

        PathMeasure measure = new PathMeasure(p, false);
        // Distance 0 gives the start of the path's first contour.
        measure.getPosTan(0, result, null);

        return result;
    }

    /**
     * Scale a path around the center of its bounds.
     *
     * @param fscale
     * @param path
     */
    public static void ScalePathwithcentering(float fscale, Path path) {
        RectF f = new RectF();
        path.computeBounds(f, true);
        // The bounds centre stays fixed, e.g. scale 2 on bounds 0 to 10 gives bounds -5 to 15.
        scaleMatrix.setScale(fscale, fscale, f.centerX(), f.centerY());
        path.transform(scaleMatrix);
    }

    public static boolean isRouteLabel(Ctext text) {
        int i = text.getiColor();
        boolean bnotblack = false;
        // A label counts as a route label only when its color differs from this one value and its
        // size is below 6.
        if (i != -16777216) {
            bnotblack = true;
        }
        float fTextSize = text.getfTextsize();
        boolean blesssize = false;
        if (fTextSize < 6.0f) blesssize = true;
        return (bnotblack && blesssize);
    }

    /**
     * Calculate the textsize to a scaled value. Scale is also the zoom factor in a map.
     * <br>If the scaled text would be smaller than the minimal size, the size is enlarged.
     *
     * @param scale
     * @param fTextSize
     * @param fminimaltextsize
     * @return the scaled textsize
     */
    public static float calculateTextSizeScaled(float scale, float fTextSize, float fminimaltextsize) {

        float fcalculatedTextSize = fTextSize;
        float _iPixelperCm = iPixelperCm;
        // Text size in centimetres; multiplied by scale it gives the size seen on screen.
        float fTextInCM = fTextSize / _iPixelperCm;

        // Example: 63 pixels per cm, size 12, scale 2 and minimum 0.5 give 12/63 * 2 = 0.38 cm,
        // below 0.5, so the size becomes 0.5 * 63 / 2 = 15.75, exactly 0.5 cm on screen; larger
        // text is returned unchanged.
        if (fminimaltextsize > fTextInCM * scale) {
            fcalculatedTextSize = fminimaltextsize * _iPixelperCm / scale;
        }

        return fcalculatedTextSize;
    }

    /**
     * Expects each box as left, top, right, bottom with left not past right and top not past
     * bottom.
     */
    private static boolean intersection2(float x1, float y1, float x2, float y2, float ix1, float iy1, float ix2, float iy2) {
        boolean bintersection = false;
        float imaxleft = Math.max(x1, ix1);
        float iminright = Math.min(x2, ix2);
        // Strict tests mean touching boxes don't intersect, e.g. (0,0,10,10) and (10,0,20,10) give
        // 10 > 10, which is false.
        if (iminright > imaxleft) {
            float imaxtop = Math.max(y1, iy1);
            float imindown = Math.min(y2, iy2);
            if (imindown > imaxtop) {
                bintersection = true;
            }
        }
        return bintersection;
    }

    /**
     * return number of years to search for map changes. The number of years depends on the
     * date to view.
     *
     * @param iyear
     */
    public static int years2searchMapchange(int iyear) {

        // Before year 0 the span grows with age, e.g. -600 gives 20 and -4000 gives 80; from year
        // 0 on every branch gives 1.
        int ir = 100;

        if (iyear < -5000) {
            ir = 100;
        } else if (iyear < -3000) {
            ir = 80;
        } else if (iyear < -1000) {
            ir = 50;
        } else if (iyear < -500) {
            ir = 20;
        } else if (iyear < 0) {
            ir = 10;
        } else if (iyear < 1000) {
            ir = 1;
        } else if (iyear < 1500) {
            ir = 1;
        } else if (iyear < 1800) {
            ir = 1;
        } else if (iyear < 1900) {
            ir = 1;
        } else if (iyear < 1939) {
            ir = 1;
        } else ir = 1;

        return ir;
    }

    public void teste() {

    }

    /**
     * Holds one circle point, each coordinate rounded to thousandths.
     */
    private class MyPoint {
        double dX;
        double dY;
    }

}
