/*
 * Turns each visible phase into a bar rectangle and a title, both in screen coordinates. Absolute
 * timeline x comes from TimelinePositionHelper, and the window start is subtracted. The row comes
 * from the phase's display row, offset below the year bar and by the vertical scroll position.
 * Bars and titles are drawn in separate passes that walk the phases in the same order: split
 * phases first, then the rest. drawPhases also returns a DisplayedObject per bar for hit testing.
 * Both Paint objects are reused across calls, so any shader, style or typeface set on them stays
 * until it is changed again.
 */
package ixmetec.chronicbrowser.timeline;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.PhasePrecision;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.Layouts;

/**
 * Draws phases as bars in their rows, below the year bar: from the x of the start date to the x
 * of the end date, in the phase colour. An end that is not exact fades out; the active phase gets
 * a frame. Titles are drawn on the bars, kept on screen while the bar is.
 */
public class PhaseDrawer {
    private final TimelinePositionHelper timelinePositionHelper;
    private final Layouts layouts;
    private final float yearBarHeight;
    /**
     * Shared by every bar, so its shader and style are reset inside drawPhase before and after
     * use.
     */
    private final Paint paint = new Paint();
    private final Paint textPaint = new Paint();

    public PhaseDrawer(TimelinePositionHelper timelinePositionHelper, Layouts layouts, Resources resources) {
        this.timelinePositionHelper = timelinePositionHelper;
        this.layouts = layouts;
        // Rows start below this height, read once from resources.
        this.yearBarHeight = resources.getDimension(R.dimen.year_bar_height);
        paint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
    }

    private float rowTop(Phase phase, float phaseHeight, float timelinePositionY) {
        // For example, a year bar of 40, a scroll offset of -10, display row 2 and a row height of
        // 30 give 40 - 10 + 60 = 90.
        return yearBarHeight + timelinePositionY + phase.getDisplayRow() * phaseHeight;
    }

    private static boolean isActive(Phase phase, DisplayedObject activeObject) {
        // Only an active object of type PHASE can match, and it is compared with the phase by wiki
        // id.
        return activeObject != null && activeObject.getHistoryEntityType() == HistoryEntityType.PHASE
                && activeObject.getsWikiID().equals(phase.getWikiId());
    }

    /**
     * Draws the split phases first, underneath, then the others, and returns them for hit testing.
     */
    public List<DisplayedObject> drawPhases(Canvas canvas, float palpha, FromToPixel fromtopixel, PhaseVisibleInfo phaseinfo,
                                            DisplayedObject activeObject, float timelinePositionY, float phaseHeight) {
        List<DisplayedObject> drawn = new ArrayList<>();
        // Split phases go first so that the normal phases painted later cover them. The returned
        // list keeps the same order.
        List<Phase> all = new ArrayList<>(phaseinfo.getSplittedPhases());
        all.addAll(phaseinfo.getPhases());
        for (Phase phase : all)
            drawn.add(drawPhase(canvas, phase, isActive(phase, activeObject), phaseHeight, fromtopixel, timelinePositionY, palpha));
        return drawn;
    }

    public void drawPhaseTitles(Canvas canvas, float palpha, FromToPixel fromtopixel, PhaseVisibleInfo phaseinfo,
                                DisplayedObject activeObject, float phaseHeight, float timelinePositionY) {
        List<Phase> all = new ArrayList<>(phaseinfo.getSplittedPhases());
        all.addAll(phaseinfo.getPhases());
        for (Phase phase : all)
            drawPhaseText(canvas, phase, isActive(phase, activeObject), phaseHeight, fromtopixel, timelinePositionY, palpha);
    }

    public DisplayedObject drawPhase(Canvas canvas, Phase phase, boolean active, float phaseHeight, FromToPixel fromtopixel, float timelinePositionY) {
        // Draws at full opacity.
        return drawPhase(canvas, phase, active, phaseHeight, fromtopixel, timelinePositionY, 1f);
    }

