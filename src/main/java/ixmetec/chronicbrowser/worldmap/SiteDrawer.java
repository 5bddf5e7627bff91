/*
 * Draws map sites onto a canvas each frame: drawSites filters sites by the current history year,
 * screen bounds and a valid map point, then drawSite paints a symbol and, if wanted, a name label
 * for each. A label goes at the site's stored position type, or else at the first other type whose
 * rectangle overlaps no label already placed in this pass. Placed rectangles are kept in a map
 * keyed by site name, which also suppresses symbols falling inside them. One Paint is shared and
 * changed in place by every drawing method, so its colour, alpha and flags carry from one site to
 * the next.
 */
package ixmetec.chronicbrowser.worldmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.RandomEnumFinder;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.update.OnlineChecker;
import ixmetec.chronicbrowser.version.VersionService;

public class SiteDrawer {
    /**
     * Map scale above which labels are drawn as underlined link text, if the device was online
     * when this drawer was built.
     */
    public static final int SITE_LINK_SCALE = 8;
    Drawable camp;
    private VersionService versionService;
    private float siteDefaultTextSize;

    private MapPosition mapPosition;
    private final boolean isOnline;
    private final int linkColor;
    private ViewSize viewSize;

    /**
     * Base symbol size, used as-is for the camp drawable and, through getMargin, for the gap
     * between a symbol and its label.
     */
    private float symbolSize = 25.0f;//size of Symbols for Avoid Overlapping

    /**
     * Label rectangles placed in the current drawSites pass, keyed by site name; a second site
     * with the same name replaces the earlier entry.
     */
    private Map<String, SiteLabelPosition> siteLabelPositions = new HashMap<>();

    /**
     * Single Paint used for the symbols and labels of every site; each draw step changes its
     * colour, alpha, style, text size and flags in place.
     */
    private Paint paintLabels = getPaintLabels();

    /**
     * constructor for drawing the site names at correct place
     */
    public SiteDrawer(VersionService versionService, Resources res, MapPosition mapPosition, ViewSize viewSize, Context context) {
        this.versionService = versionService;

        siteDefaultTextSize = res.getDimension(R.dimen.site_default_text_size);
        this.mapPosition = mapPosition;
        this.viewSize = viewSize;
        linkColor = context.getResources().getColor(R.color.text_link_color_online);
        camp = AppCompatResources.getDrawable(context, R.drawable.ic_camp);
        // Sampled once, so link styling does not follow connectivity changes after construction.
        isOnline = OnlineChecker.isOnline();

    }

    private void drawCamp(Canvas canvas, FloatPoint midPos, float newScale) {
        // Half the side of the square bounds: with the 25 base size and a scaled factor of 2, the
        // camp fills a 50 by 50 pixel box centred on the site.
        int size = (int) (symbolSize * newScale / 2f);
        camp.setBounds((int) (midPos.getX() - size), (int) (midPos.getY() - size), (int) (midPos.getX() + size), (int) (midPos.getY() + size));
        camp.setAlpha(100);
        camp.draw(canvas);
    }

    private void drawCapitalSymbol(Canvas canvas, Paint paint, int alpha, FloatPoint floatPoint, float symbolsize) {
        paint.setAlpha(alpha);
        // Half-side of the square, so a symbol size of 4 gives a 12 by 12 pixel square centred on
        // the point.
        float size = 1.5f * symbolsize;//square

        float x = floatPoint.getX();
        float y = floatPoint.getY();

        RectF r1 = new RectF(x - size, y - size, x + size, y + size);
        canvas.drawRect(r1, paint);
    }

