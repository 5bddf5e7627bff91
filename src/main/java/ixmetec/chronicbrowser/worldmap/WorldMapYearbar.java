/*
 * Draws a horizontal time bar over a window of timelineYearRange years centred on the current
 * HistoryDate, and labels it with either years or months. It also turns touches on the bar into a
 * day-id marker. Positions are day ids counting 365 days per year; they become pixels through
 * width divided by the window length in days. setDimension and setYear supply the geometry and
 * date that draw and istouched read, so both must be called before either. istouched stores the
 * touched day id and a pressed flag, and the next draw shows that day as a green label beside the
 * yellow label for the current date.
 */
package ixmetec.chronicbrowser.worldmap;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;

public class WorldMapYearbar {

	public static final double DAYS_IN_YEAR = 365d;

	/**
	 * Reused for the background rectangle on every draw so no Rect is allocated per frame.
	 */
	Rect rec = new Rect();

	/**
	 * Upper limit, in years, for the right edge of the visible window; draw and istouched shift
	 * the window left so it never passes maxYear * 365.
	 */
	int maxYear;


	Paint paint = new Paint();

	float yearBarHeight = 0f;
	float width = 0f;
	boolean timeScalePressed = false;
    HistoryDate historyDate;
    float timelineYearRange;
    float yearsMargin;

	// Abstand zwischen den beschrifteten Jahren
	int[] scale = new int[]{1,2,5,10,20,50,100,150,200,250,350,500,1000};
    /**
     * Day id under the last touch on the bar, set by istouched and drawn only while
     * timeScalePressed is true.
     */
    private int timeScalaDatemarker;

    private final int backgroundColor;

    private final DateFormatterService dateFormatterService;
    private final String bcText;
    private final String adText;

    private final float yearTextSize;

    public WorldMapYearbar(DateFormatterService dateFormatterService, Resources resources) {
        super();
        paint.setAntiAlias(true);

        maxYear = HistoryDate.REAL_WORLD_CURRENT_YEAR;
        this.dateFormatterService = dateFormatterService;
        yearTextSize = resources.getDimension(R.dimen.year_bar_text_size);
        backgroundColor = resources.getColor(R.color.yearbar_color);
        bcText = dateFormatterService.getBc();
        adText = dateFormatterService.getAd();
    }


    /**
     *
     * @param canvas
     * @param abjahr
     * @param mindate
     * @param fpixelperday
     * @param textsize
     * @param y
     */
    private void drawYearMarker(
            Canvas canvas,
            final int abjahr,
            final int mindate,
            final float fpixelperday,
            final float textsize,
            final float y) {
		// abjahr is a day id, not a year; the yellow label for the current date is placed at its
		// pixel offset from mindate.
		int aktjahr = abjahr;

		//draw now year
		drawYearLabel(
		        historyDate.getYear(),
                historyDate.getMonth(),
                historyDate.getDay(),
                (int) (fpixelperday * (abjahr - mindate)),
                yearBarHeight / 2,
                canvas,
                Color.YELLOW,
                true,
                y,
                textsize,
                width);

		// The touched day is shown with a year only (month and day passed as 0), since
		// timeScalaDatemarker / 365 drops the rest.
		if (timeScalePressed) {
			aktjahr = timeScalaDatemarker;
			int xPosMarker = (timeScalaDatemarker - mindate);

			float verschiebungx = fpixelperday * xPosMarker;

			paint.setColor(Color.RED);

			drawYearLabel(aktjahr / 365, 0, 0, verschiebungx,
					yearBarHeight / 2, canvas, Color.GREEN, true, y, textsize, width);
		}

	}

	/**
	 *
	 * @param canvas
	 */
	private void drawYellowRect(final Canvas canvas) {
		rec.set(0, 0, (int) width, (int) yearBarHeight);

		if (timeScalePressed) {
			paint.setColor(backgroundColor);
		} else {
			paint.setColor(backgroundColor);
		}

		canvas.drawRect(rec, paint);
	}

