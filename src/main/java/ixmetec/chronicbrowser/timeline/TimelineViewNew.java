/*
 * Draws a vertically scrollable history timeline as a custom Android View: background, grid lines,
 * phases as rows of bars, events as thumbnail images, a year bar at the top, date labels for the
 * selected object and a watermark year. Each onDraw clears and refills displayObjects with what it
 * drew, and a later tap is hit-tested against that list in getActiveDisplayedObject. onTouchEvent
 * moves timelinePositionY for vertical drags, forwards horizontal drags and flings to the hosting
 * activity, and then feeds every event to the gesture and scale detectors. The Context must
 * implement both InteractActivityNew and QuickTextViewerInterface, because the main constructor
 * casts it to each. Event thumbnails come from the shared BitmapCacher, which BitmapLoader fills
 * before calling bitmapLoaded to request a redraw.
 */
package ixmetec.chronicbrowser.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.PhasePrecision;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoadedHandler;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoader;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.helpers.VisualDateRange;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.TimelineEntity;
import ixmetec.chronicbrowser.model.WikipediaEntity;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.options.TimelineOptions;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridCalculator;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridDrawer;
import ixmetec.chronicbrowser.timeline.timelinegrid.TimelineGridLine;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.ZoomHandler;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.Layouts;

/**
 * TimeLineView
 */
public class TimelineViewNew extends View implements GestureDetector.OnGestureListener, BitmapLoadedHandler {

	/**
	 * Draws the vertical grid from timelineGridLines, which the constructor computes once from the
	 * position helper.
	 */
	private TimelineGridDrawer timelineGridDrawer;

	Context context;

	private PhaseDrawer phaseDrawer;

	/**
	 * Maps a HistoryDate to an absolute pixel X and back; every screen X here is that value minus
	 * FromToPixel.getFrom() for the current date.
	 */
	TimelinePositionHelper timelinePositionHelper;
	
	private WatermarkYear watermarkYear;
	
	/**
	 * Hit-test list for taps; onDraw clears it at the start of every frame, so it only ever holds
	 * what the last frame drew.
	 */
	List<DisplayedObject> displayObjects;

	static AppProperties appprop = AppProperties.getInstance();
	
	private InteractActivityNew interactivity;

	private QuickTextViewerInterface quickTextViewerInterface;
	
	private Paint paint; // Style Options for Canvas

	/**
	 * Object picked by the last tap; drawEvents and drawSelectedObject draw it after everything
	 * else so it ends up on top.
	 */
	DisplayedObject activeObject = null;

	/**
	 * Selection from the previous tap; a second tap on an object with the same wiki id opens the
	 * text viewer instead of the quick viewer.
	 */
	DisplayedObject lastselectedObject = null;
	
	private float yearBarHeight;

	private float galleryHeight;

	ZoomHandler zoomhandler = ZoomHandler.getInstance();

	private DateFormatterService dateFormatterService;

	private GestureDetector gestureDetector;

	private ScaleGestureDetector scaleDetector;

	Layouts layouts;

	/**
	 * Raw screen coordinates of the last touch point; onDown sets them and every ACTION_MOVE
	 * overwrites them, so scrollByX/scrollByY are per-move deltas.
	 */
	float startX = 0;
	float startY = 0;
	/**
	 * Amount the step shrinks on each 30 ms tick of the scroll threads; it is also the value
	 * passed to bitmapLoader.loadBitmaps.
	 */
	public static final int SCROLLREDUCER = 3;

	/**
	 * Flag checked by timelinescrollup and timelinescrolldown before they start a scroll thread.
	 */
	boolean bscrollingupdown = false;

	
	float scrollByX = 0;
	float scrollByY = 0;

	/**
	 * Fling speed divided by 50, handed to the activity's scroll calls in onFling.
	 */
	float flingByY = 0;

	Bitmap bmna = null;

	ChronicaApplication chronicaApplication;

	/**
	 * Vertical offset added below the year bar when rows are placed; negative values move the
	 * content up. Drags clamp it to at most yearBarHeight / 10.
	 */
	private float timelinePositionY = 0;

	/**
	 * Shared by drawEvent and drawUnknownEvent, so colour, alpha and text settings left by one
	 * call carry over into the next.
	 */
	private Paint paint4event = new Paint();

	private Paint paintstatus = new Paint();

	/**
	 * Highest display row among phases that overlap the visible date range; onDraw recomputes it
	 * each frame and the scroll limits read it.
	 */
	private int maxbalken = 0;


	/**
	 * One instance shared with the year bar and the grid drawer, so the size set in onSizeChanged
	 * reaches all of them.
	 */
	private ViewSize viewSize;

	private TimelineYearBarNew timelineYearbar;

	/**
	 * Opacity in percent; onDraw turns it into the 0..1 multiplier palpha used for every alpha
	 * value.
	 */
	private int iPercentVisible = 100;

	OptionHandler optionHandler;

	private BitmapCacher bitmapCacher;

	private CACHECONTENT cacheType;

	private BitmapLoader bitmapLoader;

	private List<TimelineGridLine> timelineGridLines;

	/**
	 * Cleared at the end of every onDraw, so a true value lasts until the next frame at most.
	 */
	private boolean timescalapressed = false;

	/**
	 * Running pinch zoom product, kept in the range 1 to 9 by ScaleListener.
	 */
	private float mScaleFactor = 1.f;

	/**
	 * Only the View superclass is set up here; the drawing collaborators are created solely by the
	 * six-argument constructor.
	 */
	public TimelineViewNew(Context context) {
		super(context);
	}

	public TimelineViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Layout-inflation entry point: builds the dependencies from application singletons and the
	 * stored zoom markers, then delegates to the full constructor.
	 */
	public TimelineViewNew(Context context, AttributeSet attrs) {
		this(context,
				ChronicaApplication.getOptionHandler(),
				new TimelinePositionHelper(
						ZoomHandler.loadZoomMarkers(appprop),
						TimelineOptions.getTimelineDensity()),
				ChronicaApplication.getInstance().getVersionService(),
				ChronicaApplication.getInstance().getDateFormatterService(),
				attrs);
	}

	public TimelineViewNew(Context context, OptionHandler optionHandler,
						   TimelinePositionHelper timelinePositionHelper,
						   VersionService versionService,DateFormatterService dateFormatterService,
						   AttributeSet attrs) {
		// viewSize is created before the year bar and grid drawer so that both get the same
		// instance that onSizeChanged later updates.
		super(context,attrs);
		this.context = context;
		this.optionHandler = optionHandler;
		this.timelinePositionHelper = timelinePositionHelper;
		// Both casts throw ClassCastException if the Context does not implement these interfaces.
		interactivity = (InteractActivityNew) context;
		quickTextViewerInterface = (QuickTextViewerInterface) context;
		this.dateFormatterService = dateFormatterService;
		gestureDetector = new GestureDetector(this);
		scaleDetector = new ScaleGestureDetector(context,new ScaleListener());
		layouts = Layouts.getInstance();
		viewSize = new ViewSize(0, 0);
		timelineYearbar = new TimelineYearBarNew(timelinePositionHelper,dateFormatterService,getResources(),viewSize);
		chronicaApplication = ((ChronicaApplication) context.getApplicationContext());

		paintstatus.setAlpha(255);
		paintstatus.setAntiAlias(false);

		timelineGridDrawer = new TimelineGridDrawer(this.timelinePositionHelper,viewSize);
		timelineGridLines = new TimelineGridCalculator(timelinePositionHelper,appprop).generate();
		phaseDrawer = new PhaseDrawer(timelinePositionHelper,layouts,getResources());
		this.watermarkYear = new WatermarkYear(optionHandler,versionService,dateFormatterService);

		this.displayObjects = new ArrayList<>();
		this.paint = new Paint();
		yearBarHeight = getResources().getDimension(R.dimen.year_bar_height);
		galleryHeight = getResources().getDimension(R.dimen.gallery_view_height);
		// Starting offset of yearBarHeight / 10, the same value onTouchEvent uses as the upper
		// clamp.
		setTimelinePositionY(yearBarHeight /10);

		bitmapCacher = BitmapCacher.getInstance();
		this.cacheType = CACHECONTENT.TIMELINEEVENTS;
		// This view is the loader's BitmapLoadedHandler, so finished batches end up in
		// bitmapLoaded.
		bitmapLoader = new BitmapLoader(this,
				bitmapCacher, CACHECONTENT.TIMELINEEVENTS, true);
	}