    private DisplayedObject drawPhase(Canvas canvas, Phase phase, boolean active, float phaseHeight, FromToPixel fromtopixel,
                                      float timelinePositionY, float palpha) {
        int from = fromtopixel.getFrom();
        int x1 = timelinePositionHelper.getX(phase.getDateFrom()) - from;
        // Keeps the bar at least 2 px wide, so a phase whose end maps to the same x as its start
        // (x1 = 100) still gets x2 = 102.
        int x2 = Math.max(timelinePositionHelper.getX(phase.getDateTo()) - from, x1 + 2);
        float top = rowTop(phase, phaseHeight, timelinePositionY);
        // The bar fills 85% of the row, leaving a gap to the next row.
        float bottom = top + phaseHeight * 0.85f;
        int color = phase.getColor();
        // Active bars are opaque and others slightly transparent, both scaled by palpha. A palpha
        // of 0.5 gives 127 or 100.
        int alpha = (int) ((active ? 255 : 200) * palpha);
        int solid = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        // Same RGB with zero alpha, so the gradients fade only the opacity and not the hue.
        int clear = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
        PhasePrecision precision = phase.getPhaseprecision();
        boolean fadeLeft = precision == PhasePrecision.LEFT_NOT_EXACT || precision == PhasePrecision.BOTH_NOT_EXACT;
        boolean fadeRight = precision == PhasePrecision.RIGHT_NOT_EXACT || precision == PhasePrecision.BOTH_NOT_EXACT;
        // Not exact ends fade over a fifth of the bar.
        float fade = (x2 - x1) / 5f;
        // For a bar 100 px wide the fade is 20 px. With both ends not exact, the solid part runs
        // from 20 to 80 and the gradients cover 0..20 and 80..100.
        float solidFrom = fadeLeft ? x1 + fade : x1;
        float solidTo = fadeRight ? x2 - fade : x2;
        paint.setStyle(Paint.Style.FILL);
        // Clears a gradient left on the shared paint by the previous bar; otherwise it would
        // override the solid colour.
        paint.setShader(null);
        paint.setColor(solid);
        canvas.drawRect(solidFrom, top, solidTo, bottom, paint);
        if (fadeLeft) {
            // Horizontal gradient from transparent at x1 to solid where the solid part begins.
            // CLAMP holds the end colours outside that span.
            paint.setShader(new LinearGradient(x1, 0, solidFrom, 0, clear, solid, Shader.TileMode.CLAMP));
            canvas.drawRect(x1, top, solidFrom, bottom, paint);
        }
        if (fadeRight) {
            paint.setShader(new LinearGradient(solidTo, 0, x2, 0, solid, clear, Shader.TileMode.CLAMP));
            canvas.drawRect(solidTo, top, x2, bottom, paint);
        }
        // Removed again so the frame and the next bar are drawn in plain colour.
        paint.setShader(null);
        if (active) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f);
            paint.setColor(Color.YELLOW);
            // The frame encloses the whole bar, faded ends included. The style is set back to FILL
            // afterwards, because the next bar relies on it.
            canvas.drawRoundRect(new RectF(x1, top, x2, bottom), 4f, 4f, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        // Hit box in screen coordinates, with top and bottom truncated to int.
        return new DisplayedObject(HistoryEntityType.PHASE, x1, (int) top, x2, (int) bottom, phase);
    }

    public void drawPhaseText(Canvas canvas, Phase phase, boolean active, float phaseHeight, FromToPixel fromtopixel, float timelinePositionY) {
        drawPhaseText(canvas, phase, active, phaseHeight, fromtopixel, timelinePositionY, 1f);
    }

    private void drawPhaseText(Canvas canvas, Phase phase, boolean active, float phaseHeight, FromToPixel fromtopixel,
                               float timelinePositionY, float palpha) {
        int from = fromtopixel.getFrom();
        int x1 = timelinePositionHelper.getX(phase.getDateFrom()) - from;
        // Unlike the bar, the title has no 2 px minimum, so x2 is the raw end.
        int x2 = timelinePositionHelper.getX(phase.getDateTo()) - from;
        float textSize = layouts.getPhaseTextSize();
        if (textSize <= 0)
            textSize = phaseHeight * 0.5f;
        textPaint.setTextSize(textSize);
        if (VersionService.isWWII())
            textPaint.setTypeface(layouts.getTfww2());
        float textWidth = textPaint.measureText(phase.getTitle());
        float margin = textSize / 3;
        // The title follows the left screen edge while the bar runs on past it.
        float x = Math.max(x1, 0) + margin;
        // If the title would run past the bar end, it is shifted left to end at x2 - margin, but
        // not before x1 + margin. With x1 = -50, x2 = 100, margin 5 and a width of 120, x goes
        // from 5 to max(-45, -25) = -25.
        if (x + textWidth > x2 - margin)
            x = Math.max(x1 + margin, x2 - margin - textWidth);
        float top = rowTop(phase, phaseHeight, timelinePositionY);
        // The active title is black and bold; the others are dark grey.
        textPaint.setColor(active ? Color.BLACK : Color.rgb(30, 30, 30));
        textPaint.setFakeBoldText(active);
        textPaint.setAlpha((int) (255 * palpha));
        // The baseline sits at the middle of the 85% bar, plus a third of the text size, which
        // roughly centres the glyphs vertically.
        canvas.drawText(phase.getTitle(), x, top + phaseHeight * 0.85f / 2 + textSize / 3, textPaint);
    }
}