	/**
	 *
	 * @param iday
	 * @param scalaabstand
	 * @return
	 */
	private int getFirstVisibleYearFromLeft(final int iday,
                                            final int scalaabstand) {
		// finde erstes beschriftetes Jahr nach dem min date

		int j = ((int) Math.floor((iday / DAYS_IN_YEAR) / scalaabstand) + 1) * scalaabstand;
		// Converts the chosen year back to a day id. Example: iday 730500 (about 2001.4 years)
		// with step 50 gives floor(40.03) + 1 = 41, times 50 = 2050, times 365 = 748250. An exact
		// multiple still moves to the next one, so -365000 with step 50 gives -950 years.
		j = (int) (j * DAYS_IN_YEAR);
		return j;

	}

	/**
	 * Abstand zwischen den beschrifteten Jahren
	 *
	 *
	 */
	private int getScalaAbstandinJahre(final float fjahrebreite, boolean suchen) {


		// Holds an index into scale; if no entry is wide enough, it stays 0 and the spacing falls
		// back to 1 year.
		int ScalaAbstandinJahre = 0;

		int i = 0;
		while (i < scale.length && suchen)
		{
			// Picks the first spacing whose pixel width exceeds the minimum label gap. Example: 2
			// px per year and yearsMargin 60 fails up to 20 (40 px) and stops at 50 (100 px).
			if (scale[i] * fjahrebreite > yearsMargin)
			{
				 suchen = false;
				 ScalaAbstandinJahre = i;
			}
			i = i + 1;
		}
		return scale[ScalaAbstandinJahre];
	}

    /**
	 *
	 * @param amonth
	 * @return
	 */
	protected static int getUproundedQuarter(final int amonth) {

		int ret = amonth;
		// Rounds months up to 1, 4, 7 or 10; months 11 and 12, and any value outside 1..12, map to
		// 1.
		if (amonth == 1)
			ret = 1;
		else if (amonth <= 4)
			ret = 4;
		else if (amonth <= 7)
			ret = 7;
		else if (amonth <= 10)
			ret = 10;
		else {
			ret = 1;
		}
		return ret;
	}

	/**
	 *
	 * @return
	 */
	private float labelPosBottom() {
		// Baseline at 85 % of the bar height, used for labels drawn in the lower half.
		return yearBarHeight - 0.15f * yearBarHeight;
	}

	/**
	 *
	 * @param theheight
	 * @return
	 */
	private float labelPosTop(final float theheight) {
		// Lifts the baseline by twice the given half text height, with an offset of 15 % of the
		// bar height.
		return 0 - (theheight * 2f) + yearBarHeight * 0.15f;
	}

	/**
	 *
	 * @param scalaabstand
	 * @param jahr
	 * @return
	 */
	private boolean labelPositionUntenOben(final int scalaabstand, final int jahr) {
		int j;
		j = jahr / 365;

		// Alternates label sides by the label's index along the scale. Example: step 50 and year
		// 2050 give 41, which is odd, so the label goes at the bottom. Java's % keeps the sign, so
		// negative odd indices also give true.
		return (j / scalaabstand) % 2 != 0;
	}

