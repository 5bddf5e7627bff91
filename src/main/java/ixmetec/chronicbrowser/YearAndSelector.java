package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.options.OptionHandler;

/**
 * Handles symbol which shows year and following "buttons" shown around year
 * symbol
 */
public class YearAndSelector {

	// whether the user is in date selection mode (selection box is shown)
	boolean dateSelectionMode = false;

	Canvas canvas = null;
	
	String sLanguage = "en";
	
	/**
	 * Share controlling the transparency of the year watermark
	 */
	float fPercent = 1.0f;

	// for date part selection, y coordinate of upper button line
	int iReiheoben;
	// for date part selection, y coordinate of lower button line
	int iReiheunten;
	// Height of year symbol
	int iTextHeight;
	// Width of year symbol
	int iTextWidth;

	// Left border of date selection control
	// (basis for button positioning)
	int iBoxleft;
	// Right border of date selection control
	// (basis for button positioning)
	int iBoxright;
	// Bottom border of date selection control
	// (basis for button positioning)
	int iBoxbottom;
	// Top border of date selection control
	// (basis for button positioning)
	private int iBoxtop;

	// Distance between border of control and first button
	int iRandDateselectionButtons;

	// Distance between buttons inside the two lines of date selection control
	int iAbstandDateselectionButtons;

    private boolean bMonateanzeigen = false; // to show months when available

    String sAppType = "";

	// Distance between left border of control and first button
	int iAbstandersterButtonvonBoxLinks = 0;

	// Toolkit for drawings Selection boxes, symbol, ...
	Paint mypaint = new Paint();
	// Actual available Screenwidth
	int iScreenWidth;
	// Actual available Screenheight
	int iScreenHeight;

	private int iYearmin; // lower year as limit
	private int iYearmax; // upper year as limit
	private OptionHandler optionHandler;

	// Size of Year for Display at Timeline
	int iYearinTimelineTextsize;

    /**
     *  Handling the formatting of the date like getting a string representing before or after Christ
     */
    private final DateFormatterService dateFormatterService;

	/**
	 * Buttons for date part selection "modify"
	 */
	RoundedButton buttonSelectDateDecadeplus;
	RoundedButton buttonSelectDateYearplus;
	RoundedButton buttonSelectDateMonthplus;
	RoundedButton buttonSelectDateDecademinus;
	RoundedButton buttonSelectDateYearminus;
	RoundedButton buttonSelectDateMonthminus;
	RoundedButton buttonSelectDateCenturyplus;
	RoundedButton buttonSelectDateMilleniumplus;
	RoundedButton buttonSelectDateCenturyminus;
	RoundedButton buttonSelectDateMilleniumminus;