	private void debugInfo(HistoryEntity entity) {
		Log.d("TimelineObject info : ", entity.toString());
	}

	/**
	 * Events are open here, showTextviwer by clicking on it inside of the TimelineEvent
	 */
	private void doubleClicked(DisplayedObject activeObject) {
		
			  HistoryState.setSelectedObject(activeObject.getTimelineEntity());
			  interactivity.showCurrentSelectedEntityInTextviewer();
		
	}

	/**
	 * Fills the whole canvas: grey in night reading mode, otherwise a pale green.
	 */
	private void drawBackground(Canvas canvas) {

		if (layouts.isBnightreadingmode())
			paint.setColor(Color.rgb(164,164,164));
		else
			paint.setColor(Color.rgb(231,252,237));
		canvas.drawPaint(paint);
	}
	/**
	 * Draws the events inside the visible range, the active event is drawn last
	 */

	private Event drawEvents(Canvas canvas, float palpha,
							 FromToPixel fromtopixel, boolean bdraweventtitle) {
		// Two passes: the first keeps the events whose box is on screen, the second draws them and
		// holds back the one matching the active object so it is drawn last, on top. Returns that
		// event, or null if none matched.
		Event eventtoactivate = null;
		if (bdraweventtitle) {
			List<Event> eventsintimeline = HistoryData.getEventsIntimeline();
			//Einstellbar gross die Events sind
			int ieventsize = (int) (getTimelinePhaseHeight() * 1.4F);
			int eventSizeSelected = (int) Layouts.getEventSizeSelected();
			// The placeholder bitmap is fetched once and then reused for every inactive event
			// whose thumbnail is not cached yet.
			if(notavailable == null)
				notavailable = ImageFetcher.getInstance().getBitmap("na", ieventsize, true, WebImageType.NORMAL);
			List<String> missingids;
			List<Event> activeEvents = new ArrayList<>();
			int xfrom = fromtopixel.getFrom();
			Iterator<Event> it = eventsintimeline.iterator();
			//checks area
			while (it.hasNext()) {
				Event event = it.next();
				FloatPoint eventLocation = getEventPos(fromtopixel, event, ieventsize);
				float locY = eventLocation.getY();
				// The selected-event size is used as the vertical margin, so an event stays in the
				// list while any part of its enlarged box could still show.
				if(isInscreen(fromtopixel, eventSizeSelected, xfrom, event, locY))
					activeEvents.add(event);
			}

			int displayrow = 0;
			String wikiid = "";
			// A new batch is requested only while the loader is idle, so batches never overlap;
			// the missing ids are assigned inside the condition.
			if (bitmapLoader.finished() && (missingids = getMissingCacheImageWikiIds(activeEvents)).size() > 0) {
				bitmapLoader.loadBitmaps(missingids, SCROLLREDUCER, ieventsize, WebImageType.SMALL);
			}
			it = activeEvents.iterator();
			while (it.hasNext()) {

				Event event = it.next();

				// Events whose display row is 0 or less are skipped and never become tappable.
				displayrow = event.getDisplayRow();
				wikiid = event.getWikiId();
				// Hier werden die Events im Timeline gezeichnet

				if (displayrow > 0)
					if (activeObject != null) {
						String sactiveWikiID = activeObject.getsWikiID();
						// Deferring the matching event keeps its bubble from being covered by
						// events drawn after it.
						if ((activeObject.getHistoryEntityType() == HistoryEntityType.EVENT)
								&& (sactiveWikiID.equals(wikiid))) {
							eventtoactivate = event;
						} else
							drawEvent(canvas, event, false, fromtopixel, palpha);
					} else {
						drawEvent(canvas, event, false, fromtopixel, palpha);
					}
			}
			//Event zeichnen nachdem alle untendrunter zuende sind
			if (eventtoactivate != null)
				drawEvent(canvas, eventtoactivate, true, fromtopixel, palpha);
		}
		return eventtoactivate;
	}

	private void drawSelectedObject(Canvas canvas, float palpha,FromToPixel fromtopixel) {
		// Redraws the selected phase on top of the others and adds a second DisplayedObject for
		// it; a selected event only gets its date label here, because drawEvents has already drawn
		// it.
		float phaseheight = getTimelinePhaseHeight();
		TimelineEntity tlEntity = null;
		if (activeObject != null)
			tlEntity = activeObject.getTimelineEntity();
		if (activeObject != null)
			if (activeObject.getHistoryEntityType() == HistoryEntityType.PHASE) {
				Phase phase = (Phase) tlEntity;
				DisplayedObject currentO = phaseDrawer.drawPhase(canvas,phase, true,phaseheight,fromtopixel,timelinePositionY);
				displayObjects.add(currentO);
				phaseDrawer.drawPhaseText(canvas,phase, true,phaseheight, fromtopixel,timelinePositionY);
				drawYearLabelsFromSelectedPhase(canvas, palpha, fromtopixel, phase);
			} else if (activeObject.getHistoryEntityType() == HistoryEntityType.EVENT) {
				drawYearLabelsFromSelectedEvent(canvas, palpha, fromtopixel,(Event) tlEntity);
			}
	}

	private void drawTextLabel(String text, float x, float y, Canvas canvas,
			int color, float palpha) {
		// Draws a rounded label centred on x: a black box 1.3 times as wide as the text, a 1 px
		// inset fill in the given colour, then black centred text.
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(Color.rgb(0, 0, 0)); // black

		int alpha = (int) (240 * palpha);

		paint2.setAlpha(alpha);

		float iyearbarhalf = yearBarHeight / 2;
		paint2.setTextSize(Layouts.getfJahresZahlTextGroesse());
		int textwidth = (int) paint2.measureText(text);
		int ibwidth = textwidth / 2;

		float factor = 1.3F;

		float ibwidthplus = ibwidth * factor;

		// Keeps the box on screen: with text 40 px wide the half-width is 20 × 1.3 = 26, so x = 10
		// is moved to 26 and the box spans 0 to 52.
		if (x - ibwidthplus < 0) {
			x = ibwidthplus;
		}
		float xb2 = viewSize.getWidth();
		if (x + ibwidthplus > xb2) {
			x = xb2 - ibwidthplus;
		}

		// Drawing the black box first and the colour fill 1 px smaller on top of it leaves a 1 px
		// black outline.
		canvas.drawRoundRect(new RectF(x - ibwidthplus, y - iyearbarhalf, x
				+ ibwidthplus, y + iyearbarhalf), 10, 10, paint2);

		paint2.setColor(color);
		paint2.setAlpha(alpha);
		// and now a floodfill
		canvas.drawRoundRect(new RectF(x - ibwidthplus + 1, y - iyearbarhalf
				+ 1, x + ibwidthplus - 1, y + iyearbarhalf - 1), 10, 10, paint2);
		paint2.setColor(Color.rgb(0, 0, 0)); // black
		paint2.setTextAlign(Paint.Align.CENTER);
		alpha = (int) (220 * palpha);
		paint2.setAlpha(alpha);
		paint2.setTextSize(Layouts.getfJahresZahlTextGroesse());
		canvas.drawText(text, x, y + 2, paint2);

	}

