/*
 * Loads the app's history data and, where the version has a map, its map data from the read-only
 * SQLite connection into the static HistoryData store and the MapData singleton, reporting
 * progress to a LoadProgressDialog. loadHistoryData shows the dialog and starts a worker thread
 * that first tries the timeline cache. If the cache is not loaded, the thread queries events,
 * phases and groups and arranges the timeline instead. It then loads map tables and summary
 * events, builds the chronology, validates the result and posts "finish" or "wrongcache". Worker
 * code never touches the dialog directly: every update is a Bundle posted to loadHandler, whose
 * keys pick the UI action. Several steps read data an earlier step stored in HistoryData, so their
 * order matters.
 */
package ixmetec.chronicbrowser.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.json.JSONException;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.LoadDataActivity;
import ixmetec.chronicbrowser.LoadProgressDialog;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.caching.TimelineCacheService;
import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.DbToPhaseTransformer;
import ixmetec.chronicbrowser.helpers.EventSpaceCalculator;
import ixmetec.chronicbrowser.helpers.FileHelper;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.helpers.MarkUseCacheService;
import ixmetec.chronicbrowser.helpers.MessageHandlerHelper;
import ixmetec.chronicbrowser.helpers.MyRgbColor;
import ixmetec.chronicbrowser.helpers.PhaseSpaceCalculator;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.helpers.ValidationService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.HistoryGroup;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.model.WikiReference;
import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE;
import ixmetec.chronicbrowser.summaryeventsfetcher.SummaryEventFetcher;
import ixmetec.chronicbrowser.timeline.VisualGroup;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.ZoomHandler;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerService;
import ixmetec.chronicbrowser.update.OnlineChecker;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.ChronicaMap;
import ixmetec.chronicbrowser.worldmap.Correction;
import ixmetec.chronicbrowser.worldmap.MapData;
import ixmetec.chronicbrowser.worldmap.MapPoint;
import ixmetec.chronicbrowser.worldmap.Site;
import ixmetec.chronicbrowser.worldmap.SiteCreator;
import ixmetec.chronicbrowser.worldmap.mapevents.MapEventManager;

public class DataLoaderService {

	
	public static final String SUMMARYEVENTS_TABLE = "summaryevents";

	public static final String LOAD_HISTORY_DATA = "loadHistoryData";

	/**
	 * Table whose columns are inspected to decide whether lat, long and locationprecision can be
	 * selected or must be replaced by constants.
	 */
	private static final String HISTORY_EVENTS = "historyevents";

	private AppProperties appprop;
	private VersionService versionService;
	private Resources resources;
	private DatabaseService databaseService;
	
	/**
	 * Created in loadHistoryData; getEventsFromSql and loadSummaryEvents dereference it, so both
	 * depend on loadHistoryData having run first.
	 */
	LoadProgressDialog progressDialog;
	private MapEventManager mapEventManager;

	private final DatabaseFunctions databaseFunctions;

	/**
	 * Process-wide singleton that the map loaders clear and refill on every load.
	 */
	private final MapData mapData;

	private Context context;
	/**
	 * One position helper shared by the phase and event space calculators, the arranger and the
	 * ValidationService, so all of them use the same zoom markers and density.
	 */
	private final TimelinePositionHelper timelinePositionHelper;



	private final TimelineArrangerService timelineArrangerService;

	private final SummaryEventsLoader summaryEventsLoader;



	/**
	 * Assigned only inside the loadHistoryData worker thread; clearTimelineCache needs it to be
	 * set already.
	 */
	private TimelineCacheService timelineCacheService;



	/**
	 * Scale factor 1.0; turns event longitude/latitude into map pixel positions in
	 * createEventFromCursor.
	 */
	private ConvertCoords convertCoords;

	private SiteCreator siteCreator;
	private ChronicaApplication chronicaApplication;

	// Anzahl der Hintergrundbilder für den Dialog
	static int iAnzahlHintergrundbilderDialog = 20;

	// Anzahl der Hintergrundbilder für den Dialog
	static int iAnzahlHintergrundbilderDialogWW2 = 15;

	
	/**
	 * Runs on the looper of the thread that constructs this service, which lets the worker thread
	 * update the dialog. The first match wins: changebackground, then status "wrongcache", then
	 * SmallText, then status "setTitle", then status "finish". Any other status text is shown as
	 * the dialog text. A Bundle without these keys falls through to setText with an empty string.
	 * For example, sendTitleChange posts TitleText together with status "setTitle", so only the
	 * title changes.
	 */
	private final Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String sError = b.getString("status");
			String sChangeBackground = b.getString("changebackground");
			String sTitle = b.getString("TitleText");
			String SmallText = b.getString("SmallText");
			// Missing keys become empty strings so the equals checks below cannot meet null.
			if (sError == null)
				sError = "";
			if (sChangeBackground == null)
				sChangeBackground = "";
			if (sTitle == null)
				sTitle = "";
			if(SmallText==null)
			{
				SmallText="";
			}


