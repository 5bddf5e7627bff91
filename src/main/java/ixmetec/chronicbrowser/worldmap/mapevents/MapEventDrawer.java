/*
 * Draws map event labels onto a Canvas as rounded boxes with a pointer toward the event's screen
 * position, an optional image, a red date and the label's text lines. drawEvents is the entry
 * point: it derives text size, padding and image size from the current size factor, then draws
 * ordinary visible labels, then the selected event, then the current event, so later ones paint
 * over earlier ones. Normal labels use a screen rectangle already stored in each EventLabel. A
 * current event lying off screen instead gets a rectangle computed here against the screen edge,
 * which is stored back into its label.
 */
package ixmetec.chronicbrowser.worldmap.mapevents;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Pair;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.helpers.FloatLine;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.GeometryFunctions;
import ixmetec.chronicbrowser.helpers.Size;
import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.options.MapOptions;
import ixmetec.chronicbrowser.version.VersionService;

public class MapEventDrawer {
    private static final String CACHEPREFIX = "MAP";
    private final float eventsBoxMaxSize;
    private final int colorMapEvent;
    private final int colorSelectedMapEvent;
    private final int colorCurrentMapEvent;
    private final float defaultEventTextSize;
    private final float defaultEventImageSize;
    private final AppProperties appProperties;
    /**
     * Corner dimension from resources; roundRect receives half of it.
     */
    private float roundedSize = 0;
    private DateFormatterService dateFormatterService;
    private Paint paintText;
    private Paint paintLabel;
    private ViewSize viewSize;
    /**
     * Extra downward shift for labels pinned to the top edge, keeping them below the year bar.
     */
    private float yearBarHeight;
    private MapOptions mapOptions;
    private MapPosition mapPosition;

    public MapEventDrawer(Resources resources, MapPosition mapPosition, ViewSize viewSize, DateFormatterService dateFormatterService, float yearBarHeight, MapOptions mapOptions) {
        this.dateFormatterService = dateFormatterService;
        this.yearBarHeight = yearBarHeight;
        this.mapOptions = mapOptions;

        defaultEventTextSize = resources.getDimension(R.dimen.map_event_default_text_size);
        eventsBoxMaxSize = resources.getDimension(R.dimen.map_event_max_box_width);
        defaultEventImageSize = resources.getDimension(R.dimen.map_event_default_image_size);

        roundedSize = resources.getDimension(R.dimen.map_event_label_corner);

        this.mapPosition = mapPosition;
        this.viewSize = viewSize;
        setPaintProps(defaultEventTextSize);

        colorCurrentMapEvent = resources.getColor(R.color.colorCurrentMapEvent);
        colorSelectedMapEvent = resources.getColor(R.color.colorSelectedMapEvent);
        colorMapEvent = resources.getColor(R.color.colorMapEvent);

        appProperties = AppProperties.getInstance();
    }

    private void drawDate(Canvas canvas, HistoryDate date, float x, float y) {
        canvas.drawText(dateFormatterService.getDateLabelShort(date), x, y, paintText);
    }

    /**
     * The cache is keyed by wiki id and imageSize, so a size factor change fetches a bitmap at the
     * new size. The image sits at the label's top-left corner, inset by padding.
     */
    private void drawImage(Canvas canvas, String wikiId, Rect rect, int imageSize, float padding) {
        ImageFetcher imageFetcher = ImageFetcher.getInstance();
        BitmapCacher bitmapCacher = BitmapCacher.getInstance();

        Bitmap image;
        String cacheKey = wikiId + "_" + imageSize;
        // On a miss the fetched bitmap is handed to the cache under the same key; a null result
        // draws nothing.
        if (bitmapCacher.contains(CACHECONTENT.MAPEVENTS, cacheKey)) {
            image = bitmapCacher.getBitmap(CACHECONTENT.MAPEVENTS, cacheKey);
        } else {
            image = imageFetcher.getBitmap(wikiId, imageSize, WebImageType.SMALL);
            bitmapCacher.addBitmap(CACHECONTENT.MAPEVENTS, cacheKey, image);
        }

        if (image != null) {
            canvas.drawBitmap(image, rect.left + padding, rect.top + padding, paintLabel);
        }
    }

    /**
     * Fills the path in the given color, then outlines it in gray. The 3-pixel stroke width also
     * applies during the fill pass, so the filled shape extends about 1.5 pixels past the path.
     * Color and style are set on every call because paintLabel is shared.
     */
    private void drawLabelBoxPathes(Canvas canvas, Path pathLabel, int color) {
        paintLabel.setStrokeWidth(3);

        paintLabel.setColor(color);
        paintLabel.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(pathLabel, paintLabel);

        paintLabel.setColor(Color.GRAY);
        paintLabel.setStyle(Paint.Style.STROKE);
        canvas.drawPath(pathLabel, paintLabel);
    }