	private void drawUnknownEvent(Canvas canvas, float palpha, int iwidth,float x, float y) {
		// Rahmen fuer Nicht zum anschauen geeignete Events malen
		int iwidth2 = iwidth / 2;
		int iwidth3 = iwidth2;
		RectF rectf = new RectF(x - iwidth2, y - iwidth3, x + iwidth2, y + iwidth2);

		paint4event.setColor(Color.GRAY);
		paint4event.setAlpha((int) (170 * palpha));

		canvas.drawRoundRect(rectf, (float)iwidth * 0.10F, (float)iwidth * 0.10F, paint4event);

		paint4event.setColor(Color.WHITE);
		paint4event.setTextSize(2 * (iwidth / 3));
		paint4event.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("?", x, y + (iwidth / 4), paint4event);
	}

	private void drawYearBar(Canvas canvas, float palpha) {
		// Dimensions are pushed to the year bar on every frame, so it follows size and margin
		// changes from layouts.
		timelineYearbar.setDimension(viewSize.getWidth(), yearBarHeight,layouts.getTimelineYearRange(),layouts.getYearMargins());
		timelineYearbar.draw(palpha, canvas);
	}

	/**
	 * Draw Year text on Yearbar for the selected Event
	 */
	private void drawYearLabelsFromSelectedEvent(Canvas canvas, float palpha,
			FromToPixel fromtopixel, Event event) {

		if (event != null) {
			float iyearbarhalf = yearBarHeight / 2;
			int tage = event.getEventDate().getDayId();
			// Screen X of the event date: its absolute pixel position minus the left edge of the
			// visible range.
			int jahresposx = timelinePositionHelper.getX(event.getEventDate())-fromtopixel.getFrom();
			boolean bunscharf = false;
			// Any precision value other than 2 sets the flag passed to drawYearLabel.
			if(event.getPrecision() != 2)
				bunscharf = true;
			SmallDateBoxService.drawYearLabel(event.getEventDate(),dateFormatterService,jahresposx,iyearbarhalf,canvas,Layouts.getYearLabelColor(),bunscharf,yearBarHeight / 2,getWidth(),palpha);
		}
	}

	private void drawYearLabelsFromSelectedPhase(Canvas canvas, float palpha,
			FromToPixel fromtopixel, Phase phase) {

		if (phase != null) {
			HistoryDate bisdate = phase.getDateTo();
			HistoryDate vondate = phase.getDateFrom();

			int bisjahresposx = timelinePositionHelper.getX(bisdate) - fromtopixel.getFrom();
			int vonjahresposx = timelinePositionHelper.getX(vondate) - fromtopixel.getFrom();

			// Both labels normally sit 10 px above the top of the phase bar.
			int iyposupper = activeObject.getY1() - 10;
			int iyposlower = iyposupper;

			int ivonmargin = labelMarginOnPhase();
			// When the two date positions are closer than two centimetres, the end label moves to
			// the bar's bottom edge; at 60 px per cm the margin is 120, so a span of 80 px moves
			// it.
			if ((bisjahresposx - vonjahresposx) < ivonmargin) {
				iyposlower = activeObject.getY2();
			}
			// Left flag is true unless the precision is BOTH_NOT_EXACT or LEFT_NOT_EXACT; the
			// right flag is false for BOTH_NOT_EXACT or RIGHT_NOT_EXACT and true otherwise.
			boolean bunscharfleft = true;
			if ((phase.getPhaseprecision() == PhasePrecision.BOTH_NOT_EXACT)
					|| (phase.getPhaseprecision() == PhasePrecision.LEFT_NOT_EXACT)) {
				bunscharfleft = false;
			}
			boolean bunscharfright = false;
			if ((phase.getPhaseprecision() == PhasePrecision.BOTH_NOT_EXACT)
					|| (phase.getPhaseprecision() == PhasePrecision.RIGHT_NOT_EXACT)) {
				bunscharfright = false;
			} else {
				bunscharfright = true;
			}
			int linecolor = Color.rgb(238,221,130);
			SmallDateBoxService.drawYearLabel(vondate,dateFormatterService,vonjahresposx,iyposupper,canvas,linecolor,bunscharfleft,yearBarHeight / 2,getWidth(),palpha);
			// End date gets a normal label only for a finite year before REAL_WORLD_CURRENT_YEAR;
			// otherwise a "?" box is drawn at the same spot.
			if((bisdate.getYear()!= HistoryDate.INFINITE_YEAR)&&(bisdate.getYear()<HistoryDate.REAL_WORLD_CURRENT_YEAR))
				SmallDateBoxService.drawYearLabel(bisdate,dateFormatterService,bisjahresposx,iyposlower,canvas,linecolor,bunscharfright,yearBarHeight / 2,getWidth(),palpha);
			else
				drawTextLabel("?", bisjahresposx, iyposlower, canvas, linecolor, palpha);
		}
	}

	private Bitmap getBitMapResource(String imagename, Resources r,
			float resizefact) {
		// Looks up a drawable by name in this package and scales it to a square of the button size
		// times resizefact.
		int imageid = getResources().getIdentifier(imagename, "drawable",context.getPackageName());

		Bitmap bx = Bitmap.createBitmap(BitmapFactory.decodeResource(r, imageid));

		int drawsize = (int) (layouts.getTimeLineButtonsSizeinPixel() * resizefact);

		Bitmap bitmap = Bitmap.createScaledBitmap(bx, drawsize, drawsize, true);

		return bitmap;
	}

	/**
	 * Events report the group of the phase they name, giving null when that name is null or
	 * unknown to HistoryData; any other entity returns its own group name.
	 */
	public static String getCorrectHistoryGroup(DisplayedObject dthis) {
		String sphase = "";

		HistoryEntity obj = dthis.getTimelineEntity();

		if (obj instanceof Event) {
			Event myevent = (Event) obj;
			sphase = myevent.getPhase();
			if (sphase == null)
				return null;
		}	
		else
			return obj.getGroupName();
		Phase phase2 = HistoryData.getPhase(sphase);
		if (phase2 == null)
			return null;
		else
			return phase2.getGroupName();
	}

	// *********************** Additional Private Routines ***********

	private Event getEvent(String sWikiID) {
		// Linear scan without an early exit, so when several events share the wiki id the last one
		// is returned; null if none matches.
		Event rueckevent = null;
		List<Event> events = HistoryData.getEvents();
		for (int iEvent = 0; iEvent < events.size(); iEvent++) {
			Event evente = events.get(iEvent);
			if (evente.getWikiId().equals(sWikiID)) {
				rueckevent = events.get(iEvent);
			}
		}
		return rueckevent;
	}

	/**
	 * Non-clickable events are labelled "?" instead of their title.
	 */
	private String getEventLabelText(Event e) {
		String title = e.getTitle();
		if(!e.isClickable()){
			title = "?";
		}
		return title;
	}