			if (!sChangeBackground.equals("")) {
				progressDialog.setImage(sChangeBackground);

			} else if (sError.equals("wrongcache")) {
				showWrongCacheDialog();
			} else if (!SmallText.equals("")) {
				progressDialog.setSmallText(Html.fromHtml(SmallText));	
			} 
			else if (sError.equals("setTitle")) {
				progressDialog.setTitelText(Html.fromHtml(sTitle));	

			} else if (sError.equals("finish")) {
				Log.v("check nomedia files ", " start");
				FileHelper.checkMediaFIles(new File(appprop.getHistoryBrowserPath() + "/images"));
				Log.v("check nomedia files ", " end");

				((LoadDataActivity)context).loadDataFinished();


				progressDialog.dismiss();

				
				
			} else {
				// Status text is parsed as HTML, so progress strings such as "25 %" or "Loading
				// Sites ..." are shown as rendered markup.
				progressDialog.setText(Html.fromHtml(sError));
			}
		}
	};

	/**
	 * Wires the helpers that the load steps need; the application context must be a
	 * ChronicaApplication because loadHistoryData uses its analytics tracker.
	 */
	public DataLoaderService(Context context,
			DatabaseService databaseService, AppProperties appprop,
			VersionService versionService, Resources resources,
			MapEventManager mapEventManager) {
		
		this.appprop = appprop;
		this.versionService = versionService;
		this.resources = resources;
		this.mapEventManager = mapEventManager;
		
		convertCoords = new ConvertCoords(1.0);
		
		this.databaseService = databaseService;
		databaseFunctions = new DatabaseFunctions(context,databaseService,appprop);

		// Shares the MapData singleton rather than owning a copy.
		mapData = MapData.getInstance();

		this.context = context;
		

		chronicaApplication =((ChronicaApplication)this.context.getApplicationContext());
		// Load the zoom markers for the timeline position mapping
		timelinePositionHelper = new TimelinePositionHelper(ZoomHandler.loadZoomMarkers(appprop), TIMELINEDENSITY.NORMAL);


		// Phase and event space calculators get the same helper and arranger config, so phases and
		// events are laid out on one common scale.
		timelineArrangerService = new TimelineArrangerService(new PhaseSpaceCalculator(timelinePositionHelper, appprop.getTimelineArrangerConfig()),
				new EventSpaceCalculator(timelinePositionHelper, appprop.getTimelineArrangerConfig()), timelinePositionHelper);
		summaryEventsLoader = new SummaryEventsLoader(context, appprop);

		siteCreator = new SiteCreator(resources);
	}

	/**
	 * Web fetching needs a network connection and API level N or higher, because
	 * deleteEventsInRange relies on java.util.stream.
	 */
	public static boolean canSummaryEventsBeFetchedFromWeb() {
		return	OnlineChecker.isOnline() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}


	/**
	 * Builds one Event from the current row of the union query. Named columns are read with
	 * getColumnIndex, while columns 7 to 9 are read by position. The positional reads depend on
	 * every SELECT in the union keeping the same order: type flag, display, phase.
	 */
	private Event createEventFromCursor(Cursor cEvents) {
		String category = "";
		String groupname = "";

		Event event = new Event();
		event.setWikiId(getString(cEvents, "wikiid"));
		event.setWikiUrl(getString(cEvents,"wikiurl"));
		// Underscores in stored titles become spaces for display.
		event.setTitle(getString(cEvents, "title").replace("_", " "));
		
		String image = getString(cEvents,"image");

		int recYear = getInt(cEvents, "year");
		int recMonth = getInt(cEvents, "month");
		int recDay = getInt(cEvents, "day");

		category = getString(cEvents,"category");

		groupname = getString(cEvents,"grouptext");

		String sPrecision = getString(cEvents, "precision");
		
		// Lat, long, locationprecision and rowid are read only for map versions; without a map
		// these Event fields keep whatever values Event starts with.
		if (VersionService.hasMap()) {

			float lat = cEvents.getFloat(cEvents.getColumnIndex("lat"));
			float lng = cEvents.getFloat(cEvents.getColumnIndex("long"));

			String locationPrecision = getString(cEvents, "locationprecision");
			if(locationPrecision==null)
			{
				locationPrecision="";
			}
			event.setFlat(lat);
			event.setFlong(lng);
			event.setsLocationPrecision(locationPrecision);
			long lRowid = cEvents.getLong(cEvents.getColumnIndex("rowid"));
			event.setRowid(lRowid);

		}



		if(category==null)
		{
			category="";
		}

		if(groupname==null)
		{
			groupname="";
		}

		if(image==null)
		{
			image="";
		}

		event.setCategory(category);
		event.setGroupName(groupname);

			
			if(sPrecision==null)
			{
			sPrecision="";
			}
			
			// Only the literal "ungenau" marks an imprecise date (precision 2); any other value,
			// including null or empty, gives precision 1.
			if(sPrecision.equals("ungenau"))
			{
				event.setPrecision(2);
			}else
			{
				event.setPrecision(1);	
			}
			
	
	
		// An empty image or "0" counts as no image; imageCorrections may then assign a fixed file
		// for a few wikiids, and otherwise the image stays unset.
		if (image.equals("") || image.equals("0")) {
			imageCorrections(getString(cEvents, "wikiid"), event);
		} else {
			event.setImage(image);
		}

		// Months above 12 are treated as unknown (0) before the date is set.
		if (recMonth > 12)
			recMonth = 0;

		event.getEventDate().setDate(recYear, recMonth, recDay);
		// Column 7 is 1 for historyevents rows and 2 for historydata or summaryevents rows, so
		// only historyevents become REALEVENT.
		event.setEventType(cEvents.getInt(7) == 1 ? EventType.REALEVENT
				: EventType.OVERVIEW);

		event.setDisplayed(cEvents.getInt(8));

		String phase = cEvents.getString(9);
		if (phase == null) {
			phase = "";
		}
		event.setPhase(phase);

		// A non-empty phase name makes the event show its picture on the map.
		if (!phase.equals("")) {
			event.setShowPictureOnMap(true);
		}

		// In the demo version only events dated 1600 through 1800 inclusive stay clickable; for
		// example, year 1599 is disabled and 1800 is not.
		if (VersionService.isDemoVersion() && (event.getYear() < 1600 || event.getYear() > 1800)) {
			event.setClickable(false);

		} else {
			event.setClickable(true);
		}

		// setze Position in Pixel

		if ((event.getFlat() == 0 && event.getFlong() == 0)
				|| (event.getFlat() == 99999f && event.getFlong() == 99999f)) {
			// Coordinates that are both 0 or both 99999 are treated as having no location and get
			// the off-map point (-1,-1) instead of a converted position.
			event.setPosition(new MapPoint(-1f, -1f));
		} else {
			// FloatPoint takes longitude as x and latitude as y.
			event.setPosition(convertCoords.fromCoordinatesToPixel(new FloatPoint(event.getFlong(), event.getFlat())));
		}		
		return event;
	}

	private void createMapEvents() {

		MessageHandlerHelper.sendMessagetoHandler(loadHandler,"create map events ...","status");
		// Reads HistoryData.getEvents, so the events must already be loaded when loadMapData runs.
		mapData.setMapEvents(mapEventManager.getMapEvents(HistoryData.getEvents()));

	}	

	/**
	 * The first half of the union gives overview rows, taken from summaryevents when that table
	 * exists and otherwise from historydata. The second half gives real events from historyevents
	 * within the year window. The year filter applies only to the historyevents part, but the
	 * trailing ORDER BY sorts the whole union. UNION also drops rows that are identical in every
	 * column.
	 */
	private String createUnionSqlStatement(int iYearFrom,
			int iYearTo, String strOrderBy, boolean hasLatLong) {
		String selectUnion;

		if ( summaryTableExist()) {
			selectUnion = getSqlSummaryData();
		} else {
			selectUnion = getSqlHistoryData();
		}

		selectUnion += " union";

		String sqlHistoryEvents = getSqlHistoryEvents(iYearFrom, iYearTo,
				strOrderBy, hasLatLong);
		selectUnion += sqlHistoryEvents;
		
		Log.v("createUnion_sql",selectUnion);

		return selectUnion;
	}
	/**
	 * Returns false for a few titles with year 0 so that getEventsFromSql leaves them out.
	 * Nikephoros and Weberaufstand get a date first, but they are still left out because the flag
	 * is set to false.
	 */
	private boolean dateCorrections(Event evt, boolean blnPrintsetDate) {
		int iyear = evt.getYear();
		
		if (evt.getTitle().contains("Ludwig") && iyear == 0) {
			blnPrintsetDate = false;
		}
		if (evt.getTitle().contains("Nikephoros") && iyear == 0) {
			evt.getEventDate().setDate(757, evt.getMonth(), evt.getDay());
			blnPrintsetDate = false;
		}
		if (evt.getTitle().startsWith("Theudebert") && iyear == 0) {
			blnPrintsetDate = false;
		}

		if (evt.getTitle().startsWith("Weberaufstand") && (iyear == 0)) {

			evt.getEventDate().setDate(1844, 6, 4);
			blnPrintsetDate = false;
		}

		return blnPrintsetDate;
	}

	/**
	 * Returns the row count and leaves the cursor on its first row; an empty result gives 0.
	 */
	private int getCount(Cursor cEvents) {
		cEvents.moveToLast();
		cEvents.moveToFirst();

		return cEvents.getCount();
	}

	/**
	 * Turns each row into an Event, drops the ones dateCorrections rejects and sends progress to
	 * the handler as it goes. With no rows, moveToFirst leaves the cursor after the end, so the
	 * loop never runs and the percentage never divides by a count of 0.
	 */
	private List<Event> getEventsFromSql(Handler progressHandler, String sqlQuery) {
		List<Event> events = new ArrayList<Event>();
		Cursor cEvents = DatabaseService.getConnectionRead().rawQuery(sqlQuery,
				null);
		
		int iAnzahlSaetze = getCount(cEvents);
		
		
		cEvents.moveToFirst();

		for (int i = 1; cEvents.isAfterLast() == false; i++) {
			Event event = createEventFromCursor(cEvents);

			boolean blnPrintsetDate = dateCorrections(event, true);



			if (blnPrintsetDate) {
				
					events.add(event);
				
			}

			// Every 2000 rows the dialog background changes. Non-WWII versions pick progress__0 to
			// progress__19; WWII versions add 20 to a value below 15, giving progress__20 to
			// progress__34.
			if (i % 2000 == 0) {
				Message msg = new Message();
				Bundle b = new Bundle();

				if (VersionService.isWWII()) {
					b.putString("changebackground", "progress__"
							+ (iAnzahlHintergrundbilderDialog + new Random()
									.nextInt(iAnzahlHintergrundbilderDialogWW2)));
				} else {
					b.putString("changebackground", "progress__"
							+ (new Random().nextInt(iAnzahlHintergrundbilderDialog)));
				}

				msg.setData(b);
				progressHandler.sendMessage(msg);

			}

			// Every fifth row sends a percentage. For example, row 500 of 2000 gives 0.25 * 100,
			// which is sent as "25 %".
			if (i % 5 == 0) {
				Message msg = new Message();
				Bundle b = new Bundle();
				float dummy = (((float) i / iAnzahlSaetze));
				dummy *= 100;
				b.putString("status", String.valueOf((int) dummy + " %"));
				msg.setData(b);
				progressHandler.sendMessage(msg);
			}
			
			// When the dialog reports isBtransef() as false, the activity is finished and the
			// process killed right away, in the middle of the load.
			if(this.progressDialog.isBtransef()==false)
			{
				((Activity)this.context).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				
			}

			cEvents.moveToNext();
		}
		cEvents.close();
		return events;
	}

	private List<Event> getEventsfromDBTimeline(int iYearFrom, int iYearTo,
			Handler progressHandler) {
		String selectUnion;
		// The expression passed as strOrderBy is placed just before the "year" alias, so the year
		// column becomes year-(rowid/5)+(rowid/2) with integer division. For example, rowid 10 and
		// year 1500 give 1503. The window filter and the sort both use this derived value.
		selectUnion = createUnionSqlStatement(iYearFrom, iYearTo, " (year-(rowid/5)+(rowid/2)) ", hasLatLongFields());

		return getEventsFromSql(progressHandler, selectUnion);
	}

	private int getInt(Cursor cEvents, String columnName) {
		return cEvents.getInt(cEvents.getColumnIndex(columnName));
	}

	/**
	 * Without real lat/long columns, constant columns with the same names are selected, so the
	 * union keeps matching column counts and createEventFromCursor still finds lat, long and
	 * locationprecision by name.
	 */
	private String getLatLong(boolean hasLatLong) {
		String latlong = "";
		
		if (hasLatLong) {
			latlong = ",lat,long,locationprecision";
		}
		else {
			latlong =",0 lat, 0 long, '' locationprecision";
		}
		return latlong;
	}

	/**
	 * Reads columns by position in the order of the loadThemes SELECT. The wikireference column is
	 * used both as wiki id and as URL; it is null when the left join finds no matching name.
	 */
	private Theme getNewTheme(Cursor cThemes) {
		int minYear, maxYear, minMonth, maxMonth,minDay,maxDay, minX, maxX, minY, maxY;

		String themeName = cThemes.getString(0);

		minYear = cThemes.getInt(1);
		maxYear = cThemes.getInt(2);
		minX = cThemes.getInt(3);
		maxX = cThemes.getInt(4);
		minY = cThemes.getInt(5);
		maxY = cThemes.getInt(6);

		minMonth = cThemes.getInt(7);
		maxMonth = cThemes.getInt(8);
		minDay = cThemes.getInt(9);
		maxDay = cThemes.getInt(10);
		String sWikiRefence = cThemes.getString(11);

		Theme theme = new Theme();
		theme.setThemeName(themeName);
		theme.setWikiId(sWikiRefence);
		theme.setWikiUrl(sWikiRefence);

		HistoryDate dateRangeMin=new HistoryDate(minYear,minMonth,minDay);
		// An end year at or above MAPDEFS_MARKED_AS_INFINITE_YEAR becomes INFINITE_YEAR, so the
		// theme stays open-ended.
		HistoryDate dateRangeMax=new HistoryDate(maxYear>=HistoryDate.MAPDEFS_MARKED_AS_INFINITE_YEAR?HistoryDate.INFINITE_YEAR:maxYear,maxMonth,maxDay);

		theme.setHistoryDateRange(new HistoryDateRange(dateRangeMin,dateRangeMax));
		
		theme.setMinX(minX);
		theme.setMaxX(maxX);
		theme.setMinY(minY);
		theme.setMaxY(maxY);
		return theme;
	}

	/**
	 * Reads columns by position from the per-group phase query in getPhasesfromDB. Columns 1 and 4
	 * already carry the derived year expression.
	 */
	private Phase getPhase(String groupname, MyRgbColor myRgbColor, Cursor cPhases) {
		Phase phase = new Phase();
		String year = cPhases.getString(1);
		String month = cPhases.getString(2);
		String day = cPhases.getString(3);
		String year_to = cPhases.getString(4);
		String month_to = cPhases.getString(5);
		String day_to = cPhases.getString(6);
		String title = cPhases.getString(7);
		String image = cPhases.getString(8);
		String precision = cPhases.getString(9);
		String wikiId = cPhases.getString(10);
		String category = cPhases.getString(11);
		String sImage= cPhases.getString(12);
		String sWikiUrl=cPhases.getString(13);
		
		
		

		// Empty date parts become "0" before Integer.valueOf, so a missing month or day is stored
		// as 0 rather than failing to parse.
		if (year.equals(""))
			year = "0";
		if (month.equals(""))
			month = "0";
		if (day.equals(""))
			day = "0";

		phase.getDateFrom().setDate(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
		
		if (year_to.equals(""))
			year_to = "0";
		if (month_to.equals(""))
			month_to = "0";
		if (day_to.equals(""))
			day_to = "0";


		phase.getDateTo().setDate(Integer.valueOf(year_to), Integer.valueOf(month_to), Integer.valueOf(day_to));
		phase.setTitle(title);
		phase.setWikiId(wikiId);
		phase.setWikiUrl(sWikiUrl);
		phase.setsCategory(category);
		phase.setGroupName(groupname);
		int r = myRgbColor.getIsr();
		int g = myRgbColor.getIsg();
		int b = myRgbColor.getIsb();

		Color c = new Color();
		int rgb = c.rgb(r, g, b);
		phase.setColor(rgb);

		phase.setImage(sImage);

		

		
		// The raw precision text is mapped to a phase precision by DbToPhaseTransformer.
		phase.setPhaseprecision(DbToPhaseTransformer.getPhasePrecision(precision));
		
		return phase;
	}

	/**
	 * The outer query gives one row per grouptext, with its colour taken from historygroups
	 * through a left join. For each group, a second query loads its phases, longest span first and
	 * then by wikiid descending. Phases are added group by group in the outer order.
	 */
	private List<Phase> getPhasesfromDB() {


		List<Phase> phases = new ArrayList<Phase>();

		String select1 = " select grouptext, colorr ,colorg ,colorb from  "
				+ " ( select grouptext from historyphases group by grouptext order by "
				+ "(year_to-(rowid/5)+(rowid/2)) - (year-(rowid/5)+(rowid/2)) desc ) a  "
				+ " left outer join historygroups on  a.grouptext=historygroups.groupname     ";



		Cursor cEnds;
		Cursor cEvents;
		cEnds = DatabaseService.getConnectionRead().rawQuery(select1, null);
		cEnds.moveToFirst();

		while (cEnds.isAfterLast() == false) {

			String groupname = cEnds.getString(0);
			int dbR = cEnds.getInt(1);
			int dbG = cEnds.getInt(2);
			int dbB = cEnds.getInt(3);

			String select2 = "SELECT grouptext, (year-(rowid/5)+(rowid/2))  year,month,day, (year_to-(rowid/5)+(rowid/2))  year_to,month_to,day_to,title,image,precision,wikiid,category,image,wikiurl FROM historyphases  where grouptext = '"
			+ groupname.replace("'","''") + "'  order by ( (year_to-(rowid/5)+(rowid/2))  -  (year-(rowid/5)+(rowid/2)) ) desc,wikiid desc ";

			// The colour is reset from the database values for each group, so each colourless
			// group gets its own random shade.
			int r = dbR;
			int g = dbG;
			int b = dbB;
			cEvents = DatabaseService.getConnectionRead().rawQuery(select2, null);
			cEvents.moveToFirst();
			while (cEvents.isAfterLast() == false) {

				if (r == 0 && g == 0 && b == 0) {
					// Gruppe ohne Farbe: einmalig wird ein zufälliger Wert
					// zwischen 1 und 50 errechnet u. zur Grundfarbe 150 dazuaddiert.
					double colmulti = 50;
					// Math.random()*50+1 truncated gives 1 to 50; adding 150 gives each channel a
					// value from 151 to 200. After the first phase of a group the channels are no
					// longer all zero, so every later phase of that group reuses this colour.
					r = (int) (Math.random() * colmulti + 1);
					r += 150;
					g = (int) (Math.random() * colmulti + 1);
					g += 150;
					b = (int) (Math.random() * colmulti + 1);
					b += 150;
				}

				MyRgbColor myRgbColor = new MyRgbColor(r, g, b).invoke();
				Phase phase = getPhase(groupname, myRgbColor,cEvents);

				int startyear = phase.getDateFrom().getYear();
				int endyear = phase.getDateTo().getYear();

				// In the demo version a phase is made unclickable only when it lies wholly before
				// 1600 or wholly after 1800; phases that overlap that range keep their default.
				if (VersionService.isDemoVersion() && (endyear < 1600 || startyear > 1800)) {
					phase.setBclickable(false);
				}

				phases.add(phase);
				cEvents.moveToNext();
			}

			cEvents.close();
			cEnds.moveToNext();
		}

		cEnds.close();

		return phases;
	}

	/**
	 * Reads every row of chronica_sites into Site objects, with map coordinates computed from
	 * longitude and latitude by ChronicaMap.getcoords.
	 */
	private List<Site> getSitesFromDb() {
		Cursor cSites = null;
		try {
			cSites = DatabaseService.getConnectionRead().rawQuery("Select "
							+ "sitename,yearfrom,yearto,symbol,long,lat,visibility_in_texts,visibility,wikiid,type,historicname,labelpos"
							+ " from chronica_sites;",
					null);
		}catch(SQLiteException se ){
			Log.v("SQLite Excetion", se.getMessage());
		}
		List<Site> sites = new ArrayList<Site>();
		cSites.moveToFirst();
		while (cSites.isAfterLast() == false) {
			String sitename = cSites.getString(0);
			int yearFrom = cSites.getInt(1);
			int yearTo = cSites.getInt(2);
			// An end year after 2010 is treated as still existing (INFINITE_YEAR).
			if (yearTo > 2010)
				yearTo = HistoryDate.INFINITE_YEAR;
			String symbol = cSites.getString(3);
			float flong = cSites.getFloat(4);
			float flat = cSites.getFloat(5);
			MapPoint mapPoint = ChronicaMap.getcoords(flong, flat);
			float visibility_in_texts = cSites.getFloat(6);
			float visibility = cSites.getFloat(7);
			String wikiid = cSites.getString(8);
			String type = cSites.getColumnName(9);
			String historicname = cSites.getString(10);
			String labelpos = cSites.getString(11);
			Site site = siteCreator.createSite(sitename, yearFrom, yearTo, symbol, flong, flat, mapPoint, visibility, historicname, labelpos, wikiid);
			sites.add(site);
			cSites.moveToNext();
		}
		cSites.close();
		return sites;
	}

	/**
	 * Maps historydata rows onto the union layout: wikiid doubles as URL, empty month/day become
	 * 0, column 7 is 2 (overview) and the map columns are constant zeros or empty strings.
	 */
	private String getSqlHistoryData() {
		return " select wikiid,wikiid wikiurl, eventtitle title,image,year,case when month='' then 0 else month end month,case when day='' then 0 else day end day,2,0,'' phase,'' category,'' grouptext,'' precision, 0 lat, 0 long, '' locationprecision,0 rowid from historydata";
	}
	
	
	
	
	/**
	 * The outer SELECT reorders the subquery columns so that wikiurl comes second, as in the other
	 * half of the union. Both year bounds are exclusive, and rows with an empty wikiid are
	 * skipped.
	 */
	private String getSqlHistoryEvents(int iYearFrom, int iYearTo, String strOrderBy, boolean hasLatLong) {
		return " select wikiid,wikiurl,title,image,year,month,day,1,display,phase,category,grouptext, precision"+getLatLong(hasLatLong)+",rowid from ("
		+getSqlHistoryEventsSubquery(strOrderBy,hasLatLong)+ " )    where  year<"
				+ iYearTo + " and year>" + iYearFrom + " and wikiid!='' "
				+ "order by year,month,day,wikiid asc;";
	}

	/**
	 * strOrderBy is placed directly before "year" and so replaces the raw year column with that
	 * expression.
	 */
	private String getSqlHistoryEventsSubquery(String strOrderBy, boolean hasLatLong) {
		return " select wikiid,title,image,  " + strOrderBy
				+ " year,case when month='' then 0 else month end month,case when day='' then 0 else day end day,1,display,phase,category,grouptext,precision, wikiurl"+getLatLong(hasLatLong)+",rowid from historyevents ";
	}

	/**
	 * Before 1888, each wikiid/year pair gives one overview row with month and day 0. From 1888 to
	 * 2199, each wikiid/month pair gives one row, with month 0 moved to 1. The wikiid also serves
	 * as title and URL.
	 */
	private String getSqlSummaryData() {
		return "select distinct wikiid wikiid,wikiid wikiurl,wikiid title,'' image,wikiyear year,0 month,0 day,2,0,'' phase,'' category,'' grouptext,'' precision, 0 lat, 0 long, '' locationprecision,0 rowid from summaryevents "
				+ "where year < 1888 group by wikiid, wikiyear " +
				"union " +
				"select distinct wikiid wikiid,wikiid wikiurl,wikiid title,'' imgage,year,case when month=0 then 1 else month end month,0 day,2,0,'' phase,'' category,'' grouptext,'' precision, 0 lat, 0 long, '' locationprecision,0 rowid "
				+ "from summaryevents where year >= 1888 and year < 2200 group by wikiid, month";
	}

	/**
	 * Selects only summaryevents rows whose category is 'Events'.
	 */
	private String getSqlSummaryEventData() {
		return " select year, month, day, wikiId, exact,text, category, rowid rowid from summaryevents where category = 'Events';";
	}

	private String getString(Cursor cEvents, String columnName) {
		return cEvents.getString(cEvents.getColumnIndex(columnName));
	}




	/**
	 * True when historyevents has a lat column, which decides between real and constant coordinate
	 * columns in the events query.
	 */
	private boolean hasLatLongFields() {
			return DatabaseFunctions.fieldexists(DatabaseFunctions.getFieldsofTable(HISTORY_EVENTS,
                    DatabaseService.getConnectionRead()),"lat");
	}

	/**
	 * Returns true only for the two wikiids that get a fixed image file; any other event keeps no
	 * image.
	 */
	private boolean imageCorrections(String wikiid, Event evt) {
		
		
		
		if (wikiid.equals("Antonio Vivaldi")) {
			evt.setImage("antonio vivaldi.jpa");
			return true;
		} else if (wikiid.equals("The Iron Bridge")) {
			evt.setImage("the iron bridge.jpa");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inclusive at both ends: a date equal to minDate or maxDate counts as in range.
	 */
	private boolean isDateInRange(HistoryDate historyDateToBeChecked, HistoryDate minDate, HistoryDate maxDate) {
		return (historyDateToBeChecked.compareTo(minDate) >= 0) && (historyDateToBeChecked.compareTo(maxDate) <= 0);
	}

	private void loadEvents() {
		// The configured year window is widened by 30 years on each side. For example, 1000–1500
		// queries derived years 971 to 1529, because both bounds are exclusive.
		List<Event> eventsUncheckedForOverview = getEventsfromDBTimeline(
				appprop.getiYearfrom() - 30, appprop.getiYearto() + 30,
				loadHandler);
		
		
		
		List<Event> overviewEventsWithNoArea=new ArrayList<Event>();
		
		
		Log.d("DEBUG_SETIMAGE", "start");
		for (Event event : eventsUncheckedForOverview ) {
			if(event.isOverview()) {
				overviewEventsWithNoArea.add(event);
			}
			
		}
		Log.d("DEBUG_SETIMAGE", "end");
		
		// Eintrag der Events in die HistoryData-Struktur

		HistoryData.setEvents(eventsUncheckedForOverview);


	}

	/**
	 * Derives the timeline subset from HistoryData.getEvents, so loadEvents must run first.
	 */
	private void loadEventsInTimeline() {
		HistoryDataService historyDataService =new HistoryDataService();

		HistoryData.setEventsinTimeline(historyDataService.getEventsInTimeline(HistoryData.getEvents()));

	}

	


	/**
	 * Reloads both history groups and visual groups; it is called on the cache path, on the
	 * database path and again by arrangeTimeline.
	 */
	private void loadGroups() {
		HistoryData.setHistoryGroups(loadHistoryGroups());

		HistoryData.setVisualGroups(loadVisualGroups());
	}
	
	/**
	 * Order matters: groups first, then events, then phases, and the timeline subset last because
	 * it reads the loaded events.
	 */
	private void loadHistoryDataFromDb() {
		Log.v("DataLoaderService : ", "loadHistoryDataFromDb");

		loadGroups();



		loadEvents();

		loadPhases();

		loadEventsInTimeline();


		Log.v("DataLoaderService : ", "loadHistoryDataFromDb fertig !");

	}

	private List<HistoryGroup> loadHistoryGroups() {

		List<HistoryGroup> historyGroups = new ArrayList<HistoryGroup>();

		Cursor historyGroupsDBCursor = null;
		// The left join keeps history groups that have no matching visual group.
		historyGroupsDBCursor = DatabaseService.getConnectionRead()
				.rawQuery("select groupname, hg.visualgroup, displayOrder, sortorder from historygroups hg LEFT JOIN visualgroups vg on hg.visualgroup = vg.visualgroup;", null);

		historyGroupsDBCursor.moveToFirst();
		while (historyGroupsDBCursor.isAfterLast() == false) {
			HistoryGroup histG = new HistoryGroup(historyGroupsDBCursor.getString(0), historyGroupsDBCursor.getString(1), historyGroupsDBCursor.getInt(2), historyGroupsDBCursor.getInt(3));

			historyGroups.add(histG);

			historyGroupsDBCursor.moveToNext();
		}
		historyGroupsDBCursor.close();
		return historyGroups;
	}

	/**
	 * Does nothing unless the map tables exist. Map events are created after sites and
	 * wikireferences and need HistoryData events to be loaded already. The theme cache index is
	 * read only when MapData reports the cache as usable.
	 */
	private void loadMapData(Handler loadHandler) {
		if (databaseFunctions.mapTablesExists()) {
			databaseFunctions.setLoadHandler(loadHandler);
			this.loadCorrections();
			this.loadThemes(mapData);
			this.loadSites();
			this.loadMapWikireferences();

			createMapEvents();

			this.loadWorldObjects();
			this.loadRiverObjects();
			if (mapData.isCacheOk()) {
				this.loadThemeCacheIndex();
			}
		} 
	}



	private void loadPhases() {

		// A debug build loads phases only when the bloadphases property is set; any other build
		// always loads them.
		if (appprop.isDebugVersion()) {
			if (appprop.isBloadphases()) {
				HistoryData.setAlPhases(getPhasesfromDB());
			}
		} else {
			HistoryData.setAlPhases(getPhasesfromDB());
		}

	}

	

	/**
	 * Starts from the summary events stored in the database. When a web fetch is possible, it
	 * drops stored events whose dates fall inside the span of the fetched ones and appends the
	 * fetched ones. If the fetch returns null or throws, the catch only logs, and HistoryData
	 * keeps the database list.
	 */
	private void loadSummaryEvents() {
		List<SummaryEvent> summaryEventsFromDb = summaryEventsLoader.getSummaryEventsfromDB(progressDialog);
		Log.i("SummaryEventsCount", ""+summaryEventsFromDb.size());
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if(canSummaryEventsBeFetchedFromWeb()) {
					List<SummaryEvent> summaryEventsFromWeb = loadSummaryEventsFromWiki();
					summaryEventsFromDb = deleteEventsInRange(summaryEventsFromDb,summaryEventsFromWeb);
					summaryEventsFromDb.addAll(summaryEventsFromWeb);
				}
			}
		}catch (Exception e) {
			Log.e("Summaryevents","could not be fetched." , e);
		}
		HistoryData.setSummaryEvents(summaryEventsFromDb);

	}

	/**
	 * Fetches summary events only for HistoryDate.REAL_WORLD_CURRENT_YEAR. The language enum comes
	 * from the upper-cased app language, and valueOf throws for a language with no constant. IO
	 * and JSON errors are printed and give null.
	 */
	private List<SummaryEvent> loadSummaryEventsFromWiki() {


		SummaryEventFetcher summaryEventFetcher = new SummaryEventFetcher(LANGUAGE.valueOf(appprop.getAppLanguage().toUpperCase()));
		try {
			return summaryEventFetcher.getSummaryEventsForYear(HistoryDate.REAL_WORLD_CURRENT_YEAR);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Rebuilds the theme cache index from thememapcache. The list is cleared first, so an
	 * SQLiteException leaves it empty or holding only the rows read before the error.
	 */
	private void loadThemeCacheIndex() {
		Message msg = new Message();
		Bundle b = new Bundle();

		b.putString("status", "Preparing ...");
		msg.setData(b);
		loadHandler.sendMessage(msg);
		
		Cursor cMapCacheRefs = null;

		mapData.getThemeCacheIndex().clear();
		
		try {
			cMapCacheRefs = DatabaseService.getConnectionRead().rawQuery(
					"select identifier,theme,year,year_to,xmin,xmax,ymin,ymax from thememapcache ",null);
				cMapCacheRefs.moveToFirst();
				while (cMapCacheRefs.isAfterLast() == false) {
					String identifier = cMapCacheRefs.getString(0);
					String theme = cMapCacheRefs.getString(1);
	
					int year = cMapCacheRefs.getInt(2);
					int year_to = cMapCacheRefs.getInt(3);
	
					// Marked-infinite end years become INFINITE_YEAR, as in getNewTheme.
					if (year_to >= HistoryDate.MAPDEFS_MARKED_AS_INFINITE_YEAR)
						year_to = HistoryDate.INFINITE_YEAR;
	
					int xmin = cMapCacheRefs.getInt(4);
					int xmax = cMapCacheRefs.getInt(5);
	
					int ymin = cMapCacheRefs.getInt(6);
					int ymax = cMapCacheRefs.getInt(7);
	
					
					ThemeCacheIndex tCacheIndex = new ThemeCacheIndex();
					tCacheIndex.setIdentifier(identifier);
					tCacheIndex.setThemeName(theme);
					// Each entry covers 1 January of its start year through 30 December of its end
					// year.
					tCacheIndex.setHistoryDateRange(new HistoryDateRange(new HistoryDate(year, 1, 1),
																			new HistoryDate(year_to, 12, 30)));
					tCacheIndex.setMinX(xmin);
					tCacheIndex.setMaxX(xmax);
					tCacheIndex.setMinY(ymin);
					tCacheIndex.setMaxY(ymax);

	
					mapData.getThemeCacheIndex().add(tCacheIndex);
					cMapCacheRefs.moveToNext();
				}
				cMapCacheRefs.close();
			} catch (SQLiteException se) {
				
				Log.v("SQLite Excetion", se.getMessage());
				

			}


	}

	private List<VisualGroup> loadVisualGroups() {

		List<VisualGroup> alVisualGroups = new ArrayList<VisualGroup>();
		Cursor cVisualGroupsDB = DatabaseService.getConnectionRead().rawQuery(
				"select visualGroup, sortorder from visualgroups;", null);
		cVisualGroupsDB.moveToFirst();

		while (cVisualGroupsDB.isAfterLast() == false) {
			VisualGroup visualGroup = new VisualGroup(cVisualGroupsDB.getString(0), cVisualGroupsDB.getInt(1));
			alVisualGroups.add(visualGroup);
			cVisualGroupsDB.moveToNext();
		}
		cVisualGroupsDB.close();
		return alVisualGroups;
	}

	/**
	 * Anything except the handler's special values "finish", "wrongcache" and "setTitle" is shown
	 * as dialog text.
	 */
	private void sendStatus(String strMessage) {
		MessageHandlerHelper.sendMessagetoHandler(loadHandler,strMessage,"status");
	}


	private void sendTitleChange(String text) {
		Message msg = new Message();
		Bundle b = new Bundle();
		// The resource name is the given prefix plus the app language; for example, "warten_" with
		// language "en" looks up warten_en.
		b.putString("TitleText", ResourceHelper.getStringResourceByName(context,text+ appprop.getAppLanguage()));
		b.putString("status", "setTitle");
		msg.setData(b);
		loadHandler.sendMessage(msg);
	}

	
	
	/**
	 * Static, and only reads HistoryData: it needs events and summary events to be loaded.
	 * Overview events are left out.
	 */
	public static void setChronologyEvents() {
		// Collect the real events and the SummaryEvents into the chronologyEvents, sorted by date.
		List<HistoryEntity> chronologyEvents = new ArrayList<HistoryEntity>();
		for(Event event:HistoryData.getEvents()) {
			if(event.isRealEvent()) {
				chronologyEvents.add(event);		
			}
		}
		for(SummaryEvent summaryEventn: HistoryData.getSummaryEvents()) {
			chronologyEvents.add(summaryEventn);	
		}
		
		// Sorts ascending by date. Collections.sort is stable, so on equal dates real events stay
		// ahead of summary events, in their loaded order.
		Collections.sort(chronologyEvents, 
				(event1, event2) -> 
				{
					HistoryDate event1Date = event1.getDate();
					HistoryDate event2Date = event2.getDate();
					if (event1Date.equals(event2Date))
						return 0;
					else if (event1Date.isLessThen(event2Date))
						return -1;
					else return 1;
				});
		// Appends to whatever the chronology list already holds; the list is not cleared here.
		HistoryData.getChronologyEvents().addAll(chronologyEvents);
	}

	/**
	 * Offers only an Ok button, which finishes the activity and kills the process so the next
	 * start reloads from scratch.
	 */
	private void showWrongCacheDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage("Please restart the App.");
		alertDialog.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						((Activity) context).finish();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}

				});
		alertDialog.show();
	}

	/**
	 * Reloads the groups before arranging so the arranger sees the current history and visual
	 * groups; events and phases must already be in HistoryData.
	 */
	public void arrangeTimeline(Handler loadHandler) {
		Log.v("DataLoaderService", "arrangeTimeline");
		loadGroups();


		timelineArrangerService.arrangeTimeLine(loadHandler);
		
		
		Log.v("DataLoaderService", "arrangeTimeline finished.");
		
	}

	/**
	 * timelineCacheService must have been created by loadHistoryData before this is called.
	 */
	public void clearTimelineCache() {
		timelineCacheService.deleteCacheTable();

	}

	/**
	 * Returns the database list unchanged when either list is null or empty. Otherwise it returns
	 * a new list without every database event whose date lies between the earliest and latest web
	 * dates, both ends included. For example, if the web dates run from A to B, a database event
	 * dated A is removed, and one just after B is kept.
	 */
	public List<SummaryEvent> deleteEventsInRange(List<SummaryEvent> summaryEventsFromDb, List<SummaryEvent> summaryEventsFromWeb) {
		if (summaryEventsFromDb == null || summaryEventsFromDb.isEmpty() || summaryEventsFromWeb == null || summaryEventsFromWeb.isEmpty())
			return summaryEventsFromDb;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// fetch minimum
				HistoryDate minDate = summaryEventsFromWeb.stream()
						.map(SummaryEvent::getDate)
						.min(Comparator.naturalOrder()).orElse(null);

				// fetch Maximum
				HistoryDate maxDate = summaryEventsFromWeb.stream()
						.map(SummaryEvent::getDate).max(Comparator.naturalOrder()
						).orElse(null);

				if(minDate != null && maxDate != null) {
					summaryEventsFromDb =
							summaryEventsFromDb.stream()
									.filter(e -> !isDateInRange(e.getDate(), minDate, maxDate))
									.collect(Collectors.toList());
				}
			}
		return summaryEventsFromDb;
	}

	public List<SummaryEvent> getSummaryEvents(String language, String page) {
		return HistoryData.getSummaryEvents(language, page);
	}

	/**
	 * Clears and refills the map corrections; when chronica_corrections does not exist, the list
	 * is simply left empty.
	 */
	public void loadCorrections() {
		Message msg = new Message();
		Bundle b = new Bundle();

		b.putString("status", "Loading Corrections ...");
		msg.setData(b);
		loadHandler.sendMessage(msg);

		mapData.getCorrections().clear();
		Cursor cCorrections = null;

		if (DatabaseFunctions
				.tableexists("chronica_corrections", DatabaseService.getConnectionRead())) {

			try {
				cCorrections = DatabaseService.getConnectionRead().rawQuery("select type, object," +
						"correction1,correction2 from chronica_corrections;", null);
			}catch(SQLiteException se ){
				Log.v("SQLite Excetion", se.getMessage());
			}
			cCorrections.moveToFirst();
			while (cCorrections.isAfterLast() == false) {

				String type = cCorrections.getString(0);
				String object = cCorrections.getString(1);
				String correction1 = cCorrections.getString(2);
				String correction2 = cCorrections.getString(3);

				Correction c = new Correction();
				c.setsObject(object);
				c.setsType(type);
				c.setsValue(correction1);
				c.setsValue2(correction2);

				mapData.getCorrections().add(c);

				cCorrections.moveToNext();

			}
			cCorrections.close();
		}


	}

	/**
	 * Runs the wikitext count query on the read connection and discards the returned value.
	 */
	public void loadDataForPrePerformance( ) {

		DatabaseFunctions.getWikitextCount(DatabaseService.getConnectionRead());

	}

	/**
	 * Must be called on the UI thread, because it creates and shows the dialog before starting the
	 * worker thread. All database work and HistoryData updates then happen on that worker thread,
	 * and every UI update goes through loadHandler.
	 */
	public void loadHistoryData() {

		chronicaApplication.getGoogleanalyticstracker().setScreenName("LOAD EVENTS");

		progressDialog = new LoadProgressDialog(context);

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {



				// Stored events, timeline events and phases are cleared before anything is
				// reloaded.
				HistoryData.clearEventsInTimeline();
				HistoryData.clearEvents();
				HistoryData.clearPhases();

				Message msg = new Message();
				Bundle b = new Bundle();

				// Initial background: WWII versions pick progress__27 to progress__42, others pick
				// progress__0 to progress__26.
				if (VersionService.isWWII()) {
					b.putString(
							"changebackground",
							"progress__"+ (new Random().nextInt(16) + 27));

				} else {
					b.putString(
							"changebackground",
							"progress__"+(new Random()
									.nextInt(27)));
				}

				msg.setData(b);
				loadHandler.sendMessage(msg);

				boolean blnExport = false;
				
				boolean cacheLoaded = false;

				

				timelineCacheService = new TimelineCacheService(context, loadHandler,appprop,databaseService);
				
				// A writable database means the computed timeline may be written back to the cache
				// below.
				blnExport = databaseService.isWriteable();

				// The cache is tried only when MarkUseCacheService says it may be loaded; groups
				// are then reloaded on their own because the cache path does not go through
				// loadHistoryDataFromDb.
				boolean canCacheBeLoaded = MarkUseCacheService.canCacheBeLoaded();
				if(canCacheBeLoaded) {
					// load Cache
					cacheLoaded = timelineCacheService
							.loadCache(false, blnExport);

					loadGroups();
				}

				// Zoom markers are loaded on both the cache and database paths.
				ZoomHandler.getInstance();
				ZoomHandler.loadZoomMarkers(appprop);

				// Wenn der Part mit dem Cache nicht durchgelaufen ist, dann
				// lade
				// die Daten aus der Hauptdatenbank.
				if (!cacheLoaded) {


					sendTitleChange("warten_");
					// UnionQuery

					loadHistoryDataFromDb();

					// The cache is marked ready right after the database load, whether or not it
					// is written below.
					MarkUseCacheService.markReadyForLoadCache();


					sendTitleChange("kalkulieren_");


					arrangeTimeline(loadHandler);

					// Cache füllen, wenn die Datenbank beschreibbar ist
					if (blnExport) {
						Log.v("loadHistoryData", "cacheEventsPhases");
						// Writes events, timeline events and phases so the next start can take the
						// cache path.
						timelineCacheService.cacheEventsPhases(HistoryData.getEvents(),
								HistoryData.getEventsIntimeline(), HistoryData
										.getPhases());
						MarkUseCacheService.markReadyForLoadCache();
					}
				} 


				// Map data loads after the timeline data on both paths, because createMapEvents
				// reads the loaded events.
				if (VersionService.hasMap()) {
					loadMapData(loadHandler);
				}

				sendTitleChange("warten_");
				// Summary events must be loaded before setChronologyEvents merges them.
				loadSummaryEvents();
				DataLoaderService.setChronologyEvents();

				// Check integrity of the loaded events
				boolean cacheDataValid = HistoryData.validateEvents();
				Log.v("loadHistoryData", "cacheDataValid : " + cacheDataValid);

				// If validation succeeds, the memory limit is set, the data is validated against
				// the timeline config and "finish" closes the dialog. If it fails, the cache is
				// deleted and "wrongcache" asks the user to restart.
				if(cacheDataValid) {

					LRUCacheManager.getInstance().setMemoryLimit();
					Log.v("DataLoaderService", "cache ok finished.");
					new ValidationService(timelinePositionHelper, appprop.getTimelineArrangerConfig()).validateData();
					sendStatus("finish");
					
				} else {
					clearTimelineCache();
					sendStatus("wrongcache");
				}
				
				
			}

		}.start();
	}

	/**
	 * Clears and refills the map's name-to-wiki-reference pairs from chronica_mapwikireference.
	 */
	public void loadMapWikireferences() {
		String message = "Loading Wikireferences ...";

		MessageHandlerHelper.sendMessagetoHandler(loadHandler, message,"status");
		mapData.getWikireferences().clear();
		Cursor cMapWikiRef = null;

		try {
			cMapWikiRef = DatabaseService.getConnectionRead()
					.rawQuery(
							"select name, wikireference from chronica_mapwikireference;",
							null);
		}catch(SQLiteException se ){
			Log.v("SQLite Excetion", se.getMessage());
		}
		cMapWikiRef.moveToFirst();
		while (cMapWikiRef.isAfterLast() == false) {
			String wikiName = cMapWikiRef.getString(0);
			String wkiReference = cMapWikiRef.getString(1);
			mapData.getWikireferences().add(new WikiReference(wikiName, wkiReference));
			cMapWikiRef.moveToNext();
		}

		cMapWikiRef.close();
	}

	/**
	 * Each mapdefcache row whose theme contains "rivers" holds a Java-serialized ThemeObjects
	 * blob; its map definitions are added to the river list. A row whose blob is null or cannot be
	 * read is skipped after its stack trace is printed.
	 */
	public void loadRiverObjects() {
		Cursor cRiver = null;

		try {
			cRiver = DatabaseService.getConnectionRead().rawQuery(
					"Select identifier,theme,cache from mapdefcache where theme like '%rivers%' ", null);
		}catch(SQLiteException se ) {
			Log.v("SQLite Excetion", se.getMessage());
		}

		mapData.getGeoRivers().clear();
		cRiver.moveToFirst();
		while (cRiver.isAfterLast() == false) {
			byte[] blob = null;
			try {
				blob = cRiver.getBlob(2);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (blob != null) {
				
				ByteArrayInputStream bais = new ByteArrayInputStream(blob);
				ObjectInputStream os = null;
				
				
				
				try {
					os = new ObjectInputStream(bais);
					ThemeObjects themeObjects = (ThemeObjects) os.readObject();

					mapData.getGeoRivers().addAll(themeObjects.getAlMapDefs());
				} catch (StreamCorruptedException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
			}
			cRiver.moveToNext();
			}
			cRiver.close();
	}

	/**
	 * Sites are sorted by ascending importance before they go into the map's site list, so lower
	 * importance values come first.
	 */
	public void loadSites() {
		MessageHandlerHelper.sendMessagetoHandler(loadHandler, "Loading Sites ...", "status");

		List<Site> sites = getSitesFromDb();

		mapData.getMapSites().clear();

		// sort sites by importance

		Collections.sort(sites, (site1, site2) -> {
			int site1Val=site1.getImportance();
			int site2Val=site2.getImportance();
			if (site1Val<site2Val) return -1; else
				if (site1Val>site2Val) return 1; else return 0;
		});

		for(Site site: sites) {
			mapData.getMapSites().add(site);
		}

		
	}

	/**
	 * Themes named exactly "rivers" or "meere" go to the geo theme list, and all other themes go
	 * to the static theme list. Unlike the other map loaders, an SQLiteException here is rethrown
	 * after logging.
	 */
	public void loadThemes(MapData mapData) {
		Cursor cThemes;
		Message msg = new Message();
		Bundle b = new Bundle();

		b.putString("status", "Loading Themes ...");
		msg.setData(b);
		loadHandler.sendMessage(msg);
		try {
			cThemes = DatabaseService.getConnectionRead().rawQuery("Select "
							+ "theme,yearfrom,yearto,xmin,xmax,ymin,ymax,monthfrom,monthto,dayfrom,dayto,wikireference"
							+ " from chronica_themes left join chronica_mapwikireference ON "
							+ "chronica_themes.theme = chronica_mapwikireference.name",null);
		}catch(SQLiteException se ){
			Log.v("SQLite Excetion", se.getMessage());
			throw se;
		}
		mapData.getAlGeoThemes().clear();
		MapData.getThemes().clear();
		cThemes.moveToFirst();
		while (cThemes.isAfterLast() == false) {
			Theme theme = getNewTheme(cThemes);
			String sThemeName = theme.getThemeName();
			if (sThemeName.equals("rivers") || sThemeName.equals("meere")) {
				mapData.getAlGeoThemes().add(theme);
			} else {
				MapData.getThemes().add(theme);
			}
			cThemes.moveToNext();
		}
		cThemes.close();
	}

	/**
	 * Each chronica_world row becomes a MapDef with its bounding box and rowid.
	 */
	public void loadWorldObjects() {
		Message msg = new Message();
		Bundle b = new Bundle();

		b.putString("status", "Loading World Objects ...");
		msg.setData(b);
		loadHandler.sendMessage(msg);

		mapData.getWorldObjects().clear();

		Cursor cWorldObjects = null;
		try {
			cWorldObjects = DatabaseService.getConnectionRead().rawQuery(
					"Select filename,name,xmin,ymin,xmax,ymax,rowid from chronica_world ", null);
		}catch(SQLiteException se ){
			Log.v("SQLite Excetion", se.getMessage());
		}
		cWorldObjects.moveToFirst();
		while (cWorldObjects.isAfterLast() == false) {
			String sFilename = cWorldObjects.getString(0);
			String sName = cWorldObjects.getString(1);

			float xmin = cWorldObjects.getFloat(2);
			float ymin = cWorldObjects.getFloat(3);
			float xmax = cWorldObjects.getFloat(4);
			float ymax = cWorldObjects.getFloat(5);
			long lRowId = cWorldObjects.getLong(6);
			MapDef mapDef = new MapDef();
			mapDef.setsID(sName);
			// Spans years -999999 to 999999, so world objects count as present at any date.
			mapDef.getDateFrom().setDate(Integer.valueOf("-999999"), Integer.valueOf("1"), Integer.valueOf("1"));
			mapDef.getDateTo().setDate(Integer.valueOf("999999"), Integer.valueOf("1"), Integer.valueOf("1"));

			mapDef.setFxmin(xmin);
			mapDef.setFxmax(xmax);
			mapDef.setFymin(ymin);
			mapDef.setFymax(ymax);

			
			mapDef.lRowid = lRowId;
			

			// Names containing "insel" get type "01"; all others get type "0".
			if (sName.contains("insel"))
			{
				mapDef.setsType("01");
			}else
			{
				mapDef.setsType("0");	
			}
			mapData.getWorldObjects().add(mapDef);
			cWorldObjects.moveToNext();
		}
		cWorldObjects.close();
	}

	/**
	 * Decides in createUnionSqlStatement whether overview rows come from summaryevents or from
	 * historydata.
	 */
	public boolean summaryTableExist() {
		return  DatabaseFunctions.tableexists("summaryevents", DatabaseService.getConnectionRead());
	}

	
}