	/**
	 * Construktor for instance
	 * 
	 * @param iScreenWidth        Actual available Screenwidth
	 * @param iScreenHeight       Height of display
	 * @param iYearmin            first (smallest) year of chronicle
	 * @param iYearmax            last (biggest) year of chronicle
	 * @param sAppType            WW2 or other (with centuries, millenia)
	 * @param iAbstandRandButtons margin of tool from relevant borders
	 * @param optionHandler       instance of Properties handler
	 * @param dateFormatterService Handler for getting strings like bc or displaying a Date
	 */
	public YearAndSelector(int iScreenWidth, int iScreenHeight, int iYearmin, int iYearmax, String sAppType,
										 int iAbstandRandButtons, OptionHandler optionHandler, DateFormatterService dateFormatterService) {
		this.iScreenWidth = iScreenWidth;
		this.iScreenHeight = iScreenHeight;
		this.optionHandler = optionHandler;
		setiYearmin(iYearmin);
		setiYearmax(iYearmax);
		this.sAppType = sAppType;

		mypaint.setAntiAlias(true);
		mypaint.setTypeface(Typeface.DEFAULT);

		// The text size must be set before setBoxSize runs below, because setBoxSize measures
		// "9999" at this size. The buttons built afterwards take their positions from the box
		// coordinates it computes, so this order cannot change. On a 480 px tall landscape screen,
		// the size is 480 / 3 = 160.
		iYearinTimelineTextsize = 0;
		// Determining text size
		if (iScreenWidth > iScreenHeight)
			iYearinTimelineTextsize = iScreenHeight / 3;
		else
			iYearinTimelineTextsize = iScreenWidth / 3;

		// determining border coordinates of the DateSelection control
		setBoxSize(iAbstandRandButtons);
		this.dateFormatterService = dateFormatterService;

		// Button for date part selection
		if (sAppType.startsWith("WW2")) {
			// only 3 date parts available

			buttonSelectDateDecadeplus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 1), iReiheoben, 1.0f, "+D");
			// Four column slots exist (index 0 to 3). The WW2 layout leaves slot 0 empty and puts
			// Decade, Year and Month in slots 1 to 3.
			buttonSelectDateYearplus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 2), iReiheoben, 1.0f, "+Y");
			buttonSelectDateMonthplus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 3), iReiheoben, 1.0f, "+M");

			buttonSelectDateDecademinus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 1), iReiheunten, 1.0f, "-D");
			buttonSelectDateYearminus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 2), iReiheunten, 1.0f, "-Y");
			buttonSelectDateMonthminus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 3), iReiheunten, 1.0f, "-M");

			// Placeholder buttons keep these fields non-null in WW2 mode. buttontouched and
			// drawYearAndSelector never consult them there.
			buttonSelectDateCenturyplus = new RoundedButton();
			buttonSelectDateMilleniumplus = new RoundedButton();
			buttonSelectDateCenturyminus = new RoundedButton();
			buttonSelectDateMilleniumminus = new RoundedButton();

		} else {
			// In this branch the two month buttons stay null. Every access to them is guarded by
			// the "WW2" prefix check. "+M"/"-M" here means millennium, not month.
			buttonSelectDateMilleniumplus = new RoundedButton(iAbstandRandButtons, iBoxleft
							+ iRandDateselectionButtons + (iAbstandDateselectionButtons * 0), iReiheoben, 1.0f, "+M");
			buttonSelectDateCenturyplus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 1), iReiheoben, 1.0f, "+C");
			buttonSelectDateDecadeplus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 2), iReiheoben, 1.0f, "+D");
			buttonSelectDateYearplus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 3), iReiheoben, 1.0f, "+Y");

			buttonSelectDateMilleniumminus = new RoundedButton(iAbstandRandButtons, iBoxleft
							+ iRandDateselectionButtons + (iAbstandDateselectionButtons * 0), iReiheunten, 1.0f, "-M");
			buttonSelectDateCenturyminus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 1), iReiheunten, 1.0f, "-C");
			buttonSelectDateDecademinus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 2), iReiheunten, 1.0f, "-D");
			buttonSelectDateYearminus = new RoundedButton(iAbstandRandButtons, iBoxleft + iRandDateselectionButtons
							+ (iAbstandDateselectionButtons * 3), iReiheunten, 1.0f, "-Y");
		}

	}

	/**
	 * determine month label depending on preferred language
	 *
	 * @param month    month 1...12 (anything else gives "Jan")
	 * @param language "de" or other for English
	 * @return month label
	 */
	private String getMonthLabel(int month, String language) {
		String monatsanzeige = "Jan";

		// language is dereferenced, so a null value throws. Any value other than "de" gives
		// English labels, and a month outside 1..12 gives "Jan".
		if (language.equals("de")) {
			switch (month) {

				case 1:
					monatsanzeige = "Jan";
					break;
				case 2:
					monatsanzeige = "Feb";
					break;
				case 3:
					monatsanzeige = "Mar";
					break;
				case 4:
					monatsanzeige = "Apr";
					break;
				case 5:
					monatsanzeige = "Mai";
					break;
				case 6:
					monatsanzeige = "Jun";
					break;
				case 7:
					monatsanzeige = "Jul";
					break;
				case 8:
					monatsanzeige = "Aug";
					break;
				case 9:
					monatsanzeige = "Sept";
					break;
				case 10:
					monatsanzeige = "Okt";
					break;
				case 11:
					monatsanzeige = "Nov";
					break;
				case 12:
					monatsanzeige = "Dez";
					break;
			}
		} else {
			switch (month) {

				case 1:
					monatsanzeige = "Jan";
					break;
				case 2:
					monatsanzeige = "Feb";
					break;
				case 3:
					monatsanzeige = "Mar";
					break;
				case 4:
					monatsanzeige = "Apr";
					break;
				case 5:
					monatsanzeige = "May";
					break;
				case 6:
					monatsanzeige = "Jun";
					break;
				case 7:
					monatsanzeige = "Jul";
					break;
				case 8:
					monatsanzeige = "Aug";
					break;
				case 9:
					monatsanzeige = "Sept";
					break;
				case 10:
					monatsanzeige = "Oct";
					break;
				case 11:
					monatsanzeige = "Nov";
					break;
				case 12:
					monatsanzeige = "Dec";
					break;
			}

		}
		return monatsanzeige;
	}

	// Events in the DateSelectionBox
	// get button instance pressed; later checks take precedence
	public String buttontouched(int iX, int iY) {

		// An empty string means no enabled button was hit. When buttons overlap, the last matching
		// check wins. The enabled flags are set only in drawYearAndSelector, so hit results follow
		// the most recent draw.
		String cButtonName = "";
		if (sAppType.startsWith("WW2")) {
			if (buttonSelectDateMonthplus.istouched(iX, iY) && buttonSelectDateMonthplus.isEnabled()) {
				cButtonName = "Monthplus";
			}
			if (buttonSelectDateMonthminus.istouched(iX, iY) && buttonSelectDateMonthminus.isEnabled()) {
                cButtonName = "Monthminus";
			}
		} else {
			if (buttonSelectDateMilleniumplus.istouched(iX, iY) && buttonSelectDateMilleniumplus.isEnabled()) {
				cButtonName = "Milleniumplus";
			}
			if (buttonSelectDateCenturyplus.istouched(iX, iY) && buttonSelectDateCenturyplus.isEnabled()) {
				cButtonName = "Centuryplus";
			}
			if (buttonSelectDateMilleniumminus.istouched(iX, iY) && buttonSelectDateMilleniumminus.isEnabled()) {
                cButtonName = "Milleniumminus";
			}
			if (buttonSelectDateCenturyminus.istouched(iX, iY) && buttonSelectDateCenturyminus.isEnabled()) {
                cButtonName = "Centuryminus";
			}
		}
		if (buttonSelectDateDecadeplus.istouched(iX, iY) && buttonSelectDateDecadeplus.isEnabled()) {
            cButtonName = "Decadeplus";
		}
		if (buttonSelectDateYearplus.istouched(iX, iY) && buttonSelectDateYearplus.isEnabled()) {
            cButtonName = "Yearplus";
		}
		if (buttonSelectDateDecademinus.istouched(iX, iY) && buttonSelectDateDecademinus.isEnabled()) {
            cButtonName = "Decademinus";
		}
		if (buttonSelectDateYearminus.istouched(iX, iY) && buttonSelectDateYearminus.isEnabled()) {
            cButtonName = "Yearminus";
		}

		return cButtonName;
	}

	/**
	 * Shows single Year symbol as a watermark
	 *
	 * @param canvas to draw on
	 * @param sLanguage language for month display
	 * @param date current display year (with month)
	 */
	public void drawSoloYear(Canvas canvas, String sLanguage, HistoryDate date) {

		int bIstVorBCAD = date.getYear();
		int bvasthismonth = date.getMonth();

		// Show year only if the watermark option is enabled
		if (OptionHandler.isShowWaterMark())
		{
			mypaint.setColor(Color.BLACK);
			
			// The watermark gets more opaque as fPercent falls. 0.5 gives alpha 80 and 0.0 gives
			// 130. From 0.9 upward it is fixed at 30, so it drops from about 41 at 0.89 to 30.
			if (fPercent < 0.9) {
				mypaint.setAlpha(
                        (int) ((float) (1.0 - fPercent) * 100f + 30f));
			} else {
                mypaint.setAlpha(30);
			}

			// Show year text at 70 % size if display should have month also
			int tempTextsize = iYearinTimelineTextsize;
			if (bMonateanzeigen) {
				// Integer arithmetic gives 70 % of the size, rounded down: 160 becomes 112.
				tempTextsize = tempTextsize * 140 / 200;
			}
			mypaint.setTextSize(tempTextsize);
			mypaint.setTextAlign(Paint.Align.CENTER);

			String ssBCAD = "";

			// The sign is dropped from the digits. A negative year is marked only by the BC label
			// drawn beneath it.
			if (bIstVorBCAD < 0) {
				ssBCAD = String.valueOf(bIstVorBCAD * -1);
			} else {
				ssBCAD = String.valueOf(bIstVorBCAD);
			}

			// Set size of written year
			Rect bounds = new Rect();
			mypaint.getTextBounds(ssBCAD, 0, ssBCAD.length(), bounds);
			// read height of year symbol
			int iTextHeight = bounds.height();
			// Position of year symbol on display
			int x = ((this.iScreenWidth / 2));
			// drawText places text on its baseline. Adding half the measured height therefore
			// centres the digits vertically on the screen.
			int y = ((this.iScreenHeight / 2) + (iTextHeight / 2));

			// Write year symbol
			mypaint.setTypeface(Typeface.DEFAULT);

			// Negative years get the BC label and years 1 to 299 get the AD label. Year 0 and
			// years from 300 upward show no label and can carry a month instead.
			String sBCAD = this.dateFormatterService.getBc();
			String sBCAD1 = this.dateFormatterService.getAd();
			// like "-500 BC"
			if (bIstVorBCAD < 0) {
				canvas.drawText(ssBCAD, x, y - (iTextHeight / 5), mypaint);
				// "BC" is written in smaller font below the year
				mypaint.setTextSize((int) (iYearinTimelineTextsize * .25));
				// The text size has just been reduced to a quarter. Every draw call sets the size
				// again at its start, so this change does not carry over.
				mypaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(" " + sBCAD + " ", x, y + (iTextHeight / 6), mypaint);
			} else if ((bIstVorBCAD < 300) && (bIstVorBCAD > 0)) {
				// "AD" is written in smaller font below the year
				canvas.drawText(ssBCAD, x, y - (iTextHeight / 5), mypaint);
				mypaint.setTextSize((int) (iYearinTimelineTextsize * .25));
				mypaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(" " + sBCAD1 + " ", x, y + (iTextHeight / 6), mypaint);
			} else {
				// no BC or AD shown, use a simplified display
				if (bMonateanzeigen) {
					// Figure out month Labels according to preferred language
					canvas.drawText(ssBCAD, x, y - 40, mypaint);
					// The month size is 60 px below the full year size, not the reduced 70 % size.
					// The offsets of -40 and +20 are fixed pixels and do not scale with the
					// screen.
					mypaint.setTextSize(iYearinTimelineTextsize - 60);
					String monatsanzeige = getMonthLabel(bvasthismonth, sLanguage);
					canvas.drawText(monatsanzeige, x, y + 20, mypaint);
				} else {// view year label only
					canvas.drawText(ssBCAD, x, y, mypaint);
				}
			}
		}
	}
	
	/**
	 * Shows single Year symbol & Date Selection box, if user requires it
	 * @param canvas to draw on
	 * @param sLanguage language for month display
	 * @param date current display year (with month)
	 */
	public void drawYearAndSelector(Canvas canvas, String sLanguage, HistoryDate date) {

		int bIstVorBCAD = date.getYear();
		int bvasthismonth = date.getMonth();

		// Show year only in date selection mode or if the watermark option is enabled
		if (dateSelectionMode || (OptionHandler.isShowWaterMark())) {

			// DateSelectionMode: date selection box shown on display
			if (dateSelectionMode) {

				RectF r5 = new RectF();

				r5.set(this.iBoxleft, this.iBoxtop, this.iBoxright, this.iBoxbottom);

				// Draw box where user can select what part of a date should be
				// modified
				mypaint.setAntiAlias(true);
				mypaint.setColor(Color.WHITE);
				// setColor also replaces the alpha, so each setAlpha call must follow its setColor
				// call.
				mypaint.setAlpha(140);
				mypaint.setTypeface(Typeface.DEFAULT);
				canvas.drawRoundRect(r5, 20, 20, mypaint);

				mypaint.setStyle(Paint.Style.STROKE);
				mypaint.setColor(Color.BLACK);
				mypaint.setAlpha(80);
				canvas.drawRoundRect(r5, 20, 20, mypaint);
				// The paint is shared by all drawing in this class. The style is set back here, or
				// the buttons and year text would be drawn as outlines only.
				mypaint.setStyle(Paint.Style.FILL_AND_STROKE);

				// Add text explaining the meaning of buttons
				mypaint.setColor(Color.BLACK);
				mypaint.setAlpha(250);
				// A fixed pixel size that does not scale with iYearinTimelineTextsize.
				mypaint.setTextSize(14);
				mypaint.setTextAlign(Paint.Align.CENTER);

				if (sAppType.startsWith("WW2")) {
					canvas.drawText("D=Decade   Y=Year   M=Month", iScreenWidth / 2, iBoxbottom - 5, mypaint);

				} else {
					canvas.drawText("M=Millenium  C=Century  D=Decade  Y=Year",

							iScreenWidth / 2, iBoxbottom - 5, mypaint);
				}

				// Show buttons
				mypaint.setColor(Color.rgb(130, 131, 178));
				mypaint.setAlpha(220);

				if (sAppType.startsWith("WW2")) {
					// Month buttons are always drawn in WW2 mode. Their enabled state is never
					// changed here.
					buttonSelectDateMonthminus.drawButton(canvas, mypaint);
					buttonSelectDateMonthplus.drawButton(canvas, mypaint);
				} else {


					// Enabling or disabling of buttons depending on values in
					// year and min and max
					if (bIstVorBCAD + 1000 < getiYearmax()) {
						// The checks are strict. With iYearmax 2000, +M is enabled only for years
						// up to 999. A disabled button is neither drawn nor reported by
						// buttontouched.
						buttonSelectDateMilleniumplus.setEnabled(true);
						buttonSelectDateMilleniumplus.drawButton(canvas, mypaint);
					} else {
						buttonSelectDateMilleniumplus.setEnabled(false);
					}

					if (bIstVorBCAD + 100 < getiYearmax()) {
						buttonSelectDateCenturyplus.setEnabled(true);
						buttonSelectDateCenturyplus.drawButton(canvas, mypaint);
					} else {
						buttonSelectDateCenturyplus.setEnabled(false);
					}

					// Enabling and disabling buttons, drawing them

					if (bIstVorBCAD - 1000 > getiYearmin()) {
						buttonSelectDateMilleniumminus.setEnabled(true);
						buttonSelectDateMilleniumminus.drawButton(canvas, mypaint);
					} else {
						buttonSelectDateMilleniumminus.setEnabled(false);
					}

					if (bIstVorBCAD - 100 > getiYearmin()) {
						buttonSelectDateCenturyminus.setEnabled(true);
						buttonSelectDateCenturyminus.drawButton(canvas, mypaint);
					} else {
						buttonSelectDateCenturyminus.setEnabled(false);
					}

				}			// Enabling and disabling buttons, drawing them

				// With iYearmax 2000, +D is enabled only up to year 1989 and +Y only up to 1998. A
				// step that would reach the limit exactly is not offered.
				if (bIstVorBCAD + 10 < getiYearmax()) {
					buttonSelectDateDecadeplus.setEnabled(true);
					buttonSelectDateDecadeplus.drawButton(canvas, mypaint);
				} else {
					buttonSelectDateDecadeplus.setEnabled(false);
				}

				// Enabling and disabling buttons, drawing them

				if (bIstVorBCAD + 1 < getiYearmax()) {
					buttonSelectDateYearplus.setEnabled(true);
					buttonSelectDateYearplus.drawButton(canvas, mypaint);
				} else {
					buttonSelectDateYearplus.setEnabled(false);
				}

				// Enabling and disabling buttons, drawing them

				if (bIstVorBCAD - 10 > getiYearmin()) {
					// With iYearmin -500, -D is enabled only from year -489 and -Y only from -498.
					// This mirrors the upper-limit checks.
					buttonSelectDateDecademinus.setEnabled(true);
					buttonSelectDateDecademinus.drawButton(canvas, mypaint);
				} else {
					buttonSelectDateDecademinus.setEnabled(false);
				}

				// Enabling and disabling buttons, drawing them

				if (bIstVorBCAD - 1 > getiYearmin()) {
					buttonSelectDateYearminus.setEnabled(true);
					buttonSelectDateYearminus.drawButton(canvas, mypaint);
				} else {
					buttonSelectDateYearminus.setEnabled(false);
				}

			} else {
				// not in date selection mode: year shown as watermark
				mypaint.setColor(Color.BLACK);
				// Same opacity rule as in drawSoloYear: 0.5 gives alpha 80, 0.0 gives 130, and 0.9
				// or more gives 30.
				if (fPercent < 0.9) {
					mypaint.setAlpha(
							(int) ((float) (1.0 - fPercent) * 100f + 30f));
				} else {
					mypaint.setAlpha(30);
				}

			}
			// Show year text at 70 % size if display should have month also
			int tempTextsize = iYearinTimelineTextsize;
			if (bMonateanzeigen) {
				// Integer arithmetic gives 70 % of the size, rounded down: 160 becomes 112.
				tempTextsize = tempTextsize * 140 / 200;
			}
			// In selection mode the colour and alpha are not reset before the year text. The year
			// is therefore drawn with the paint as left by the button drawing above.
			mypaint.setTextSize(tempTextsize);
			mypaint.setTextAlign(Paint.Align.CENTER);

			String ssBCAD = "";

			// The sign is dropped from the digits. A negative year is marked only by the BC label
			// drawn beneath it.
			if (bIstVorBCAD < 0) {
				ssBCAD = String.valueOf(bIstVorBCAD * -1);
			} else {
				ssBCAD = String.valueOf(bIstVorBCAD);
			}

			// Set size of written year
			Rect bounds = new Rect();
			mypaint.getTextBounds(ssBCAD, 0, ssBCAD.length(), bounds);
			// read height of year symbol
			int iTextHeight = bounds.height();

			// Position of year symbol on display
			int x = (iScreenWidth / 2);
			// drawText places text on its baseline. Adding half the measured height therefore
			// centres the digits vertically on the screen.
			int y = ((iScreenHeight / 2) + (iTextHeight / 2));

			// Write year symbol
			mypaint.setTypeface(Typeface.DEFAULT);

			// Negative years get the BC label and years 1 to 299 get the AD label. Year 0 and
			// years from 300 upward show no label and can carry a month instead.
			String sBCAD = this.dateFormatterService.getBc();
			String sBCAD1 = this.dateFormatterService.getAd();

			// like "-500 BC"
			if (bIstVorBCAD < 0) {
				canvas.drawText(ssBCAD, x, y - (iTextHeight / 5), mypaint);
				// "BC" is written in smaller font below the year
				mypaint.setTextSize((int) (iYearinTimelineTextsize * .25));
				mypaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(" " + sBCAD + " ", x, y + (iTextHeight / 6), mypaint);
			} else if ((bIstVorBCAD < 300) && (bIstVorBCAD > 0)) {
				// "AD" is written in smaller font below the year
				canvas.drawText(ssBCAD, x, y - (iTextHeight / 5), mypaint);
				mypaint.setTextSize((int) (iYearinTimelineTextsize * .25));
				mypaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(" " + sBCAD1 + " ", x, y + (iTextHeight / 6), mypaint);
			} else {
				// no BC or AD shown, use a simplified display
				if (bMonateanzeigen) {
					// Figure out month Labels according to preferred language
					canvas.drawText(ssBCAD, x, y - 40, mypaint);
					// The month size is 60 px below the full year size, not the reduced 70 % size.
					// The offsets of -40 and +20 are fixed pixels and do not scale with the
					// screen.
					mypaint.setTextSize(iYearinTimelineTextsize - 60);
					String monatsanzeige = getMonthLabel(bvasthismonth, sLanguage);
					canvas.drawText(monatsanzeige, x, y + 20, mypaint);
				} else {// view year label only
					canvas.drawText(ssBCAD, x, y, mypaint);
				}
			}
		}
	}

    /**
	 * Get top of drawn BoxArea
	 * @return boxtop
	 */
	public int getIBoxtop() {
		return iBoxtop;
	}

	/**
	 * Get screen height
	 * @return screen height 
	 */
	public int getiScreenHeight() {
		return iScreenHeight;
	}

	/**
	 * get screenwidth
	 * @return screenwidth
	 */
	public int getiScreenWidth() {
		return iScreenWidth;
	}


	/**
	 * Get Maximum Year supported
	 * @return maximum year
	 */
	public int getiYearmax() {
		return iYearmax;
	}

	/**
	 * Get smallest year supported
	 * @return minimum year
	 */
	public int getiYearmin() {
		return iYearmin;
	}

	/**
	 * Shows whether dateSelectionbox is shown and user in mode to select a part
	 * of the date to change to
	 *
	 * @return if user is in this mode
	 */
	public boolean isDateSelectionMode() {
		return dateSelectionMode;
	}

    /**
	 * To know whether Month symbol is on when showing year
	 *
	 * @return value
	 */
	public boolean isbMonateanzeigen() {
		return bMonateanzeigen;
	}

	/**
	 * Prepare Date Selection control, e.g. after changing screen size
	 * @param iAbstand distance from borders of layout
	 */
	public void setBoxSize(final int iAbstand) {

		// Determining text size for the current screen size
		if (iScreenWidth > iScreenHeight)
			iYearinTimelineTextsize = iScreenHeight / 3;
		else
			iYearinTimelineTextsize = iScreenWidth / 3;

		// create Paint instance to determine size
		Paint p = new Paint();
		p.setTextSize(iYearinTimelineTextsize);
		// constructor for determining size of text
		Rect bounds = new Rect();
		// get Bounds for year "9999"
		String txtTestYear = "9999";
		// The box is sized from the width and height of "9999" at the year text size. For example,
		// with a 800x480 screen, iAbstand 20, and a text 360 wide and 120 high: the margin is 30,
		// the upper row is at 130, the lower row at 350, and the box spans 200..620 by 100..380.
		// The button spacing is (420 - 60) / 3 = 120, which gives columns at x = 230, 350, 470 and
		// 590.
		p.getTextBounds(txtTestYear, 0, 4, bounds);
		// determines year height
		iTextHeight = bounds.height();
		// determines year width
		iTextWidth = bounds.width();

		// determine Size of Date Selection box
		// Distance between left right border and button instance
		this.iRandDateselectionButtons = iAbstand + (iAbstand / 2);
		// y coordinate for lower buttonline
		iReiheunten = (iScreenHeight / 2) + ((iTextHeight / 2) + (iTextHeight / 4) + iAbstand);
		// y coordinate for upper buttonline
		iReiheoben = (iScreenHeight / 2) - ((iTextHeight / 2) + (iTextHeight / 4) + iAbstand);
		// x coordinate for left border
		iBoxleft = (iScreenWidth / 2) - (iTextWidth / 2) - iAbstand;
		// x coordinate for right border
		iBoxright = (iScreenWidth / 2) + (iTextWidth / 2) + iAbstand;
		// y coordinate for top border
        iBoxtop = iReiheoben - iRandDateselectionButtons;
        // y coordinate for bottom border
		iBoxbottom = iReiheunten + iRandDateselectionButtons;
		// distance between 2 buttons
		iAbstandDateselectionButtons = (iBoxright - iBoxleft - 2 * iRandDateselectionButtons) / 3;

		// place existing buttons again at the new box coordinates
		if (buttonSelectDateDecadeplus != null) {
			int x0 = iBoxleft + iRandDateselectionButtons;
			int d = iAbstandDateselectionButtons;
			if (sAppType.startsWith("WW2")) {
				buttonSelectDateDecadeplus = new RoundedButton(iAbstand, x0 + d, iReiheoben, 1.0f, "+D");
				buttonSelectDateYearplus = new RoundedButton(iAbstand, x0 + d * 2, iReiheoben, 1.0f, "+Y");
				buttonSelectDateMonthplus = new RoundedButton(iAbstand, x0 + d * 3, iReiheoben, 1.0f, "+M");
				buttonSelectDateDecademinus = new RoundedButton(iAbstand, x0 + d, iReiheunten, 1.0f, "-D");
				buttonSelectDateYearminus = new RoundedButton(iAbstand, x0 + d * 2, iReiheunten, 1.0f, "-Y");
				buttonSelectDateMonthminus = new RoundedButton(iAbstand, x0 + d * 3, iReiheunten, 1.0f, "-M");
			} else {
				buttonSelectDateMilleniumplus = new RoundedButton(iAbstand, x0, iReiheoben, 1.0f, "+M");
				buttonSelectDateCenturyplus = new RoundedButton(iAbstand, x0 + d, iReiheoben, 1.0f, "+C");
				buttonSelectDateDecadeplus = new RoundedButton(iAbstand, x0 + d * 2, iReiheoben, 1.0f, "+D");
				buttonSelectDateYearplus = new RoundedButton(iAbstand, x0 + d * 3, iReiheoben, 1.0f, "+Y");
				buttonSelectDateMilleniumminus = new RoundedButton(iAbstand, x0, iReiheunten, 1.0f, "-M");
				buttonSelectDateCenturyminus = new RoundedButton(iAbstand, x0 + d, iReiheunten, 1.0f, "-C");
				buttonSelectDateDecademinus = new RoundedButton(iAbstand, x0 + d * 2, iReiheunten, 1.0f, "-D");
				buttonSelectDateYearminus = new RoundedButton(iAbstand, x0 + d * 3, iReiheunten, 1.0f, "-Y");
			}
		}

	}

	/**
	 * Switch on / Off date Selections (Decade, ...)
	 *
	 * @param bl true, if user wants to modify parts of selected year
	 */
	public void setDateSelectionMode(boolean bl) {
		this.dateSelectionMode = bl;
	}

	/**
	 * To display or not month
	 *
	 * @param v true/false value
	 */
	public void setbMonateanzeigen(final boolean v) {
		this.bMonateanzeigen = v;
	}

	/**
	 * Save screen height
	 * @param iScreenHeight pixel size of screen height
	 */
	public void setiScreenHeight(int iScreenHeight) {
		this.iScreenHeight = iScreenHeight;
	}

	/**
	 * pixel size of screen width to instance variable
	 * @param iScreenWidth pixel size of screen width
	 */
	public void setiScreenWidth(int iScreenWidth) {
		this.iScreenWidth = iScreenWidth;
	}

	/**
	 * set year maximum of browser
	 * @param iYearmax
	 */
	public void setiYearmax(int iYearmax) {
		this.iYearmax = iYearmax;
	}

	/**
	 * Browser lowest year
	 * @param iYearmin
	 */
	public void setiYearmin(int iYearmin) {
		this.iYearmin = iYearmin;
	}

}