	private FloatPoint getEventPos(FromToPixel fromtopixel, Event event,
			float imageSize) {
		int displayrow = event.getDisplayRow();
		int from = fromtopixel.getFrom();
		int xi = timelinePositionHelper.getX(event.getEventDate()) - from;
		// Screen position of an event's image: row bottom minus half the image. Year bar 60,
		// offset 6, row height 40, row 2 and image 56 give 60 + 6 + 120 − 28 = 158.
		float posY = yearBarHeight + timelinePositionY + (getTimelinePhaseHeight() * (displayrow +1))- (imageSize / 2F);
		return new FloatPoint(xi,posY);
	}

	private String getImageWikiName(Event event, boolean bclickable) {
		// Non-clickable events always resolve to the fixed name, so they share one cache key.
		String wikiidtoshow = "unknown.pna";
		if(bclickable){
			wikiidtoshow = event.getWikiId();
		}
		return wikiidtoshow;
	}

	/**
	 * Collects the wiki ids of the given events that the TIMELINEEVENTS cache does not hold yet,
	 * in list order.
	 */
	private List<String> getMissingCacheImageWikiIds(List<Event> subList) {
		List<String> missinglist = new ArrayList<>();
		Iterator<Event> it = subList.iterator();
		while (it.hasNext()) {
			Event e = it.next();
			if(!bitmapCacher.contains(cacheType,e.getWikiId()))
			missinglist.add(e.getWikiId());
		}
		return missinglist;
	}

	private Phase getPhase(String wikiID) {
		Phase returnPhase = null;
		// Same last-match-wins linear scan as getEvent, over HistoryData's phases.
		for (int iPhases = 0; iPhases < HistoryData.getPhaseSize(); iPhases++) {
			if (HistoryData.getPhase(iPhases).getWikiId().equals(wikiID)) {
				returnPhase = HistoryData.getPhases().get(iPhases);
			}
		}
		return returnPhase;
	}

	private float getTimelinePhaseHeight() {
		// Scales the layout row height by the phase-size option: 0 → 0.6, 1 → 0.8, 2 → 1.0, 3 →
		// 1.2, 4 → 1.5, and any other value falls back to the unscaled height. A 50 px base at
		// option 0 gives 30 px.
		float phaseheight = layouts.getPhaseHeight();
		optionHandler.getTimelineOptions();
		int isize = TimelineOptions.getPhaseSize();
		switch (isize) {
			case 0 :
			return phaseheight * 0.6F; // Minimize
			case 1 :
				return phaseheight * 0.8F; // Small
			case 2 :
				return phaseheight; // normal
			case 3 :
				return phaseheight * 1.2F; // Larger
			case 4 :
				return phaseheight * 1.5F; // 1.5 larger
			default :
				optionHandler.getTimelineOptions();
				TimelineOptions.getPhaseSize();
				return layouts.getPhaseHeight();
		}
	}

	private TimelinePositionHelper getTimelinePositionHelper() {
		return timelinePositionHelper;
	}

	/**
	 * Handle Year Bar Press, for jumping to new times by pressing in the top of the screen
	 */
	private boolean handleYearBarPressed(int x, int y) {
		// On a year-bar tap, adds the visible range's left edge to the tap X to get an absolute
		// pixel, turns it into a date and asks the activity to jump there.
		boolean pressed = false;

		FromToPixel fromtopixel = timelinePositionHelper.getScreenBounds(HistoryState.getDate(), viewSize.getWidth());
		if(isYearBarPressed(y)){
			int xint = (int) (x + fromtopixel.getFrom());
			HistoryDate dateselected = timelinePositionHelper.getHistoryDate(xint);
			interactivity.setTimelineDate(dateselected);
			pressed = true;
		}
		return pressed;
	}

	private boolean handleYearBarTouched(int x, int y) {
		boolean touched = false;

		// Same mapping as handleYearBarPressed, but on touch-down it only marks the date in the
		// year bar and does not move the timeline.
		FromToPixel fromtopixel = timelinePositionHelper.getScreenBounds(HistoryState.getDate(), viewSize.getWidth());
		if(isYearBarPressed(y)){
			int xint = (int) (x + fromtopixel.getFrom());
			HistoryDate dateselected = timelinePositionHelper.getHistoryDate(xint);
			timelineYearbar.setDateSelected(dateselected);
			touched = true;
		}
		return touched;
	}
	/**
	 * Hide Quicktextviewer when touching
	 */
	private void hideQuickTextViewer() {
		quickTextViewerInterface.hideQuickTextViewer();
	}

	private boolean isInscreen(FromToPixel fromtopixel, int eventSizeSelected,
			int xfrom, Event event, float locY) {
		// Horizontal test: the pixel span of the event's EVENTNORMAL max date range must overlap
		// the screen range. Vertical test: the image centre must lie within eventSizeSelected of
		// the view's top and bottom edges.
		fromtopixel.getTo();

		VisualDateRangeType type = VisualDateRangeType.EVENTNORMAL;
		VisualDateRange vdr = event.getTimelineLayout().get(type);
		HistoryDateRange maxdate = vdr.getMaxDateRange();

		boolean binscreen = timelinePositionHelper.getPixelRange(maxdate).overlaps(fromtopixel);
		boolean binscreeny = true;
		if(locY + eventSizeSelected <0)
			binscreeny = false;
		if(locY - eventSizeSelected>viewSize.getHeight())
			binscreeny = false;
		return binscreen && binscreeny;
	}

	/**
	 * Check if a press is inside of the Yearbar area
	 */
	private boolean isYearBarPressed(int y) {
		// Counts the top 110% of the year bar as a press; a 60 px bar accepts y up to 66.
		return y<= yearBarHeight+yearBarHeight*0.1;
	}

	private int labelMarginOnPhase() {
		// Two centimetres in pixels, read from the Layouts pixels-per-cm value.
		int ilabelmargin_onphase = Layouts.getPixelPerCm();
		ilabelmargin_onphase = ilabelmargin_onphase * 2;
		return ilabelmargin_onphase;
	}

	private boolean lastAndActiveNotNull() {
		return lastselectedObject != null && activeObject != null;

	}

	private void loadingText(Canvas canvas) {
		paintstatus.setColor(Color.RED);
		paintstatus.setAlpha(100);
		paintstatus.setTextAlign(Paint.Align.CENTER);
		paintstatus.setTextSize(WorldMapHelperNew.getiPixelperCm() * 1);
		// Red translucent "Loading" text, one centimetre high, centred horizontally and raised by
		// the gallery height above the middle.
		canvas.drawText("Loading", viewSize.getHalfWidth(), viewSize.getHalfHeight()-galleryHeight, paintstatus);
	}

