/*
 * Shows a full-screen view for choosing a year. The user drags horizontally to change the year,
 * and historical phases and events around that year are drawn as they go. Tapping the ok button
 * returns the chosen year to the caller. onCreate reads the start year and finds the event
 * pointer. YearPicker.onDraw paints phases at cached random positions, events in a year window,
 * the button and the year label. On touch release a background newScroller keeps stepping the year
 * with falling speed. It posts each step to showYearHandler, which updates iYear and
 * iEventspointer on the UI thread and redraws. Bitmaps are shared through a cache keyed by wiki
 * id.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.version.VersionService;

public class YearPickerActivity extends Activity {

	YearPicker yp;

	/**
	 * Product string checked in reinit_sizes_after_config_changed to trim the usable screen size
	 * on matching devices.
	 */
	String sProduct = android.os.Build.PRODUCT;
	String sDevice = android.os.Build.DEVICE;

	Context cRoot = null;
	/**
	 * Screen size in pixels, set in onCreate and after rotation; drives layout, the year label
	 * centre and the random phase placement range.
	 */
	int iScreenHeight = 0;
	int iScreenWidth = 0;
	int iOrientation;
	/**
	 * Fling speed in years per step: set on ACTION_UP, capped at 15, and lowered by 0.25 per step
	 * by newScroller.
	 */
	float fScrollYears = 0;
	/**
	 * True when the fling raises the year, i.e. after a leftward drag.
	 */
	boolean bScrollup = false;
	float scrollByX = 0;
	float scrollByY = 0;
	/**
	 * Current year; replaced in onCreate by the caller's "year" extra.
	 */
	int iYear = 1610;
	boolean bisdrawing = false;
	/**
	 * Fallback image for events whose own picture cannot be loaded.
	 */
	Bitmap bmna = null;
	/**
	 * Bitmap cache keyed by wiki id, shared by events and phases; phases with no icon are stored
	 * as null so the file is not looked up again.
	 */
	Map<String, Bitmap> hmbitmaps = new HashMap<String, Bitmap>();
	/**
	 * First position assigned to each phase, kept so a phase reappears at the same place when the
	 * year returns to it.
	 */
	Map<String, ScreenPosition> hmphasepositions = new HashMap<String, ScreenPosition>();
	/**
	 * Positions of phases drawn in the current range; getRandomPhasePosition avoids these when
	 * placing a new phase.
	 */
	Map<String, ScreenPosition> hmactualphasepositions = new HashMap<String, ScreenPosition>();
	/**
	 * Index of the first timeline event whose year is at least iYear, kept by setEventspointer.
	 */
	int iEventspointer = 0;

	RoundedButton tlbok;

	static AppProperties appprop;

	/**
	 * Created during activity construction, so messages from newScroller are handled on the UI
	 * thread, where the view may be invalidated.
	 */
	private final Handler showYearHandler = new Handler() {
		public void handleMessage(Message msg) {
			bisdrawing = true;

			Bundle mBundle = msg.getData();
			String sStatus = mBundle.getString("setyear");

			if (sStatus != null) {
				if (!sStatus.equals("")) {
					// The value always comes from String.valueOf of an int in newScroller, so
					// parsing succeeds.
					iYear = Integer.valueOf(sStatus);
					setEventspointer(iYear);
					yp.invalidate();
				}
			}
			bisdrawing = false;
		}
	};

	/**
	 * Guards against starting a second scroller while one runs; newScroller clears it when it
	 * ends.
	 */
	boolean bScrolling = false;

	/**
	 * Drag origin in raw screen coordinates; startX moves only by whole 4-pixel steps, so leftover
	 * pixels carry into the next move.
	 */
	private float startX = 0;
	private float startY = 0;

	/**
	 * YearPicker
	 */
	private class YearPicker extends View {
		public YearPicker(Context context) {
			super(context);
		}

		/**
		 * reinit_sizes_after_config_changed after rotate
		 */
		private void reinit_sizes_after_config_changed() {
			// Get the screen
			DisplayMetrics metrics = new DisplayMetrics();
			// Re-reads the display size after rotation so later layout and random positions use
			// the new dimensions.
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			iScreenHeight = metrics.heightPixels;
			iScreenWidth = metrics.widthPixels;
			iOrientation = display.getOrientation();

			// On products matching this check, 32 pixels are taken off the width in portrait and
			// 38 off the height in landscape.
			if (sProduct.toLowerCase().contains("archos")
					&& sProduct.contains("70")) {
				if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
					iScreenWidth = iScreenWidth - 32;
				}
			}
			if (sProduct.toLowerCase().contains("archos")
					&& sProduct.contains("70")) {
				if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					iScreenHeight = iScreenHeight - 38;
				}
			}

			yp.invalidate();
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// Sizes are refreshed before the superclass call.
			reinit_sizes_after_config_changed();
			super.onConfigurationChanged(newConfig);

		}

		/**
		 * onDraw
		 * 
		 * @param canvas
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			// Paint order: background, phases, events, then the button and the year label on top.
			Paint myPaint = new Paint();
			myPaint.setAntiAlias(true);

			myPaint.setStyle(Paint.Style.FILL);

			int iscreenWidth2 = iScreenWidth / 2;
			int iscreenHeight2 = iScreenHeight / 2;
			myPaint.setColor(Color.rgb(231, 252, 237));
			canvas.drawPaint(myPaint);
			// Each phase falls in one of three cases: drawn fully inside its range, faded within
			// 20 years outside it, or dropped from the visible set.
			for (int i = 0; i < HistoryData.getPhases().size(); i++) {
				Phase p = HistoryData.getPhases().get(i);
				String swikiid = p.getWikiId();
				int iphfrom = p.getDateFrom().getYear();
				int iphto = p.getDateTo().getYear();
				ScreenPosition sppos = null;
				// Inside the phase's own year range the phase is drawn at full opacity.
				if (iphfrom <= iYear && iphto >= iYear) {
					if (hmphasepositions.containsKey(swikiid)) {
						sppos = hmphasepositions.get(swikiid);
					} else {
						// A new position is picked clear of the phases already visible, then kept
						// for good.
						sppos = getRandomPhasePosition();
						hmphasepositions.put(swikiid, sppos);
					}
					drawPhase(canvas, p, sppos.x, sppos.y, 12, 1);
					// Registers the phase as visible so later placements keep clear of it.
					if (!hmactualphasepositions.containsKey(swikiid)) {
						hmactualphasepositions.put(swikiid, sppos);
					}

				} else if (iphfrom - 20 <= iYear && iphto + 20 >= iYear) {
					if (hmphasepositions.containsKey(swikiid)) {
						sppos = hmphasepositions.get(swikiid);
					} else {
						sppos = getRandomPhasePosition();
						hmphasepositions.put(swikiid, sppos);
					}
					if (iYear > iphto) {
						// Opacity falls linearly over 20 years, e.g. phase ending 1650 at iYear
						// 1660 gives (20-10)/20 = 0.5; at 1670 it is 0.
						float delta = (float) (20 - (iYear - iphto)) / 20;
						drawPhase(canvas, p, sppos.x, sppos.y, 12, delta);
					} else {
						// dist < 20
						float delta = (float) (20 - (iphfrom - iYear)) / 20;
						drawPhase(canvas, p, sppos.x, sppos.y, 12, delta);
					}

					if (!hmactualphasepositions.containsKey(swikiid)) {
						hmactualphasepositions.put(swikiid, sppos);
					}
				} else {
					// Only the visible entry is removed; the cached position in hmphasepositions
					// stays.
					hmactualphasepositions.remove(swikiid);
				}
			}
			// events from 10 years before iYear up to 70 years later
			int iFirstVisibleYear = iYear - 10;
			// Starting at -iEventspointer makes the index begin at 0, so the scan skips every
			// event before the window from the start of the timeline. The size-1 bound keeps the
			// index valid, and an empty timeline skips both loops.
			int i = -iEventspointer;
			while (iEventspointer + i < HistoryData.getEventsIntimeline().size() - 1
					&& HistoryData.getEventsIntimeline().get(iEventspointer + i)
							.getYear() < iFirstVisibleYear) {
				i++;
			}
			boolean bdrawnext = true;
			// Relies on the timeline being sorted by year, because the first event past the window
			// ends the drawing. The window covers iYear-10 up to iYear+59.
			while (bdrawnext) {
				if (iEventspointer + i <= HistoryData.getEventsIntimeline()
						.size() - 1) {
					Event e = HistoryData.getEventsIntimeline().get(
							iEventspointer + i);
					int iyear = e.getYear();
					if (iyear < iFirstVisibleYear + 70 && iyear >= iFirstVisibleYear) {

						int corr = iyear - iFirstVisibleYear;

						// direction from the screen center, one turn per 20 years
						int ipos_offset_alpha0 = (int) (iyear % 20);
						// Example: year 1615 gives 15/20 = 0.75, so 270 degrees, sin -1 and cos 0;
						// sinpos is -70 and cospos is 0. Java's % keeps the sign, so negative
						// years turn the other way.
						float fper = (float) ipos_offset_alpha0 / 20;
						int ipos_offset_alpha1 = (int) (fper * 360);
						double drad = Math.toRadians(ipos_offset_alpha1);
						double dsin = Math.sin(drad);
						double dcos = Math.cos(drad);
						// Sine and cosine are rounded to two decimals before being scaled to a
						// base offset of 70 pixels.
						int isinpos = (int) Math.round((dsin * 100));
						int icospos = (int) Math.round((dcos * 100));
						int sinpos = (int) (((double) isinpos / 100) * 70);
						int cospos = (int) (((double) icospos / 100) * 70);

						int ipos_offset_x = sinpos;
						int ipos_offset_y = cospos;

						int isy = iScreenHeight / 2;
						int isx = iScreenWidth / 2;
						// walk outwards in that direction until the screen border
						while (ipos_offset_x < isx && ipos_offset_y < isy
								&& -ipos_offset_x < isx && -ipos_offset_y < isy) {
							// At least one of sinpos or cospos has magnitude 49 or more, so each
							// step adds at least 16 pixels and the loop reaches the border.
							ipos_offset_x = ipos_offset_x + sinpos / 3;
							ipos_offset_y = ipos_offset_y + cospos / 3;

						}

						float finity = ipos_offset_y;
						float finitx = ipos_offset_x;

						// Events later in the window sit nearer the centre. corr 0 gives sin 70
						// degrees, about 0.94, so the event is near the border; corr 69 gives sin
						// 1 degree, about 0.017, so it is almost at centre + base offset.
						double dsinrot = Math.sin(Math.toRadians(1 * (70 - corr)));

						double dist = 0.9;
						ipos_offset_y = (int) (((int) (dist * finity) - cospos) * dsinrot);
						ipos_offset_x = (int) (((int) (dist * finitx) - sinpos) * dsinrot);

						float falpha = (float) dsinrot;
						// Past events fade out over 10 years, e.g. 3 years before iYear gives
						// (10-3)*0.1 = 0.7; later events use dsinrot as opacity.
						if (iyear < iYear) {
							falpha = (float) 10 - (iYear - iyear);
							falpha = (float) (falpha * 0.1);
						}

						// Icon size shrinks with distance in time: corr 0 gives about 133 pixels,
						// corr 69 gives 31.
						int irady = (int) (110 * dsinrot) + 30;
						drawEvent(canvas, e, false,
								iscreenWidth2
										+ sinpos + ipos_offset_x, iscreenHeight2
										+ cospos + ipos_offset_y, irady,
								falpha);
					} else {
						bdrawnext = false;

					}
				} else {
					bdrawnext = false;
				}
				i++;
			}
			// Drops the cached bitmaps of the event 71 places after the pointer and of the one 11
			// before it. The cache is trimmed by timeline index, one entry on each side per frame.
			if (iEventspointer + 70 + 1 < HistoryData.getEventsIntimeline()
					.size()) {
				Event e = HistoryData.getEventsIntimeline().get(
						iEventspointer + 70 + 1);
				hmbitmaps.remove(e.getWikiId());
			}
			if (iEventspointer - 10 - 1 >= 0) {
				Event e = HistoryData.getEventsIntimeline().get(
						iEventspointer - 10 - 1);
				hmbitmaps.remove(e.getWikiId());
			}

			tlbok.drawButton(canvas, myPaint);

			myPaint.setColor(Color.rgb(140, 40, 79));
			myPaint.setTextAlign(Paint.Align.CENTER);
			myPaint.setTextSize(90);
			myPaint.setTypeface(Typeface.DEFAULT);
			myPaint.setAlpha(140);
			canvas.drawText(sFormatYear(iYear), iScreenWidth / 2,
					iScreenHeight / 2, myPaint);

		}

		/**
		 * onTouchEvent
		 * 
		 * 
		 * @param e
		 * @return <b>true</b> if you want to consume this event
		 */
		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// A rightward drag lowers the year by one per 4 pixels. Example: startX 100, raw x 111
			// gives scrollByX 11, 2 years, and startX 108. For leftward drags the cast truncates
			// toward zero, so -11 gives -2.
			if (e.getAction() == MotionEvent.ACTION_MOVE) {

				float changesy = e.getRawY();
				float changesx = e.getRawX();
				scrollByX = changesx - startX;
				scrollByY = changesy - startY;
				int iyears = (int) (scrollByX / 4);
				startX = startX + iyears * 4;
				startY = changesy;
				iYear = iYear - iyears;
				// The year is clamped to the configured range.
				if (iYear < appprop.getiYearfrom()) {
					iYear = appprop.getiYearfrom();
				}
				if (iYear > appprop.getiYearto()) {
					iYear = appprop.getiYearto();
				}

				yp.invalidate();

				setEventspointer(iYear);

			} else if (e.getAction() == MotionEvent.ACTION_DOWN) {

				fScrollYears = 0;
				scrollByX = 0;
				scrollByY = 0;

				// Raw coordinates match the screen-space hit test of the button.
				int x = (int) e.getRawX();
				int y = (int) e.getRawY();

				startX = (float) x;
				startY = (float) y;

				boolean b = tlbok.istouched(x, y);

				// The ok button returns the year as a string extra along with the "setyear"
				// function tag.
				if (b) {
					Intent result = new Intent();
					result.putExtra("year", String.valueOf(iYear));
					result.putExtra("function", "setyear");
					setResult(RESULT_OK, result);
					finish();

				}
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				// Speed comes from the delta of the last move. Example: scrollByX 30 gives 7.5 and
				// a speed of 7 with the year falling; 80 is capped at 15. A tap without movement
				// leaves scrollByX at 0, so no fling happens.
				float scrolls = scrollByX / 4;

				if (scrollByX > 0) {
					bScrollup = false;
					if (scrolls > 15) {
						fScrollYears = 15;
					} else {
						fScrollYears = (int) scrolls;
					}
				} else {
					bScrollup = true;
					if (scrolls < -15) {
						fScrollYears = 15;
					} else {
						fScrollYears = ((int) scrolls) * (-1);
					}
				}
				scrollByX = 0;
				scrollByY = 0;
				if (!bScrolling) {
					bScrolling = true;
					newScroller sc = new newScroller();
					sc.execute();
				}

			}

			return true;
		}
	}

	/**
	 * Each step moves the year by the whole part of fScrollYears and sleeps 75 ms. From a speed of
	 * 15 it runs 60 steps, and steps below a speed of 1 move nothing. It stops early once the year
	 * reaches either bound, because the loop needs the year strictly inside the range.
	 */
	private class newScroller extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {

			while (fScrollYears > 0 && iYear > appprop.getiYearfrom()
					&& iYear < appprop.getiYearto()) {

				if (bScrollup) {
					iYear = iYear + (int) fScrollYears;
				} else {
					iYear = iYear - (int) fScrollYears;
				}
				if (iYear < appprop.getiYearfrom()) {
					iYear = appprop.getiYearfrom();
				}
				if (iYear > appprop.getiYearto()) {
					iYear = appprop.getiYearto();
				}

				Message myMessage = new Message();
				Bundle myBundle = new Bundle();
				myBundle.putString("setyear", String.valueOf(iYear));
				myMessage.setData(myBundle);
				// The year reaches the view through the handler, so the redraw happens on the UI
				// thread.
				showYearHandler.sendMessage(myMessage);
				try {
					Thread.currentThread();
					Thread.sleep(75);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				fScrollYears = fScrollYears - (float) 0.25;

			}
			// Resets the state so the next release can start a new scroller.
			fScrollYears = 0;
			bScrolling = false;

			return params;

		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Long result) {

		}

	}

	/**
	 * Reports whether (ix, iy) lies within 70 pixels horizontally and 40 vertically of any listed
	 * position. The array must be a snapshot of hmactualphasepositions, since its size bounds the
	 * loop.
	 */
	private boolean PhaseConflict(Object[] sppositions, int ix, int iy) {
		boolean bconflict = false;
		for (int i = 0; i < hmactualphasepositions.size(); i++) {
			int iposx = ((ScreenPosition) sppositions[i]).x;
			int iposy = ((ScreenPosition) sppositions[i]).y;
			if (iposx + 70 > ix && iposx - 70 < ix && iposy + 40 > iy
					&& iposy - 40 < iy) {
				bconflict = true;
			}
		}
		return bconflict;
	}

	/**
	 * getRandomPosition
	 * 
	 * @return a Position for a phase
	 */
	private ScreenPosition getRandomPhasePosition() {
		// Makes up to 40 random tries at x in [70, width-71] and y in [30, height-31]. This needs
		// a width above 140 and a height above 60, or nextInt throws. If every try conflicts, the
		// phase goes to (-30, -70), mostly off screen.
		ScreenPosition sptmp = null;
		Random r = new Random();
		boolean bfound = true;
		int i = 0;
		Object[] spall = hmactualphasepositions.values().toArray();
		while (bfound && i < 40) {

			int irx = r.nextInt(iScreenWidth - 140) + 70;
			int iry = r.nextInt(iScreenHeight - 60) + 30;

			if (!PhaseConflict(spall, irx, iry)) {
				bfound = false;
				sptmp = new ScreenPosition(irx, iry);
			}

			i++;
		}
		if (bfound) {
			sptmp = new ScreenPosition(-30, -70);
		}
		return sptmp;

	}

	/**
	 * sFormatYear
	 * 
	 * @param year
	 * @return year formatted
	 */
	private String sFormatYear(int year) {
		// Negative years get a BC suffix, 0 to 399 get AC, and 400 upward are plain. German uses
		// its own suffixes. Example: -44 becomes "44 BC" and 1610 stays "1610".
		String sreturn = "";
		if (year < 0) {
			if (appprop.getAppLanguage().equals("de")) {
				sreturn = (year * (-1)) + " v. Chr.";
			} else {
				sreturn = (year * (-1)) + " BC";
			}
		} else if (year < 400) {

			if (appprop.getAppLanguage().equals("de")) {
				sreturn = (year) + " n. Chr.";
			} else {
				sreturn = (year) + " AC";
			}
		} else {
			sreturn = String.valueOf(year);
		}
		return sreturn;
	}

	/**
	 * drawEvent
	 * 
	 * draws on the surface witch is some kind of a ludo-board the events
	 */
	public void drawEvent(Canvas canvas, Event event, boolean bHighlight,
			int ipposx, int ipposy, int irad, float alpha) {

		// Opacity 0..1 maps to a paint alpha of 0..250.
		int iqalpha = (int) (250. * alpha);
		String sImgName = event.getImageName();
		// The file name is switched to the matching PNG-type extension for the configured image
		// format, and hyphens become underscores.
		if (appprop.getsImageExtension().equals("jpa")) {
			sImgName = event.getImageName().replace(".jpa", ".pna");
		} else {
			sImgName = event.getImageName().replace(".jpg", ".png");
		}
		sImgName = sImgName.replace("-", "_");
		String stitle = event.getTitle();
		String sWikiId = event.getWikiId();

		int iradius2 = irad / 2;
		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.rgb(110, 44, 70));

		Bitmap bmp1 = null;
		if (hmbitmaps.containsKey(sWikiId)) {
			bmp1 = hmbitmaps.get(sWikiId);
		} else {
			// The cache keeps the unscaled bitmap, and a scaled copy is made on each draw.
			bmp1 = getEventBitmap(sImgName);
			if (bmp1 != null && !bmp1.isRecycled()) {
				hmbitmaps.put(sWikiId, bmp1);
			}
		}

		if (bmp1 != null) {

			bmp1 = Bitmap.createScaledBitmap(bmp1, irad, irad, true);
		}
		myPaint.setAlpha(iqalpha);

		if (bmp1 != null && !bmp1.isRecycled()) {
			canvas.drawBitmap(bmp1, ipposx - iradius2, ipposy - iradius2,
					myPaint);
		}

		// Titles appear only when opacity exceeds 0.5. They go above the icon in the lower half of
		// the screen and below it in the upper half, toward the centre.
		if (alpha > 0.5) {

			if (ipposy > iScreenHeight / 2) {
				int itextSize = (int) (irad * 0.15f);
				float fpxwidth = myPaint.measureText(stitle);
				myPaint.setAlpha(220);
				myPaint.setColor(Color.BLACK);
				myPaint.setTextSize(itextSize);
				myPaint.setTextAlign(Paint.Align.CENTER);
				myPaint.setAlpha(iqalpha);
				canvas.drawText(stitle, ipposx, ipposy - iradius2 - itextSize
						/ 2, myPaint);

			} else {
				int itextSize = (int) (irad * 0.15f);
				myPaint.setAlpha(220);
				myPaint.setColor(Color.BLACK);
				myPaint.setTextSize(itextSize);
				myPaint.setTextAlign(Paint.Align.CENTER);
				myPaint.setAlpha(iqalpha);
				canvas.drawText(stitle, ipposx, ipposy + iradius2 + itextSize
						/ 2, myPaint);

			}
		}

	}

	/**
	 * Draw a Phase on surface
	 */
	public void drawPhase(Canvas canvas, Phase phase, int ipposx, int ipposy,
			int fTextSize, float alpha) {

		float afalpha = 190 * alpha;
		String sImgName = phase.getImageName();
		String stitles = phase.getTitle();
		String swikiid = phase.getWikiId();
		int icolor = phase.getColor();
		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setTextSize(fTextSize);

		// Underscores in the phase title act as line breaks.
		StringTokenizer st = new StringTokenizer(stitles, "_");
		int iNumberOfTokens = st.countTokens();

		ArrayList<String> altokens = new ArrayList<String>();
		String slongestone = "";
		for (int i = 0; i < iNumberOfTokens; i++) {
			String scurtoken = st.nextToken();
			altokens.add(scurtoken);
			// The longest token is picked by character count, and its measured width sets the box
			// width.
			if (scurtoken.length() > slongestone.length()) {
				slongestone = scurtoken;
			}
		}

		int iStringLen = (int) myPaint.measureText(slongestone);

		// One extra line holds the date range, with a minimum height of 40. Example: 2 tokens at
		// size 12 give 3*17 = 51.
		int iheight = (iNumberOfTokens + 1) * (fTextSize + 5);
		if (iheight < 40) {
			iheight = 40;
		}
		int iht2 = iheight / 2;
		int ileftl = ipposx - (iStringLen / 2);
		int ileftr = ipposx + (iStringLen / 2);
		int itopu = ipposy - iht2;
		int ibottomb = ipposy + iht2;

		// extra space on the left for the phase icon
		RectF rect = new RectF(ileftl - 40, itopu, ileftr + 10, ibottomb);
		myPaint.setColor(icolor);
		myPaint.setAlpha((int) afalpha);
		canvas.drawRoundRect(rect, 10, 10, myPaint);

		sImgName = phase.getImageName();
		Bitmap bmp1 = null;
		if (hmbitmaps.containsKey(swikiid)) {

			bmp1 = hmbitmaps.get(swikiid);
			myPaint.setAlpha((int) afalpha);
			if (bmp1 != null && !bmp1.isRecycled()) {
				canvas.drawBitmap(bmp1, ileftl - 40 + 5, itopu + 5, myPaint);
			}

		} else {
			bmp1 = getPhaseBitmap(sImgName);
			if (bmp1 != null && !bmp1.isRecycled()) {
				// Phase icons are cached already scaled to 32x32, unlike event bitmaps.
				bmp1 = Bitmap.createScaledBitmap(bmp1, 32, 32, true);
				hmbitmaps.put(swikiid, bmp1);
				myPaint.setAlpha((int) afalpha);
				if (bmp1 != null) {
					canvas.drawBitmap(bmp1, ileftl - 40 + 5, itopu + 5,
							myPaint);
				}
			} else {
				hmbitmaps.put(swikiid, null);
			}
		}

		myPaint.setColor(Color.BLACK);
		myPaint.setAlpha((int) afalpha);

		int iy = 0;
		for (int i = 0; i < altokens.size(); i++) {
			String stext = altokens.get(i);
			iy = iy + (fTextSize + 3);
			canvas.drawText(stext, ipposx - iStringLen / 2, itopu + iy, myPaint);
		}

		myPaint.setColor(Color.RED);
		int irdfrom = phase.getDateFrom().getYear();
		int irdto = phase.getDateTo().getYear();
		myPaint.setTextSize(fTextSize - 3);
		myPaint.setAlpha((int) afalpha);

		iy = iy + (fTextSize + 3);
		// The date range is drawn in smaller red text below the title lines.
		canvas.drawText(sFormatYear(irdfrom) + " - " + sFormatYear(irdto),
				ipposx - iStringLen / 2, itopu + iy, myPaint);

	}

	/**
	 * getBitmap
	 * 
	 * @param filePath
	 * @param REQUIRED_SIZE
	 * @return a bitmap from file
	 */
	public Bitmap getBitmap(String filePath, int REQUIRED_SIZE) {
		Bitmap b = null;
		// decode image size
		try {
			// Makes two decode passes: the first reads only the image size, and the second decodes
			// with a power-of-two sample size that keeps both sides at least REQUIRED_SIZE.
			BitmapFactory.Options o = new BitmapFactory.Options();

			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(filePath);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			// Example: 400x300 with size 40 halves to 200x150 and then to 100x75, scale 4; the
			// next halving would give 37, which is under 40. Read or decode errors leave the
			// result null.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream fis2 = new FileInputStream(filePath);
			b = BitmapFactory.decodeStream(fis2, null, o2);
			fis2.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {

		}

		return b;
	}

	public Bitmap getEventBitmap(String sImageName) {
		// Missing names fall back to "na.jpa".
		if (sImageName == null) {
			sImageName = "na.jpa";
		}
		if (sImageName.equals("")) {
			sImageName = "na.jpa";
		}

		// Images sit in subfolders named by the first two letters lowercased, so names must be at
		// least two characters long.
		String sfirsttwocharacters = sImageName.substring(0, 2).toLowerCase();
		sImageName = sfirsttwocharacters + "/" + sImageName;

		Bitmap b = null;
		try {

			b = getBitmap(appprop.getImagesPath() + sImageName, 40);
			if (b == null) {

				// When decoding returns null, the result falls back to bmna; test builds also show
				// a toast.
				b = bmna;
				if (VersionService.isTestVersion()) {// toast
					Context context = cRoot;
					CharSequence text = "no Picture found: " + sImageName;
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				}
			}
		} catch (Exception e) {
			if (VersionService.isTestVersion()) {// toast
				Context context = cRoot;
				CharSequence text = "no Picture found: " + sImageName;
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		}
		return b;
	}

	public Bitmap getPhaseBitmap(String sImageName) {
		// Phases without an image return null, and there is no fallback picture.
		if (sImageName == null) {
			return null;
		}
		if (sImageName.equals("")) {
			return null;
		}
		String sfirsttwocharacters = sImageName.substring(0, 2).toLowerCase();
		sImageName = sfirsttwocharacters + "/" + sImageName;

		Bitmap b = null;
		try {

			b = getBitmap(appprop.getImagesPath() + sImageName, 20);
			if (b == null) {
				if (VersionService.isTestVersion()) {// toast
					Context context = cRoot;
					CharSequence text = "no Picture found: " + sImageName;
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				}
			}
		} catch (Exception e) {
			if (VersionService.isTestVersion()) {// toast
				Context context = cRoot;
				CharSequence text = "no Picture found: " + sImageName;
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		}
		return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cRoot = this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		appprop = AppProperties.getInstance();
		Bundle b = getIntent().getExtras();
		// The caller must pass a "year" extra holding an integer string.
		String sYear = b.getString("year");

		iYear = Integer.valueOf(sYear);

		bmna = BitmapFactory.decodeFile(appprop.getImagesPath() + "/na/na.jpa");
		setEventspointer(iYear);

		hmbitmaps = new HashMap<String, Bitmap>();
		// Window features are requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		requestWindowFeature(Window.FEATURE_PROGRESS);

		// Get the screen
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		iScreenHeight = metrics.heightPixels;

		iScreenWidth = metrics.widthPixels;
		iOrientation = display.getOrientation();

		RelativeLayout relativeLayout = new RelativeLayout(this);

		yp = new YearPicker(this);

		relativeLayout.addView(yp);
		setContentView(relativeLayout);

		// The ok button is centred horizontally 60 pixels above the bottom edge.
		tlbok = new RoundedButton(iScreenWidth / 2, iScreenHeight - 60, 3.0f,
				"ok");
		tlbok.setiRadius(28);

	}

	public void setEventspointer(int iSearchedyear) {
		// Linear search for the first event with year at least iSearchedyear. Example: years
		// [1600, 1620, 1650] and 1610 give 1. If no event qualifies, the pointer stays 0.
		int spointer = 0;
		int iTimelinesize = HistoryData.getEventsIntimeline().size();

		boolean bafound = true;
		int i = 0;

		while (i < iTimelinesize && bafound) {

			Event e = HistoryData.getEventsIntimeline().get(i);
			int iyear = Integer.valueOf(e.getYear());

			if (iSearchedyear <= iyear) {
				spointer = i;
				bafound = false;
			}

			i++;
		}
		iEventspointer = spointer;

	}

	/**
	 * Pixel centre of a phase box, as used by drawPhase.
	 */
	class ScreenPosition {
		ScreenPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		int x;
		int y;
	}

}