    private void drawSiteLabel(Canvas canvas, Paint paint, Site site, boolean displayHistory, float scale, FloatPoint floatPoint) {
        String sitename = getDisplayedName(site, displayHistory);
        paint.setTextSize(ScaleHelper.getNewScaledSiteFactor(scale) * siteDefaultTextSize);


        // Null means every position type overlaps an earlier label, and the label is then not
        // drawn at all.
        SiteLabelPosition siteLabelPos = findSpaceForLabel(site, floatPoint, ScaleHelper.getNewScaledSiteFactor(scale));

        if (siteLabelPos != null) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextAlign(Paint.Align.CENTER);
            // Recording the rectangle makes later labels and symbols in this pass avoid it.
            siteLabelPositions.put(site.getSiteName(), siteLabelPos);
            if (mapPosition.getScale() > SITE_LINK_SCALE && isOnline) {
//                zoomed in far enough and online => draw the name as a link
                paint.setFlags((paint.getFlags() & Paint.ANTI_ALIAS_FLAG) | Paint.UNDERLINE_TEXT_FLAG);
                if (HistoryState.getCurrentOrSelected() == site) {
                    paint.setColor(Color.GREEN);
                } else {
                    paint.setColor(linkColor);
                }
            } else {
                // Colour stays the dark grey set in drawSite, so labels that are not links match
                // their symbols.
                paint.setFlags((paint.getFlags() & Paint.ANTI_ALIAS_FLAG) | Paint.LINEAR_TEXT_FLAG);//no underline
            }
            canvas.drawText(sitename, siteLabelPos.getMapPoint().getX(), siteLabelPos.getMapPoint().getY(), paint);
        }
    }

    private void drawSiteSymbol(Canvas canvas, Paint paint, FloatPoint floatPoint, float symbolSize) {
        canvas.drawCircle(floatPoint.getX(), floatPoint.getY(), symbolSize, paint);
    }

    private void drawSymbol(Canvas canvas, Site site, int alpha, FloatPoint floatPoint, float scale) {
        Paint paint = paintLabels;
        // One eighth of the scaled label text size, so symbols grow and shrink with the labels.
        float symbolSize = ScaleHelper.getNewScaledSiteFactor(scale) * siteDefaultTextSize / 8.0f;

        // A symbol whose centre lies inside a label placed earlier in this pass is skipped.
        if (!hasSpaceForSymbol(floatPoint))
            return;
        if (site.isCapital())
            drawCapitalSymbol(canvas, paint, alpha, floatPoint, symbolSize);
        else {
            if (site.isKZ())
                drawCamp(canvas, floatPoint, ScaleHelper.getNewScaledSiteFactor(scale));
            else
                drawSiteSymbol(canvas, paint, floatPoint, symbolSize);
        }
    }

    private SiteLabelPosition findOtherSpaceForSite(Site site, FloatPoint stp, float weight) {
        // Saved so the site's position type can be restored if no alternative fits.
        LabelPosType remember = site.getLabelPosType();

        // Tries each other position type once, in the order getNextLabelPosType gives; the site
        // keeps the first free type, so the next frame starts from it.
        for (int i = 1; i < LabelPosType.values().length; i++) {
            site.setLabelPosType(LabelPosType.Companion.getNextLabelPosType(site.getLabelPosType()));
            SiteLabelPosition siteLabelPos = getSiteLabelPosition(site, stp, weight);
            if (!spaceAlreadyUsed(siteLabelPos)) {
                return siteLabelPos;
            }
        }
        site.setLabelPosType(remember);
        return null;
    }

    private SiteLabelPosition findSpaceForLabel(Site site, FloatPoint floatPoint, float scale) {
        // A random type is assigned only on first use and stored on the site, so a label keeps its
        // place across frames unless it collides.
        if (site.getLabelPosType() == null)
            site.setLabelPosType(getRandomLabelPosType());

        SiteLabelPosition siteLabelPos = getSiteLabelPosition(site, floatPoint, scale);
        if (!spaceAlreadyUsed(siteLabelPos))
            return siteLabelPos;
        else {
            return findOtherSpaceForSite(site, floatPoint, scale);
        }
    }

    private MapPoint getLabelPos(Site site, FloatPoint stp, float scale) {

        float margin = getMargin(site);
        LabelPosType labelPosY = site.getLabelPosType();
        TextSizePixel textSizePixel = site.getTextSizePixel();
        float posy = getLabelPosY(stp, labelPosY, textSizePixel.getHeight() * scale);
        // The type's width value shifts the label centre sideways by half of text width plus
        // margin: with scale 1, text width 60 and the 16.25 margin, a width value of 1 puts the
        // centre 38.125 pixels right of the site.
        float posx = stp.getX() + labelPosY.getWidth() * (scale * (textSizePixel.getWidth() + margin) / 2);

        return new MapPoint(posx, posy);
    }

    private float getLabelPosY(FloatPoint stp, LabelPosType labelPosY, float textSizePixelY) {
        // With text height 12 at y 100 the base is 106; the type's height value adds that value
        // times 6, Bottom adds 6 more and Top takes away 8.
        float mostTop = stp.getY() + textSizePixelY / 2;
        float posy = mostTop + labelPosY.getHeight() * (textSizePixelY) / 2;
        if (labelPosY == LabelPosType.Bottom)
            posy += textSizePixelY / 2;
        if (labelPosY == LabelPosType.Top)
            posy -= textSizePixelY / 6 * 4f;
        return posy;
    }

    private RectF getLabelSpaceRect(Site site, MapPoint p, float scale) {
        float widthDelta = site.getTextSizePixel().getWidth() * scale;
        float heightDelta = site.getTextSizePixel().getHeight() * scale;

        // The rectangle is centred across the label point and reaches one text height above it,
        // since drawText treats y as the baseline; width 60, height 12, scale 1 and point (200,
        // 100) give 168 to 232 across and 86 to 102 down.
        float border = 2f * scale;
        float left = p.getX() - (widthDelta / 2) - border;
        float top = p.getY() - (heightDelta / 2) * 2 - border;
        float right = p.getX() + (widthDelta / 2) + border;
        float bottom = p.getY() + border;
        return new RectF(left, top, right, bottom);
    }

    private float getMargin(Site site) {
        // Camp labels sit a full base size away, other types 25 / 2 * 1.3 = 16.25 pixels.
        if (site.getSiteType() == SiteType.Kz)
            return symbolSize;
        else
            return symbolSize / 2 * 1.3f;
    }

    private Paint getPaintLabels() {
        Paint paintLabels = new Paint();
        paintLabels.setColor(Color.BLACK);
        paintLabels.setAlpha(90);
        paintLabels.setStyle(Paint.Style.FILL_AND_STROKE);
        paintLabels.setAntiAlias(true);
        return paintLabels;
    }

    private LabelPosType getRandomLabelPosType() {
        LabelPosType labelPosType = RandomEnumFinder.randomEnum(LabelPosType.class);
        return labelPosType;
    }

    /**
     * get fill color (dark grey with the alpha of the given paint)
     */
    private static int getSiteColor(Paint p) {
        Color c = new Color();

        // Keeps the paint's current alpha and replaces only the RGB with dark grey, since
        // Paint.setColor also overwrites alpha.
        return c.argb(p.getAlpha(), c.red(Color.DKGRAY), Color.green(Color.DKGRAY),
                Color.blue(Color.DKGRAY));
    }

    private SiteLabelPosition getSiteLabelPosition(Site site, FloatPoint stp, float scale) {
        MapPoint siteLabelPos = getLabelPos(site, stp, scale);

        RectF usedSpace = getLabelSpaceRect(site, siteLabelPos, scale);

        return new SiteLabelPosition(site, siteLabelPos, usedSpace);
    }

    private boolean hasSiteLocation(Site site) {
        // Rejects sites with either coordinate equal to 0 or to 99999.
        return site.getMapPoint().getX() != 0 && site.getMapPoint().getY() != 0 &&
                site.getMapPoint().getX() != 99999 && site.getMapPoint().getY() != 99999;
    }

    private boolean hasSpaceForSymbol(FloatPoint floatPoint) {
        for (SiteLabelPosition siteLabelPos :  siteLabelPositions.values()) {
            if (siteLabelPos.getSpaceUsed().contains(floatPoint.getX(), floatPoint.getY()))
                return false;
        }
        return true;
    }

    private boolean shouldDrawSite(ScreenCoords screenCoords, Site site) {
        boolean isSiteVisible = isSiteVisible(site, HistoryState.getYear(), screenCoords);
        boolean hasSiteLocation = hasSiteLocation(site);
        return isSiteVisible && hasSiteLocation;
    }

    private boolean spaceAlreadyUsed(SiteLabelPosition sitelabelPos) {
        for (SiteLabelPosition siteLabelPos :  siteLabelPositions.values()) {
            // Overlap is decided by SiteLabelPosition.spaceAlreadyUsed; a single conflict is
            // enough to reject the candidate.
            if (siteLabelPos.spaceAlreadyUsed(sitelabelPos))
                return true;
        }
        return false;
    }

    public void drawSite(Canvas canvas, Site site, boolean displayHistory, boolean drawLabel, float scale) {
        // Alpha is read before setColor so the symbol reuses the alpha the paint carried in.
        int alhaNow = paintLabels.getAlpha();

        int siteColor = getSiteColor(paintLabels);
        paintLabels.setColor(siteColor);

        // Converts the site's map point to screen pixels using the current map position and view
        // size.
        FloatPoint floatPoint = WorldMapHelperNew.getScreenPos(site.getMapPoint(), mapPosition, viewSize);
        paintLabels.setStyle(Paint.Style.FILL_AND_STROKE);

        drawSymbol(canvas, site, alhaNow, floatPoint, scale);

        if (drawLabel) {
            drawSiteLabel(canvas, paintLabels, site, displayHistory, scale, floatPoint);
        }
    }

    public void drawSites(List<Site> sites, Canvas canvas, boolean displayHistory, ScreenCoords screenCoords, int imoviewstatus) {

        // no antialiasing for view status 2 and 3
        switch (imoviewstatus) {
            case 2:
            case 3:
                paintLabels.setAntiAlias(false);
                break;
            default:
                paintLabels.setAntiAlias(true);
                break;
        }

        // Placement starts empty each pass, so sites earlier in the list claim label space first
        // and the previous frame's labels block nothing.
        siteLabelPositions.clear();

        for (Site site : sites) {
            float sitescale = site.getVisibilityScale();
            if (shouldDrawSite(screenCoords, site)) {
                // Capitals always get a label; other sites only once the map scale reaches their
                // visibility scale, e.g. visibility scale 4 is labelled at map scale 4 and above.
                boolean showLabel = site.isCapital() || (sitescale <= mapPosition.getScale());
                drawSite(canvas, site, displayHistory, showLabel, mapPosition.getScale());
            }
        }
    }

    public String getDisplayedName(Site site, boolean displayHistory) {
        String sitename;
        // Missing or empty names, and every name while VersionService.isoutOfDemoContent is true,
        // show as ???.
        if (site.getSiteName() == null || site.getSiteName().isEmpty()) {
            sitename = "???";
        } else {
            if (VersionService.isoutOfDemoContent()) {
                sitename = "???";
            } else {
                sitename = site.getSiteName();
                // The historic name replaces the current one only when history display is on and
                // that name is non-empty.
                if (displayHistory && !site.getHistorycName().equals("")) {
                    sitename = site.getHistorycName();
                }
            }
        }

        // Underscores in stored names become spaces, so Old_Town shows as Old Town.
        return sitename.replace("_", " ");
    }

    public SiteLabelPosition getSiteLabelPosition(String siteName) {
        // Covers only labels placed in the latest drawSites pass; sites whose label was skipped or
        // not drawn give null.
        if (siteLabelPositions.isEmpty())
            return null;
        return siteLabelPositions.get(siteName);
    }

    public boolean isSiteVisible(Site s, int iyear, ScreenCoords sc) {
        // Both year bounds are exclusive: yearFrom 10 and yearTo 20 make the site visible for
        // years 11 to 19 only.
        boolean result = s.getYearFrom() < iyear && s.getYearTo() >iyear;
        if (result) {
            // Coordinates are truncated to int and must lie strictly inside the screen bounds.
            int x = (int) s.getMapPoint().getX();
            int y = (int) s.getMapPoint().getY();
            return x > sc.getMinX() && x< sc.getMaxX() && y >sc.getMinY() && y < sc.getMaxY();
        } else
            return false;
    }
}