	private PhaseVisibleInfo phaseVisibleOnScreen(List<Phase> phases,FromToPixel fromtopixel) {
		// A phase counts as visible if any of its visual date ranges overlaps the screen
		// horizontally. maxPhasesInDaterange tracks the highest row among those phases even when
		// the row is scrolled off vertically, so the scroll limits cover every row. Only rows
		// inside the view height are added, into the split or the normal list.
		PhaseVisibleInfo phaseinfo = new PhaseVisibleInfo();
		phaseinfo.setMaxPhasesInDaterange(0);
		float phaseposy = yearBarHeight + timelinePositionY;
		float phaseheight = getTimelinePhaseHeight();
		for (Phase phase : phases) {
			boolean bvisible = false;
			// Row top is row × row height below the year bar plus the offset; row 3 at 40 px with
			// base 66 spans 186 to 226.
			float py1 = phase.getDisplayRow() * phaseheight + phaseposy;
			float py2 = py1 + phaseheight;
			int iy1 = (int)py1;
			int iy2 = (int)py2;
			List<VisualDateRange> vdrs = phase.getTimelineLayout().getVisualDateRangesAsList();
			for (VisualDateRange vdr : vdrs) {

				if(phaseVisibleOnScreen(vdr, phase, fromtopixel)) {
					if (phaseinfo.getMaxPhasesInDaterange() < phase.getDisplayRow()) {
						phaseinfo.setMaxPhasesInDaterange(phase.getDisplayRow());
					}
					bvisible = true;
				}
			}
			if (bvisible) {
				boolean phasetoshow = true;
				if (iy2 < 0 || iy1 > viewSize.getHeight()) {
					phasetoshow = false;
				}
				if(phasetoshow) {
					if (phase.getTimelineLayout().isSplitted())
						phaseinfo.addSplittedPhase(phase);
					else
						phaseinfo.addPhase(phase);
				}
			}
		}
		return phaseinfo;

	}

	private boolean phaseVisibleOnScreen(VisualDateRange vdr, Phase phase, FromToPixel fromtopixel) {

		// Widens the tested span to the earlier of the two start dates and the later of the two
		// end dates before converting them to pixels.
		HistoryDateRange maxdate = vdr.getMaxDateRange();
		HistoryDate phasedate1 = phase.getDateFrom();
		HistoryDate maxdate1 = maxdate.getDateFrom();
		if (phasedate1.isLessThen(maxdate1))
			phasedate1 = phase.getDateFrom();
		else
			phasedate1 = maxdate1;
		int x1 = timelinePositionHelper.getX(phasedate1);
		HistoryDate phasedate2 = phase.getDateTo();

		HistoryDate maxdate2 = maxdate.getDateTo();
		if (phasedate2.isGreaterThen(maxdate2))
			phasedate2 = phase.getDateTo();
		else
			phasedate2 = maxdate2;
		int x2 = timelinePositionHelper.getX(phasedate2);

		int from = fromtopixel.getFrom();
		int to = fromtopixel.getTo();
		// Visible when the start lies on screen, the end lies on screen, or the span covers the
		// whole screen; with from 1000 and to 2000, a span from 500 to 2500 passes through the
		// third case.
		if(x1 >= from && x1< to)
			return true;
		else if(x2>from && x2<= to)
			return true;
		else if(x1<=from && x2>=to)
			return true;
		else
			return false;
	}