	public void draw(boolean drawmonths, Canvas canvas) {
		final int imid = historyDate.getDayId();

		int mindate, maxdate;


		// Half the window in days. Example: a 100-year range gives 18250 days on each side of the
		// current day id.
		int fe = (int)((timelineYearRange * DAYS_IN_YEAR) / 2);
		mindate = imid - fe;
		maxdate = imid + fe;



		// Near the upper limit the window keeps its full length but is shifted left rather than
		// centred.
		if (maxdate > maxYear * DAYS_IN_YEAR)
		{
			maxdate = (int)(maxYear *DAYS_IN_YEAR);
			mindate = maxdate - (int)((timelineYearRange * DAYS_IN_YEAR));
		}
		float fpixelperday = (float) (width / (timelineYearRange * DAYS_IN_YEAR));

		// Height used for the marker label boxes, one eighth taller than the bar itself.
		final float fy = yearBarHeight + yearBarHeight / 8f;

		drawYellowRect(canvas);

		int yearDistanzeineinheiten = getScalaAbstandinJahre(
                (width / timelineYearRange), true);

		if (drawmonths) {
			// Monatsbeschriftung zeichnen anhand der Pixel pro Tag
			float monthsagain = 30f * fpixelperday;

            Log.v("Debug Text Size", "fpixelperday * 30f : " + monthsagain + " fJareszahlenabstaende : " + yearsMargin);
			boolean ausdichterstellung;
			// If monthly labels would sit closer than the margin, this steps by quarters
			// instead of single months.
			if (monthsagain < yearsMargin)
				ausdichterstellung = true;
			else
				ausdichterstellung = false;

			HistoryDate  di = HistoryDate.getHistoryDateFromDayId(mindate);
            // img tracks the month number of the next label independently of di; only img decides
            // whether a year or a month name is drawn.
            int img = getUproundedQuarter(di.getMonth());
			di =  new HistoryDate(di.getYear(), getUproundedQuarter(di.getMonth()), 1);

			// The loop starts at the first of the rounded-up quarter month in the window's first
			// year, which can lie before mindate.
			int i = di.getDayId();
			paint.setColor(Color.BLACK);

			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(yearTextSize);


            boolean position = false;

			while (i < maxdate)
			{

				di = HistoryDate.getHistoryDateFromDayId(i);

				// Labels up to half a year left of the window are still drawn, so a label partly
				// inside the left edge is not cut off.
				if (i >  mindate -  DAYS_IN_YEAR / 2  && i < maxdate)
				{
					float aktposition = fpixelperday * ((float) i - mindate);

					// A month value of 1 marks a new year, so the year number is drawn in place of
					// January.
					if (img == 1)
					{
						canvas.drawText(String.valueOf(di.getYear()), aktposition, yearBarHeight - (yearBarHeight / 4f), paint);

					}
					else {
						String monthstring = dateFormatterService.getMonthShort(img);
						if (position)
						{
							canvas.drawText(monthstring, aktposition, labelPosBottom(), paint);
							canvas.drawLine(aktposition, 0f, aktposition, yearBarHeight / 4f, paint);
						}
						else {
							canvas.drawText(monthstring, aktposition, labelPosTop(TextMeasureHelper.getHalfeYSize(monthstring)), paint);
                            canvas.drawLine(aktposition, yearBarHeight, aktposition, yearBarHeight - (yearBarHeight / 4f), paint);
                        }

					}

				}

				// In quarter mode img runs 1, 4, 7, 10, then 13 wraps to 1; in monthly mode it
				// runs 1 to 12.
				if (ausdichterstellung)
				{
					img += 3;
				}
				else {
					img += 1;
				}
				if (img > 12)
				{
					img = 1;
					// The label after the wrap is a year, so it is drawn 1.3 times larger than the
					// month names.
					paint.setTextSize(yearTextSize * 1.3f);
				}
				else
					paint.setTextSize(yearTextSize);
				di.addMonthes(ausdichterstellung ? 3 : 1);
				i = di.getDayId();

				// Toggling keeps neighbouring month labels on opposite sides of the bar.
				position = !position;

			}


		} else {
			int jahre;

			jahre   = getFirstVisibleYearFromLeft(mindate,
                    yearDistanzeineinheiten);

			paint.setTextSize(yearTextSize);
			// jahre is a day id stepping by whole scale intervals of 365 days, so labels stay on
			// multiples of the spacing.
			while (jahre < maxdate) {
				paint.setTextAlign(Paint.Align.CENTER);

				if (jahre > mindate && jahre < maxdate)
				{
					float posx = fpixelperday * ((float) jahre - mindate);

					paint.setColor(Color.rgb(178, 178, 178));

					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.FILL);
					// zeichne jahreszahl darunter und darüber

					boolean istuntenoben = labelPositionUntenOben(yearDistanzeineinheiten, jahre);

					// Integer division truncates toward zero, so negative day ids can land a year
					// off the label's intended value, and the snapping below corrects this.
					// Example: -1496 with spacing 10 rounds to -1500. Years of 500 and later are
					// never snapped.
					int jahreszahl = jahre / 365;
					// Snaps the year computed from the day ID to 50, 10 or 5 depending on age, where
					// the labels lie at least that many years apart.
					// Example: -3012 becomes -3000.
					if (jahreszahl < -3000 && yearDistanzeineinheiten >= 50)
					{
						jahreszahl = (int)(50 * Math.round(jahreszahl / 50d));
					}
					else if (jahreszahl < -1000 && yearDistanzeineinheiten >= 10)
					{
						jahreszahl = (int)(10 * Math.round(jahreszahl / 10d));
					}
					else if (jahreszahl < 500 && yearDistanzeineinheiten >= 5)
					{
						jahreszahl = (int)(5 * Math.round(jahreszahl / 5d));
					}

                    String yearStringWithBc1 = dateFormatterService.getYearStringWithBc(jahreszahl);
                    if (istuntenoben)
					{
						canvas.drawText(yearStringWithBc1, posx, labelPosBottom(), paint);
                        canvas.drawLine(posx, 0, posx, yearBarHeight / 3f, paint);

                    }
					else {
						canvas.drawText(yearStringWithBc1, posx, labelPosTop(TextMeasureHelper.getHalfeYSize(yearStringWithBc1)), paint);
                        canvas.drawLine(posx, yearBarHeight, posx, yearBarHeight - (yearBarHeight / 3f), paint);
                    }


				}
				jahre += yearDistanzeineinheiten * 365;

			}
		}
		// Markierung des aktuellen Datums
		drawYearMarker(canvas, historyDate.getDayId(), mindate, fpixelperday, yearTextSize, fy);

	}

	/**
	 * @param posx : Position des Headers in X
	 * @param posy : Position des Headers in Y
	 */
	public void drawYearLabel(final int ajahr,
							  final int amonat,
							  final int atag,
							  final float posx,
							  final float posy,
							  Canvas canvas,
							  final int borderColor,
							  final boolean favicon,
							  final float fdeltay,
							  final float adeltax,
							  final float amaxwidth) {

		float posxone = posx;
		String txt;

		if (ajahr < 0) {
			// Negative years are shown as positive numbers followed by the BC text. Years 1 to 299
			// get the AD text, while year 0 and years from 300 on get no suffix.
			txt = String.valueOf(ajahr * (-1)) + " " + bcText;
		} else if (ajahr < 300 && ajahr > 0) {
			txt = String.valueOf(ajahr) + " " + adText;
		} else {
			txt = String.valueOf(ajahr);
		}
		if (!favicon) {
			// The "~" prefix is added whenever favicon is false.
			txt = "~" + txt;
		}
		String ausgabe = "";
		if (amonat > 0)
		{
			ausgabe =dateFormatterService.getMonthShort(amonat);
			if (atag > 0)
			{
				ausgabe = ausgabe + " " + String.valueOf(atag);

			}
		}


		Paint pa = new Paint();
		pa.setAntiAlias(true);

		int jb = 0;
		int jahr = 0;

		pa.setColor(Color.BLACK);
		pa.setTextSize(adeltax);
		jahr = (int) pa.measureText(txt);

		pa.setTextSize(adeltax / 5f * 4f);
		jb = (int) pa.measureText(ausgabe);
		if (jb > jahr)
			jahr = jb;
		float absx;
		// Half the box width is half the wider of the two text lines plus 30 %. Example: widths 80
		// and 60 give 40 * 1.3 = 52.
		absx = jahr / 2 * 1.3f;

		// Keeps the whole box on screen. Example: posx 20 with half width 52 is moved to 52; a box
		// near the right edge is moved in to amaxwidth - 52.
		if (posxone - absx < 0)
			posxone = absx;

		if (posxone + absx > amaxwidth)
			posxone = amaxwidth - absx;
		canvas.drawRoundRect(
                new RectF(posxone - absx, posy - fdeltay / 2, posxone + absx, posy + fdeltay / 2),
                10, 10, pa);

		pa.setColor(borderColor);
		// The border colour is drawn inset by one pixel over the black box, so the black shows
		// only as a one-pixel outline.
		canvas.drawRoundRect(
                new RectF(posxone - absx + 1, posy + 1 - fdeltay / 2, posxone + absx - 1 , posy - 1 + fdeltay / 2),
                10, 10, pa);
		pa.setColor(Color.BLACK);


		pa.setTextAlign(Paint.Align.CENTER);
		pa.setTextSize(adeltax);

		canvas.drawText(txt, posxone, posy + 2, pa);

        pa.setTextSize(adeltax / 5f * 4f);
		// The month/day line uses 4/5 of the year text size and sits that far below the year line.
		canvas.drawText(ausgabe, posxone, posy + adeltax / 5f * 4f, pa);




	}

    /**
	 *
	 * @param ajahr
	 * @param amonat
	 * @param atag
	 * @return
	 */
	public int getDayID(Integer ajahr, Integer amonat, Integer atag) {
		// Missing parts count as 0. A null month makes (month - 1) * 30.5 negative, which moves
		// the result about 30 days before the year's start.
		if (amonat == null)
			amonat = 0;
		if (atag == null)
			atag = 0;
		if (ajahr == null)
			ajahr = 0;
		int faktor = (int) DAYS_IN_YEAR;
		int dayid = 0;
		double f;
		dayid = ajahr * faktor;
		// Months are treated as 30.5 days, and the + 0.5 rounds. Example: 2000, 3, 15 gives 730000
		// + (int)(61 + 15 + 0.5) = 730076.
		f = ((amonat - 1) * 30.5f) + atag;
		f = f + 0.5;
		dayid = dayid + (int) f;

		return dayid;

	}

	/**
	 * Timescala datum abfragen
	 *
	 * @return
	 */
	public int getTimeScalaDatemarker() {
		return timeScalaDatemarker;
	}

	/**
	 * prüft ob auf die Zeitleiste geklickt wurde
	 *
	 * @param point
	 * @return
	 */
	public boolean istouched(FloatPoint point) {
		// Touches up to 3 px below the bar still count as hits on it.
		if (point.getY() <= yearBarHeight + 3) {
			int mindate;
			int maxdate;
			int imid = historyDate.getDayId();
			int fe = (int) ((timelineYearRange * DAYS_IN_YEAR) / 2);
			mindate = imid - fe;
			maxdate = imid + fe;

			if (maxdate > maxYear * DAYS_IN_YEAR)
			{
				maxdate = (int)(maxYear *DAYS_IN_YEAR);
				mindate = maxdate - (int)((timelineYearRange * DAYS_IN_YEAR));
			}

			// Maps the x position linearly onto the same window that draw uses. Example: width
			// 1000, window 0 to 36500 and x 250 give day id 9125.
			double jahresnummer = (maxdate - mindate) * point.getX() / width
					+ mindate;


			int datemarker = (int) jahresnummer;

			timeScalePressed = true;
			timeScalaDatemarker = datemarker;

		} else
			timeScalePressed = false;

		return timeScalePressed;

	}

	/**
	 * afwidth and afJahresleiste are the bar's size in pixels, afzeitspannejahre is the visible
	 * span in years, and ayearlabelmargin is the minimum pixel gap between labels.
	 */
	public void setDimension(final float afwidth,
							 final float afJahresleiste,
							 final float afzeitspannejahre,
							 final float ayearlabelmargin) {


		yearBarHeight = afJahresleiste;
		width = afwidth;

		timelineYearRange = afzeitspannejahre;
		yearsMargin = ayearlabelmargin;
	}

	public void setTimeScalePressed(final boolean timeScalePressed) {
		this.timeScalePressed = timeScalePressed;
	}

	public void setYear(final HistoryDate historyDate) {
		this.historyDate = historyDate;
	}

}