    /**
     * Reads the rectangle already stored in the label, so it must have been computed for this
     * event first; the pointer's base is the label's relative center shifted by the event's screen
     * point.
     */
    private void drawMapEvent(Canvas canvas, MapEvent mapEvent, int imageSize, float padding, float textHeight, int color) {
        FloatPoint eventPoint = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);
        Rect labelRect = mapEvent.getEventLabel().getScreenLabelRect();

        Path labelRectPath = getPath(mapEvent, eventPoint, labelRect, mapEvent.getEventLabel().getLabelCenter().plus(eventPoint));

        drawLabelBoxPathes(canvas, labelRectPath, color);

        if (mapEvent.getEventLabel().showWithImage()) {
            drawImage(canvas, mapEvent.getEvent().getWikiId(), labelRect, imageSize, padding);
        }

        drawText(canvas, mapEvent, eventPoint, padding, textHeight, imageSize);
    }

    /**
     * Used for the current event when its point lies off screen: the label goes where the
     * direction from the view center to the event meets the screen edge, is pulled inward by
     * getLabelRect, and always uses the current-event color.
     */
    private void drawMapEventOutOfScreen(Canvas canvas, MapEvent mapEvent, int imageSize, float padding, float textHeight) {
        FloatPoint eventPoint = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);
        // Half the view size is added to the edge point, which is therefore taken as relative to
        // the view center.
        FloatPoint labelCenter = getPointAtScreenEdge(eventPoint, viewSize).plus(new FloatPoint(viewSize.getHalfWidth(), viewSize.getHalfHeight()));
        Rect labelRect = getLabelRect(mapEvent, labelCenter, viewSize);
        // Stored back so later reads of getScreenLabelRect see this edge placement.
        mapEvent.getEventLabel().setScreenLabelRect(labelRect);

        Path labelRectPath = getPath(mapEvent, eventPoint, labelRect, labelCenter);

        drawLabelBoxPathes(canvas, labelRectPath, colorCurrentMapEvent);

        if (mapEvent.getEventLabel().showWithImage()) {
            drawImage(canvas, mapEvent.getEvent().getWikiId(), labelRect, imageSize, padding);
        }

        drawTextOutofScreen(canvas, mapEvent, labelRect, textHeight, padding, imageSize);
    }

    /**
     * Text starts one padding plus one line height below the label top, pushed further down when
     * an image makes the label taller than its text.
     */
    private void drawText(Canvas canvas, MapEvent mapEvent, FloatPoint eventPoint, float padding, float textHeight, int imageSize) {
        float textAdjustY = padding + textHeight;
        EventLabel eventLabel = mapEvent.getEventLabel();
        Rect labelRect = eventLabel.getScreenLabelRect();

        float textPosX = getTextPosX(eventPoint, eventLabel.getLabelCenter(), eventLabel.showWithImage(), labelRect, padding, imageSize);
        float textMarginTop = getTextMarginTop(eventLabel);
        float textPosY = labelRect.top + textAdjustY + textMarginTop;

        drawTexts(canvas, mapEvent, textAdjustY, eventLabel, textPosX, textPosY);
    }

    private void drawTextOutofScreen(Canvas canvas, MapEvent mapEvent, Rect labelRect, float textHeight, float padding, int imageSize) {
        float textAdjustY = padding + textHeight;
        EventLabel eventLabel = mapEvent.getEventLabel();

        // Text-only labels center on the rectangle itself, because the label's stored center is
        // not updated for this edge placement.
        float textPosX = mapEvent.getEventLabel().showWithImage() ? (float) (labelRect.left + padding + imageSize + labelRect.right) / 2 : labelRect.left + labelRect.width() / 2f;
        float textMarginTop = getTextMarginTop(eventLabel);
        float textPosY = labelRect.top + textAdjustY + textMarginTop;

        drawTexts(canvas, mapEvent, textAdjustY, eventLabel, textPosX, textPosY);
    }

    /**
     * Example: label top 100, padding 9 and text height 20 give a textAdjustY of 29, the date
     * baseline at 129 and the lines at 158, 187 and so on.
     */
    private void drawTexts(Canvas canvas, MapEvent mapEvent, float textAdjustY, EventLabel eventLabel, float textPosX, float textPosY) {
        paintText.setColor(0xffff0000);
        drawDate(canvas, mapEvent.getEventDate(), textPosX, textPosY);

        float localTextY = textPosY + textAdjustY;

        paintText.setColor(Color.BLACK);

        // The mask swaps only ASCII letters and digits, keeping spaces and punctuation; the date
        // drawn above is never masked.
        for (String text : eventLabel.getLines()) {
            // Demo versions mask the label text outside the demo range
            if (isOutOfDemoRange())
                text = text.replaceAll("[a-zA-Z0-9]", "?");
            canvas.drawText(text, textPosX, localTextY, paintText);
            localTextY += textAdjustY;
        }
    }

    /**
     * Also marks the label visible. A center exactly on the left or right edge shifts the box
     * inward by half its width, on the top edge down by half its height plus yearBarHeight, on the
     * bottom edge up by half its height; x is tested first, and any other point leaves the box
     * centered. Example: view 1000x600, center (0,300) and half size 60x25 at factor 1 give
     * (0,275)-(120,325).
     */
    private Rect getLabelRect(MapEvent mapEvent, FloatPoint labelCenter, ViewSize viewSize) {
        EventLabel eventLabel = mapEvent.getEventLabel();
        eventLabel.setVisible(true);

        float width = eventLabel.getLabelSize().getHalfWidth() * getSizeFactor();
        float height = eventLabel.getLabelSize().getHalfHeight() * getSizeFactor();

        float offsetX = 0;
        float offsetY = 0;

        if (labelCenter.getX() == 0) {
            offsetX = width;
        } else if (labelCenter.getX() == viewSize.getWidth()) {
            offsetX = -width;
        } else if (labelCenter.getY() == 0) {
            offsetY = height + yearBarHeight;
        } else if (labelCenter.getY() == viewSize.getHeight()) {
            offsetY = -height;
        }

        float left = labelCenter.getX() + offsetX - width;
        float top = labelCenter.getY() + offsetY - height;
        float right = labelCenter.getX() + offsetX + width;
        float bottom = labelCenter.getY() + offsetY + height;

        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * Path.op stores the union in the first path, so for any location precision other than "1" box
     * and pointer form one outline; with "1" only the box is returned.
     */
    private Path getPath(MapEvent mapEvent, FloatPoint eventPoint, Rect labelRect, FloatPoint labelCenter) {
        Pair<Path, Path> labelRectAndPointerPath = getLabelRectWithPointer(labelCenter, labelRect, eventPoint);

        if (!mapEvent.getEvent().getsLocationPrecision().equals("1"))
            labelRectAndPointerPath.first.op(labelRectAndPointerPath.second, Path.Op.UNION);

        return labelRectAndPointerPath.first;
    }

    /**
     * The angle from the view center to the outside point is truncated to an int before
     * getPointOnRect turns it into an edge point; a fresh copy is returned.
     */
    public static FloatPoint getPointAtScreenEdge(FloatPoint pointOutside, ViewSize viewSize) {
        FloatPoint viewCenter = new FloatPoint(viewSize.getHalfWidth(), viewSize.getHalfHeight());
        double angle = GeometryFunctions.getAngle(viewCenter, pointOutside);

        FloatPoint intersectPoint = GeometryFunctions.getPointOnRect(viewSize, (int) angle);

        return new FloatPoint(intersectPoint.getX(), intersectPoint.getY());
    }

    /**
     * Builds a triangle with its tip at the line's end and its base around the line's start. The
     * base corners are the start offset by (-height, width) and (height, -width), each divided by
     * lineLen / 15. Example: length 150, width 90, height 120 give divisor 10, so corners at start
     * plus (-12, 9) and (12, -9).
     */
    public static Path getPointer(FloatLine line) {
        FloatPoint p1 = new FloatPoint();
        FloatPoint p2 = new FloatPoint();

        float lineLen = line.len();
        FloatPoint outerPoint = line.getStart();
        FloatPoint innerPoint = line.getEnd();

        float width = line.getWidth();
        float height = line.getHeight();
        float sixLen = lineLen / 15;

        p1.set(outerPoint.getX() - height / sixLen, outerPoint.getY() + width / sixLen);
        p2.set(outerPoint.getX() + height / sixLen, outerPoint.getY() - width / sixLen);

        Path path = new Path();
        path.moveTo(p1.getX(), p1.getY());
        path.lineTo(innerPoint.getX(), innerPoint.getY());
        path.lineTo(p2.getX(), p2.getY());
        path.close();

        return path;
    }

    private float getSizeFactor() {
        return mapOptions.getEventLabelTextSize().getSizeFactor();
    }

    /**
     * Zero for text-only labels; with an image it is half the height difference, so the text block
     * sits vertically centered. Example: image label height 120 and text height 80 give 20.
     */
    private float getTextMarginTop(EventLabel eventLabel) {
        float textMarginTop = 0;

        if (eventLabel.showWithImage()) {
            Size textSize = eventLabel.getLabelSizeTextOnly();
            textMarginTop = (eventLabel.getLabelSize().getHeight() - textSize.getHeight()) / 2f;
        }

        return textMarginTop;
    }

    /**
     * With an image, text centers between the image's right edge and the label's right edge: left
     * 100, padding 9, image 60 and right 300 give 234.5. Otherwise the relative label center is
     * added to the event point.
     */
    private float getTextPosX(FloatPoint eventPoint, FloatPoint labelCenter, boolean showWithImage, Rect labelRect, float padding, int imageSize) {
        return showWithImage ? (float) (labelRect.left + padding + imageSize + labelRect.right) / 2 : eventPoint.getX() + labelCenter.getX();
    }

    private boolean isOutOfDemoRange() {
        return VersionService.isDemoVersion() && !VersionService.isInDemoRange();
    }

    /**
     * Traces the rectangle from the lower left up and around, replacing each corner with a
     * quadratic curve whose control point is the corner itself and whose ends sit roundedSize
     * along each side.
     */
    private Path roundRect(Rect rect, float roundedSize) {
        Path roundPath = new Path();

        roundPath.moveTo(rect.left, rect.bottom - roundedSize);
        roundPath.lineTo(rect.left, rect.top + roundedSize);
        roundPath.quadTo(rect.left, rect.top, rect.left + roundedSize, rect.top);
        roundPath.lineTo(rect.right - roundedSize, rect.top);
        roundPath.quadTo(rect.right, rect.top, rect.right, rect.top + roundedSize);
        roundPath.lineTo(rect.right, rect.bottom - roundedSize);
        roundPath.quadTo(rect.right, rect.bottom, rect.right - roundedSize, rect.bottom);
        roundPath.lineTo(rect.left + roundedSize, rect.bottom);
        roundPath.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - roundedSize);
        roundPath.close();

        return roundPath;
    }

    /**
     * CENTER alignment means every x passed to drawText is the middle of the text.
     */
    private void setPaintProps(float eventMapTextSize) {
        paintLabel = new Paint();
        paintLabel.setAntiAlias(true);

        paintText = new Paint();
        paintText.setTextSize(eventMapTextSize);
        paintText.setColor(Color.BLACK);
        paintText.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Padding is truncated to whole pixels: a text size of 25 gives 7.5, kept as 7. The loop
     * remembers the last selected and last current event; both are drawn after the rest even if
     * their labels are not marked visible, and the current one is skipped when it is also the
     * selected one.
     */
    public void drawEvents(Canvas canvas, List<MapEvent> mapEvents) {
        float eventMapTextSize = defaultEventTextSize * getSizeFactor();
        paintText.setTextSize(eventMapTextSize);

        float padding = (int) (eventMapTextSize * 0.3f);
        // The height of a capital X serves as the line step between text lines.
        float textHeight = TextMeasureHelper.getTextBounds("X", paintText).height();

        int imageSize = (int) (defaultEventImageSize * getSizeFactor());

        MapEvent selectedEvent = null;
        MapEvent currentEvent = null;

        for (MapEvent mapEvent : mapEvents) {
            boolean isSelected = MapEventManager.isSelected(mapEvent);
            boolean isCurrent = MapEventManager.isCurrent(mapEvent);

            if (mapEvent.getEventLabel().isVisible() && !isSelected && !isCurrent)
                drawMapEvent(canvas, mapEvent, imageSize, padding, textHeight, colorMapEvent);

            if (isSelected) selectedEvent = mapEvent;
            if (isCurrent) currentEvent = mapEvent;
        }

        if (selectedEvent != null)
            drawMapEvent(canvas, selectedEvent, imageSize, padding, textHeight, colorSelectedMapEvent);

        // Reference comparison; when both are null the current-event branch is skipped by its null
        // check.
        boolean isSame = selectedEvent == currentEvent;

        if (!isSame && currentEvent != null) {
            if (!isOutofScreen(currentEvent)) {
                drawMapEvent(canvas, currentEvent, imageSize, padding, textHeight, colorCurrentMapEvent);
            } else {
                drawMapEventOutOfScreen(canvas, currentEvent, imageSize, padding, textHeight);
            }
        }
    }

    /**
     * Box and pointer come back separately so getPath can decide whether to merge them.
     */
    public Pair<Path, Path> getLabelRectWithPointer(FloatPoint labelCenter, Rect labelRect, FloatPoint eventPoint) {
        Path path = roundRect(labelRect, roundedSize / 2);
        Path pointer = getPointer(new FloatLine(labelCenter, eventPoint));

        return new Pair<>(path, pointer);
    }

    /**
     * Comparisons are strict, so a point exactly on a view edge counts as on screen.
     */
    public boolean isOutofScreen(MapEvent mapEvent) {
        FloatPoint point = WorldMapHelperNew.getScreenPos(mapEvent.getEvent().getPosition(), mapPosition, viewSize);

        return (point.getX() < 0 || point.getX() > viewSize.getWidth() || point.getY() < 0 || point.getY() > viewSize.getHeight());
    }
}