	/**
	 * Send Up/Down Fling information to galleryview
	 */
	private void sendGalleryOnFlingRequest(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {

		List<Object> oneventlist = new ArrayList<>();

		oneventlist.add(e1);

		oneventlist.add(e2);

		oneventlist.add(velocityX);

		oneventlist.add(velocityY);

		// The activity receives the raw fling so the gallery can react to it.
		interactivity.galleryOnFling(e1, e2, velocityX, velocityY);

	}
	private void setPaintStyle() {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// The WWII variant switches all shape and text drawing through paint to its own typeface.
		if (VersionService.isWWII()) {
			paint.setTypeface(layouts.getTfww2());
		}
	}


	private void setTextScalePhase(String sTextSizeTimeline) {
		// Text-size option to phase text scale: "0" → 0.28, "2" → 0.45, and "1", an empty string
		// or any other value → 0.33.
		if (sTextSizeTimeline.equals("")) {
			layouts.setTextScalePhase(0.33F);
		} else if (sTextSizeTimeline.equals("0")) {
			layouts.setTextScalePhase(0.28F);

		} else if (sTextSizeTimeline.equals("1")) {
			layouts.setTextScalePhase(0.33F);
		} else if (sTextSizeTimeline.equals("2")) {
			layouts.setTextScalePhase(0.45F);
		} else {

			layouts.setTextScalePhase(0.33F);
		}
	}

	private void showDebugInfo(Canvas canvas) {
		if (activeObject != null) {
			String sWikiID = activeObject.getsWikiID();
			if (activeObject.getHistoryEntityType() == HistoryEntityType.EVENT) {
				Event event = this.getEvent(sWikiID);
				if (event != null) {
					String phase = event.getPhase();
					Paint paint = new Paint();
					paint.setTextSize(10);
					canvas.drawText("Phase : " + phase, 10, 100, paint);
				}
			} else if (activeObject.getHistoryEntityType() == HistoryEntityType.PHASE) {
				// Draws the group of the active phase at a fixed position for debugging.
				Phase phase = this.getPhase(sWikiID);
				String timelineGroup = phase.getGroupName();
				Paint paint = new Paint();
				paint.setTextSize(10);
				canvas.drawText("TimelineGroup : " + timelineGroup, 10, 100,paint);
			}
		}
	}

	/**
	 * Show QuickTextViewer for History Object event
	 */
	private void showQuickViewer(HistoryEntity event, MotionEvent ev) {
		// Only when the quick-text option is on; with an online source the entity is wrapped as a
		// WikipediaEntity first.
		if(OptionHandler.isShowQuicktext()) {
			if(appprop.getSourceType() == SourceType.ONLINE)
				quickTextViewerInterface.showWikiQuickText(WikipediaEntity.from(event), ev);
			else
				quickTextViewerInterface.showWikiQuickText(event, ev);
		}
	}


	private boolean timelineTopReached()
	{
		// True once the offset has moved below the year bar height; downward drags are ignored
		// from then on.
		return timelinePositionY > yearBarHeight;
	}

	/**
	 * Placeholder thumbnail loaded lazily by drawEvents and drawn for inactive events whose own
	 * image is not cached.
	 */
	private Bitmap notavailable = null;


	@Override
	public void bitmapLoaded() {
		// BitmapLoader callback; the redraw picks the newly cached thumbnails up from
		// BitmapCacher.
		invalidate();
	}

	/**
	 * Active clickable events get a larger image from ImageFetcher plus a yellow title bubble.
	 * Inactive events read only the cache, falling back to the placeholder. Non-clickable events
	 * get the grey "?" square.
	 */
	public void drawEvent(Canvas canvas, Event event, boolean bactive, FromToPixel fromtopixel, float palpha) {

		ImageFetcher imageFetcher = ImageFetcher.getInstance();
		BitmapCacher cacher = BitmapCacher.getInstance();
		boolean bclickable = event.isClickable();
		int ieventsize = (int) (getTimelinePhaseHeight()
				* 1.4F);
		int eventsizeactive = (int) Layouts.getEventSizeSelected();

		FloatPoint point2d = getEventPos(fromtopixel, event, ieventsize);
		float x1 = point2d.getX();
		float y1 = point2d.getY();

		int usealpha = 0;

		String wikiidtoshow = getImageWikiName(event, bclickable);

		Bitmap bitmap = null;
		paint4event.setColor(Color.rgb(110, 44, 70));
		usealpha = (int) (220 * palpha);
		paint4event.setAlpha(usealpha);
		paint4event.setAntiAlias(true);
		paint4event.setStyle(Paint.Style.FILL_AND_STROKE);

		if (bactive) {
			if (event.isClickable()) {
				String s = getEventLabelText(event);
				bitmap = imageFetcher.getBitmap(wikiidtoshow, eventsizeactive, true, WebImageType.NORMAL);
				boolean bitmaphere = (bitmap != null);
				float irectsize = eventsizeactive / 2;
				float x2 = x1 - irectsize;
				float y2 = y1 - irectsize;

				paint4event.setColor(Color.YELLOW);
				int intbubblewidth = (int) (layouts.getPhaseTextSize() + 1);
				paint4event.setTextSize(intbubblewidth);
				paint4event.setTextAlign(Paint.Align.CENTER);
				paint4event.setStyle(Paint.Style.FILL_AND_STROKE);
				float textlen = paint4event.measureText(s);
				paint4event.setStyle(Paint.Style.FILL_AND_STROKE);

				if (VersionService.isWWII())
					paint4event.setTypeface(Typeface.create(layouts.getTfww2(),
							Typeface.BOLD));

				RectF rectangle;

				// Events in the lower half of the view show their bubble above the image, the
				// others below it, so the bubble stays on screen.
				if ((viewSize.getHeight() / 2) < y1) {
					rectangle = new RectF((int) (x1 - textlen / 2) - 10,
							y2 - 40, (int) (x1 + textlen / 2) + 10, y2 - 3);
					paint4event.setAlpha((int) (220 * palpha));
					canvas.drawRoundRect(rectangle, 10, 10,
							paint4event);
					paint4event.setColor(Color.BLACK); // black
					canvas.drawText(s, x1, y2 - 20 + intbubblewidth / 2 - 3,
							paint4event);
				} else {
					rectangle = new RectF((int) (x1 - textlen / 2) - 10,
							y1 + irectsize + 3, (int) (x1 + textlen / 2) + 10,
							y1 + irectsize + 40);
					paint4event.setAlpha((int) (220 * palpha));
					canvas.drawRoundRect(rectangle, 10, 10,
							paint4event);
					paint4event.setColor(Color.BLACK); // black
					canvas.drawText(s, x1, y1 + irectsize + 20 + intbubblewidth
							/ 2 - 1, paint4event);
				}

				if (bitmaphere) {
					if (bactive)
						paint4event.setAlpha((int) (255 * palpha));
					else
						paint4event.setAlpha((int) (220 * palpha));
					canvas.drawBitmap(bitmap, x2, y2, paint4event);
				}
			} else {
				drawUnknownEvent(canvas, palpha, eventsizeactive, x1, y1);
			}

			// Events are registered by their centre only, with −1 as the second corner, because
			// hit-testing for events uses X1/Y1 alone.
			DisplayedObject newobject = new DisplayedObject(HistoryEntityType.EVENT,(int) x1, (int) y1, -1, -1, event);
			displayObjects.add(newobject);

		} else { // Hier Events, die angezeigt werden, aber nicht aktiv sind
			if (event.isClickable()) {

				float irectsize = ieventsize / 2;
				float x2 = x1 - irectsize;
				float y2 = y1 - irectsize;

				bitmap = null;
				// Inactive events never start a download here; missing thumbnails are requested in
				// bulk by drawEvents.
				if (cacher.contains(cacheType,wikiidtoshow)) {
					bitmap = cacher.getBitmap(cacheType, wikiidtoshow);
				} else {
					bitmap = notavailable;
				}
				DisplayedObject newobject = null;
				boolean bwikiidtoshow = (bitmap != null);

				if (bwikiidtoshow) {
					if (bactive)
						paint4event.setAlpha((int) (255 * palpha));
					else
						paint4event.setAlpha((int) (220 * palpha));
					canvas.drawBitmap(bitmap, x2, y2, paint4event);
					newobject = new DisplayedObject(HistoryEntityType.EVENT,(int) x1, (int) y1, -1, -1, event);
				}

				// An inactive clickable event is registered only when a bitmap was drawn, so
				// without one it cannot be tapped.
				if (newobject != null) {
					displayObjects.add(newobject);
				}

			} else {
				drawUnknownEvent(canvas, palpha, ieventsize, x1, y1);

				DisplayedObject newobject = new DisplayedObject(HistoryEntityType.EVENT,(int) x1, (int) y1, -1, -1, event);

				displayObjects.add(newobject);
			}

		}

	}

	//Focusing the wished eintity by scrolling through

	public void focusRow(TimelineEntity le) {
		// Centres the entity's row vertically. With 40 px rows on an 800 px view, 20 rows fit and
		// the middle is 10; row 25 gives an offset of −(15 × 40) = −600, and any row at or above
		// the middle resets the offset to 0.
		float height = getTimelinePhaseHeight();
		float screenheight = viewSize.getHeight();
		float maximumrows = screenheight / height;
		float thisrow = le.getDisplayRow();
		float middle = maximumrows / 2;
		middle = thisrow - middle;
		if (middle > 0) {
			float scrollpos = -(middle * height);
			setTimelinePositionY(scrollpos);
		} else {
			setTimelinePositionY(0F);
		}
	}

	public DisplayedObject getActiveDisplayedObject(int x, int y) {
		// Events are tested before phases. The tolerance is half of 1.4 × the layout row height,
		// so 28 px for 40 px rows, and the object closest in both axes wins, a later tie replacing
		// an earlier one. Once the loop meets the previously selected event, maxpixelrand is
		// doubled and stays doubled for the rest of the loop.
		activeObject = null;

		float phasetext = layouts.getPhaseHeight();
		phasetext = phasetext * 1.4F;
		float maxpixelrand = phasetext / 2;
		int tmpdistanceX = 999;
		int tmpdistanceY = 999;
		for (DisplayedObject d: this.displayObjects) {

			if (d.getHistoryEntityType() == HistoryEntityType.EVENT) {
				if ((lastselectedObject != null)
						&& (d.getsWikiID().equals(lastselectedObject.getsWikiID()))) {
					maxpixelrand = maxpixelrand * 2;
				}
				if ((x + maxpixelrand) > d.getX1() && (x - maxpixelrand) < d.getX1()) {
					if ((y + maxpixelrand) > d.getY1() && (y - maxpixelrand) < d.getY1())
						if ((Math.abs(d.getX1() - x) <= tmpdistanceX)
						&& (Math.abs(d.getY1() - y) <= tmpdistanceY)
						) {
							activeObject = d;
							tmpdistanceX = Math.abs(d.getX1() - x);
							tmpdistanceY = Math.abs(d.getY1() - y);
						}
				}
			}
		}
		// no event hit: look for a phase containing the point
		if (activeObject == null) {
			// Phases are matched by strict containment in their rectangle; a non-split phase
			// replaces any earlier match, while a split phase is taken only if nothing matched
			// yet.
			for(DisplayedObject d: this.displayObjects) {
				if (d.getHistoryEntityType() == HistoryEntityType.PHASE)
					if ((x > d.getX1()) && (y > d.getY1())
							&& (x < d.getX2()) && (y < d.getY2())) {
						// Falls dies noch kein aktives Element ist oder
						// dies splitted ist muss es ersetzen
						TimelineEntity element = d.getTimelineEntity();
						boolean bsplitted = (element.getTimelineLayout().isSplitted());
						if ((activeObject == null) && (bsplitted)) {
							activeObject = d;
						} else if (!bsplitted) {
							activeObject = d;
						}
					}
			}
		}
		return activeObject;
	}

	public int getMaxbalken() {
		return maxbalken;
	}

	public float getTimelinePositionY() {
		return timelinePositionY;
	}

	/**
	 * Transparency for Timeline
	 */
	public int getiAlpha() {
		return this.iPercentVisible;
	}

	public void invalidateTimeline(Handler UpdateTimeline) {
	 	// Sends an empty Message to the given Handler; the scroll threads call this after every
	 	// step instead of redrawing directly.
	 	Message msg = new Message();
	 	UpdateTimeline.sendMessage(msg);
	}

	public boolean isBscrollingupdown() {
		return bscrollingupdown;
	}

	public boolean isTimescalapressed() {
		return timescalapressed ;
	}

	//GestureDetector:
	@Override
	public boolean onDown(MotionEvent e) {
		// Raw coordinates become the baseline for the move deltas; a touch on the year bar only
		// marks a date and is consumed without telling the activity.
		startX = e.getRawX();
		startY = e.getRawY();
		if(this.handleYearBarTouched((int) e.getX(),(int) e.getY()))
			return true;
		interactivity.timelineTouchDown();

		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The red fill is painted over at once by drawBackground.
		this.paint.setColor(Color.RED);
		canvas.drawPaint(this.paint);

		float palpha = (float)iPercentVisible / 100F;

		// Clearing here keeps the hit list in step with the frame being drawn.
		displayObjects.clear();
		setPaintStyle();
		drawBackground(canvas);
		// Visible pixel range centred on the current history date; everything below uses it to
		// turn absolute X into screen X.
		FromToPixel fromtopixel = timelinePositionHelper.getScreenBounds(HistoryState.getDate(),viewSize.getWidth());
		maxbalken = 0;
		timelineGridDrawer.drawBackGroundLines(canvas, fromtopixel,timelineGridLines);
		List<Phase> phaseList = HistoryData.getPhases();
		PhaseVisibleInfo phaseinfo = phaseVisibleOnScreen(phaseList, fromtopixel);
	
		// Later draw calls paint over earlier ones: grid, phases, titles, events, year bar,
		// selected object, watermark, loading text.
		setMaxbalken(phaseinfo.getMaxPhasesInDaterange());

		float phaseheight = getTimelinePhaseHeight();
		List<DisplayedObject> phases = phaseDrawer.drawPhases(canvas,palpha,fromtopixel,phaseinfo,activeObject,timelinePositionY,phaseheight);
		this.displayObjects.addAll(phases);

		phaseDrawer.drawPhaseTitles(canvas,palpha,fromtopixel,phaseinfo,activeObject,phaseheight,timelinePositionY);
		drawEvents(canvas, palpha, fromtopixel, true);
		
		//Draw TimelineYear Bar
		drawYearBar(canvas,palpha);
		
		drawSelectedObject(canvas, palpha, fromtopixel);

		this.watermarkYear.drawSoloYear(canvas,appprop.getAppLanguage(),HistoryState.getDate(),viewSize);
		this.timescalapressed = false;

	    if(interactivity.isLoading())
	    	this.loadingText(canvas);
	}
	/**
	 * Fling with Scrollingup/Down
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
	{
		Log.d("onFling","started");

		// Passes the fling to the gallery according to the sign of the X velocity and how the Y
		// velocity compares with it.
		if (velocityX < 0) {
			if ((velocityY > velocityX) || (-1 * velocityY > velocityX)) {
				sendGalleryOnFlingRequest(e1, e2, velocityX, velocityY);
			}
		}
		else
		if(velocityX>=0){
			if ((velocityY < velocityX) || (-1 * velocityY < velocityX)) {
				sendGalleryOnFlingRequest(e1, e2, velocityX, velocityY);
			}
		}

		// Fling speed is divided by 50, so a Y velocity of 1500 scrolls up by 30; a zero or
		// negative value goes to scroll down with its sign unchanged.
		flingByY = velocityY / 50;
		if (flingByY > 0) {
			List<Object> oneventlist = new ArrayList<>();
			oneventlist.add((int) flingByY);

			interactivity.timelineScrollUp(flingByY);

		} else {
			List<Object> oneventlist = new ArrayList<>();
			oneventlist.add(((int) flingByY) * -1);
			interactivity.timelineScrollDown(flingByY);
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Returns false; drags are handled in onTouchEvent's ACTION_MOVE branch instead.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();

		// Year-bar taps jump in time and skip object selection.
		if(this.handleYearBarPressed(x, y)){
			//Pressed in Upper part of Screen at the yearBar !
			hideQuickTextViewer();
			return true;
		}

		// Hit-tests against the objects drawn in the last frame.
		this.activeObject = getActiveDisplayedObject(x, y);
    
		if (this.activeObject != null)
			HistoryState.setSelectedObject(activeObject.getTimelineEntity());

		if (this.activeObject != null)
			if (VersionService.isTestVersion()) {
				this.debugInfo(this.activeObject.getTimelineEntity());
			}

		if (activeObject == null) {
			hideQuickTextViewer();
			HistoryState.setSelectedObject(null);
			invalidate();
		} else if (lastAndActiveNotNull()) {
			if (activeObject.getsWikiID().equals(lastselectedObject.getsWikiID())) {
				this.doubleClicked(activeObject);
			} else {
				if (quickTextViewerInterface.isVisible()) {
					hideQuickTextViewer();
					return true;
				}
				if (activeObject != null) {
					showQuickViewer(activeObject.getTimelineEntity(), e);
				}
				invalidate();
			}
		} else {
			if (activeObject != null) {
				this.showQuickViewer(activeObject.getTimelineEntity(), e);
				invalidate();
			}
		}
		// Remembered for the next tap's same-object check.
		lastselectedObject = activeObject;
		return true;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Updates the shared ViewSize instance, which the year bar and grid drawer also read.
		this.viewSize.set(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();
		switch(action) {
		case MotionEvent.ACTION_MOVE:
			{
				float currentX = ev.getRawX();
				float currentY = ev.getRawY();
				// Deltas since the previous move event, because startX/startY are reset at the end
				// of this branch.
				scrollByX = currentX - startX;
				scrollByY = currentY - startY;
				hideQuickTextViewer();
				HistoryState.setSelectedObject(null);

				// Mostly vertical drags, where |dy| > 2|dx|, lose their horizontal part so they do
				// not also page the gallery.
				if (Math.abs(scrollByY) > Math.abs(scrollByX) * 2)
					scrollByX = 0;
				// Horizontal moves over 25 px page the gallery: dx = 30 goes left, dx = −30 goes
				// right.
				if((scrollByX > 25f)||(scrollByX < -25f))
				{
					if(scrollByX>0) {
						List<Object> oneventlist = new ArrayList<>();
						oneventlist.add(100);
						interactivity.galleryLeft((int)scrollByX);

					}
					if(scrollByX<0){
						List<Object> oneventlist = new ArrayList<>();
						oneventlist.add(100);
						interactivity.galleryRight((int)scrollByX);

					}
				}
				// Dragging down moves the content down, stopped at yearBarHeight / 10.
				if (scrollByY > 1) {
					if (timelineTopReached() == false) {

						timelinePositionY = (int) ( timelinePositionY + scrollByY);
						if (timelinePositionY > (yearBarHeight / 10))
							timelinePositionY = yearBarHeight / 10;
						invalidate();
					}
				}
				if (scrollByY < -1) {
					// The upward limit leaves room for five spare rows below the last one. View
					// 800, bar 60, maxbalken 20 and rows of 40 give 60 + 21 × 40 = 900 > 800, so
					// scrolling is allowed down to 800 − (60 + 25 × 40) = −260.
					int maxupscroll = (int) ((viewSize.getHeight() - (yearBarHeight + (maxbalken + 5)* layouts.getPhaseHeight())));

					if ((yearBarHeight + ((maxbalken + 1) * layouts.getPhaseHeight())) > viewSize.getHeight())
					{
						timelinePositionY = (int) (timelinePositionY + scrollByY);
						if (timelinePositionY < maxupscroll)
							timelinePositionY = maxupscroll;
					}
				}
				startX = currentX;
				startY = currentY;
				// Moves longer than 30 px on either axis drop the selection, so the next tap
				// cannot count as a repeat tap.
				if((scrollByY > 30)||(scrollByX > 30)||(scrollByY < -30)||(scrollByX < -30)) {
					activeObject = null;
					lastselectedObject = null;
				}
				invalidate();
			}
			break;
		}
		// Every event, moves included, still reaches both detectors so taps, flings and pinches
		// are recognised.
		scaleDetector.onTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);  //Combination classical and scalegesturedetector
	}

	public void rebuild(TIMELINEDENSITY timelinedensity){
		// Zoom markers are rebuilt for the new density first, because the year bar recomputes its
		// labels from them.
		this.timelinePositionHelper.rebuildTimelineZoommarkers(timelinedensity);
		this.timelineYearbar.recalculateLabels(this.timelinePositionHelper);
	}

	public void setBscrollingupdown(boolean bscrollingupdown) {
		this.bscrollingupdown = bscrollingupdown;
	}

	public void setMaxbalken(int maxbalken) {
		this.maxbalken = maxbalken;
	}

	public void setTimelinePositionY(float ff) {
		this.timelinePositionY = ff;
	}



	/**
	 * Handle TimelineProperties own sizes (minimum/maximum etc)
	 */
	public void setTimelineProperties(TimelineOptions timelineoptions) {

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		//Sizes for Default Timeline-Canvas depends on screen size
		double screendiagzoll = Layouts.getScreenInches();

		// Screen dpi to pixels per centimetre: 320 dpi gives 125.98, rounded to 126.
		double screendpincm = Layouts.getfDensityDpi() * (1 / 2.54F);

		int itmp = (int) (screendpincm + 0.5);

		// Year text is sized from the bar height, and the year margins are 0.6 cm.
		layouts.setfJahresZahlTextGroesse(yearBarHeight / 1.7F);
		layouts.setYearMargins(0.6F * itmp);

		layouts.setBnightreadingmode(false);

		String sTextSizeTimeline = String.valueOf(TimelineOptions
				.getTextSizeTimeline());

		this.setTextScalePhase(sTextSizeTimeline);

		int ipixelperzeitlinie = 0;
		// Base bar width by screen diagonal: under 5 inches 0.47 cm, up to 7.1 inches 0.5 cm,
		// otherwise 0.53 cm; at 126 px per cm the first gives 59.
		if (screendiagzoll < 5) {
			ipixelperzeitlinie = (int) (itmp * 0.47);
		} else if (screendiagzoll <= 7.1) {
			ipixelperzeitlinie = (int) (itmp * .5);
		} else
			ipixelperzeitlinie = (int) (itmp * 0.53);

		// Phase-size option scales the width: "0" → 0.55, "1" → 0.75, "3" → 1.25, "4" → 1.55, and
		// "2" or any other value leaves it unchanged; 59 at "0" becomes 32.
		sTextSizeTimeline = String.valueOf(TimelineOptions.getPhaseSize());
		if (!sTextSizeTimeline.equals("")) {
			if (sTextSizeTimeline.equals("0")) {
				// minimal Show
				ipixelperzeitlinie = (int) (ipixelperzeitlinie * 0.55);
			} else if (sTextSizeTimeline.equals("1")) {
				ipixelperzeitlinie = (int) (ipixelperzeitlinie * 0.75);
			} else if (sTextSizeTimeline.equals("2")) {
				// original size
			} else if (sTextSizeTimeline.equals("3")) {
				ipixelperzeitlinie = (int) (ipixelperzeitlinie * 1.25);
			} else if (sTextSizeTimeline.equals("4")) {
				ipixelperzeitlinie = (int) (ipixelperzeitlinie * 1.55);
			}
		}

		if (VersionService.isWWII()) {
			ipixelperzeitlinie = (int) (ipixelperzeitlinie * 1.2F);
		}
		// Result becomes the base bar width in the shared ZoomHandler.
		zoomhandler.setFbalkenbasisbreite(ipixelperzeitlinie);
	}

	public void setTimescalapressed(boolean timescalapressed) {
		this.timescalapressed = timescalapressed;
	}
	public void setiAlpha(int iPercentVisible){
		this.iPercentVisible = iPercentVisible;
	}	

	public void timelinescrolldown(int scrolltimedelay, final Handler UpdateTimeline)
	{
		int height = this.viewSize.getHeight();
		int maxbalken = this.getMaxbalken();
		final int steps = scrolltimedelay;

		// Lowest allowed offset: the same room for five spare rows as in onTouchEvent, plus half a
		// row.
		final int igrenze	= (int) (height - (yearBarHeight + ( maxbalken + 5F) * getTimelinePhaseHeight())	+ getTimelinePhaseHeight() / 2);
		
		if (isBscrollingupdown() == false) {
			setBscrollingupdown(true);

			 // Background thread that moves the offset up by step every 30 ms while step shrinks
			 // by SCROLLREDUCER; starting at 12 it moves 12 + 9 + 6 + 3 = 30 px over four ticks,
			 // stopping early once the limit is passed.
			 Runnable task = new Runnable() {
					
					@Override
					public void run() {
						int step = steps;
						while ((step > 0)&&(timelinePositionY > igrenze)) {
							try
							{
								Thread.sleep(30);
							} catch(InterruptedException e)
							{
								e.printStackTrace();	
							}
							timelinePositionY = timelinePositionY - step;
							invalidateTimeline(UpdateTimeline);
							step = step - SCROLLREDUCER;
						}
						
					}
				};
			new Thread(task).start();
			
		}
		setBscrollingupdown(false);
	}



	/**
	 * Scrollup in the timeline when fling up
	 */
	public void timelinescrollup(int scrolltimedelay, final Handler UpdateTimeline) {
		Log.v("timelinescrollup","started ....");
		if (isBscrollingupdown() == false) {
			setBscrollingupdown(true);
			
			 // Mirror of timelinescrolldown that moves the content down until the offset reaches
			 // 0; if a step would pass 0, the offset is set to 0 and the loop ends.
			 Runnable task = new Runnable() {
					
					@Override
					public void run() {
						int step = scrolltimedelay;
						while ((step > 0)&&(timelinePositionY <= 0)) {
							try
							{
								Thread.sleep(30);
							} catch(InterruptedException e)
							{
								e.printStackTrace();	
							}
							float timelinepos = timelinePositionY + step;
							if (timelinepos >= 0
									)
							{
								timelinepos = 0;
								step = 0;
							}

							setTimelinePositionY(timelinepos);
							invalidateTimeline(UpdateTimeline);
							step = step - SCROLLREDUCER;
						}
						Log.v("timelinescrollup","getTimelineScrollYPosition() = "+getTimelinePositionY());
						
						
					}
				};
			new Thread(task).start();
		}
		setBscrollingupdown(false);
	}
	/**
	 * ScaleListener for Timeline from ScaleGestureDetector using Pinches
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector scalegesturedetector) {

			// Multiplies in each pinch's scale factor and clamps the product to 1–9; for example 8
			// × 1.5 = 12 is clamped to 9.
			mScaleFactor *= scalegesturedetector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 9.0f));
			return true;
		}
	}

}
