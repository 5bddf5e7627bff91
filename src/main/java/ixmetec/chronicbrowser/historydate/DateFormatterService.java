/*
 * Turns HistoryDate values and date parts into display labels, using month abbreviations and era
 * suffixes taken from string resources named by a language code. The constructor calls
 * setLanguage, which loads the bc_ and ad_ strings and rebuilds the month list through
 * initMonthes, so a month number can be used directly as a list index. Negative years are shown as
 * their absolute value followed by the BC suffix. Unknown parts, given as 0 (or as an empty string
 * in getDateString), are left out of the label.
 */
package ixmetec.chronicbrowser.historydate;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.helpers.ResourceHelper;

public class DateFormatterService {
	/**
	 * Index 0 holds an empty string and indexes 1 to 12 hold the abbreviations in resource order.
	 */
	private List<String> monthNames;
	private String bc;
	private String ad;
	private Context context;
	
	public DateFormatterService(Context context, String lang) {
		this.context = context;
		setLanguage(lang);
	}
	

	public String getAd() {
		return ad;
	}

	public String getBc() {
		return bc;
	}
	
	/**
	 * Negative years get the BC text and years 0 to 299 get the AD text. From 300 on the suffix is
	 * empty, so later years show only the number.
	 */
	public String getBcOnly(int year) {
		if (year<0)
			return bc;
		else if (year==0)
			return ad;
		
		else if (year<300)
			return ad;
		else
			return "";
	}
	
	/**
	 * Joins the known parts with hyphens, day first. The day is added only when the month is
	 * known. Example: day 14, month 7, year -500 gives "14-7-500 " followed by the BC text.
	 */
	public String getDateLabelShort(HistoryDate date) {
		if (date == null) {
			return "";
		}
		int year = date.getYear();
		String res = "";

		boolean bc = false;
		if (year < 0) {
			res = "" + year * -1;
			bc = true;
		} else
			res = "" + year;

		int monat = date.getMonth();
		if (monat != 0) {
			res = monat + "-" + res;
			int day = date.getDay();
			if (day != 0)
				res = day + "-" + res;
		}


		if (bc) {
			res += " ";
			res += this.bc;
		}

		return res;
	}
	
	/**
	 * Neither date nor sLangShort is null-checked. The "en" branch puts the month before the day,
	 * while every other language puts the day first.
	 */
	public String getDateLabelShortMonth(HistoryDate date,String sLangShort) {

	if (sLangShort.equals("en"))
		if (date.getDay() == 0 && date.getMonth() == 0) {
			return getYearStringWithBc(date);
		} else if (date.getDay() == 0) {
			return getMonthShort(date) + " " + getYearStringWithBc(date);
		} else {
			return getMonthShort(date) + " " + date.getDay() + " " + getYearStringWithBc(date);
		}
	else
		if (date.getDay() == 0 && date.getMonth() == 0) {
			return getYearStringWithBc(date);
		} else if (date.getDay() == 0) {
			return getMonthShort(date) + " " + getYearStringWithBc(date);
		} else {
			return date.getDay() + " " + getMonthShort(date) + " " + getYearStringWithBc(date);
		}
	}

	public String getDateString(HistoryDate date) {
		if (date == null)
			return "";
		return getDateString(String.valueOf(date.getDay()),String.valueOf(date.getMonth()),String.valueOf(date.getYear()));
	}

	/**
	 * A day is written with a trailing dot. A numeric month becomes its abbreviation with a space
	 * on each side, and a non-numeric month is copied with a dot. The year is added only when it
	 * is numeric. Example: "3", "5", "-12" gives "3. " + month 5 + " 12 " + the BC text.
	 */
	public String getDateString(String sDay,String sMonth,String sYear ) {
		String ret = "";
		


			if (sDay.equals("") || sDay.equals("0"))
				;// Tag nicht bekannt
			else
				ret += sDay + ".";

			if (sMonth.equals("") || sMonth.equals("0")) {
				;// Monat nicht bekannt
			} else {//Monat bekannt
				if (HBFunctions.isNumeric(sMonth)){
					ret += " " + getMonthShort( Integer.parseInt(sMonth)) + " ";
				}
				else{
					ret += sMonth + ".";
				}
				
			}
			if (HBFunctions.isNumeric(sYear)) {
				if (Integer.parseInt(sYear) < 0)
					ret += Integer.parseInt(sYear) * -1 + " " + bc;// plus "v.Chr." (=BC)
				else
					ret += sYear;// sonst selbst das Jahr setzen
			}
		


		return ret;

	}
	
	
	/**
	 * Returns only the month and day, in the same order per language as getDateLabelShortMonth. It
	 * gives an empty string when neither part is known.
	 */
	public String getMonthDayOnly(HistoryDate date,String sLangShort) {

		if (date == null) {
			return "";
		}

		if (sLangShort.equals("en"))
			if ((date.getDay() <= 1) && date.getMonth() <= 0) {
				return "";
			} else if (date.getDay() == 0) {
				return getMonthShort(date);

				// sonst Tag anhängen
			} else
				return getMonthShort(date) + " " + date.getDay();
		else
		if ((date.getDay() <= 0) && date.getMonth() <= 0) {
			return "";
		} else if (date.getDay() == 0) {
			return getMonthShort(date);

			// sonst Monat anhängen
		} else
			return date.getDay() + " " + getMonthShort(date);
	}
	
	/**
	 * Looks up the month directly by index. A month above the number of loaded tokens makes the
	 * list lookup throw.
	 */
	public String getMonthShort(int month) {
		if (month==0)
			return "";
		
		return monthNames.get(month);
	}
	
	public String getMonthShort(HistoryDate date) {
		if (date == null) {
			return "";
		}

		int month = date.getMonth();
		return getMonthShort(month);
	}
	
	/**
	 * Prints the absolute year and its era suffix. trim removes the trailing space when the suffix
	 * is empty, e.g. 1500 gives "1500" and -44 gives "44" plus the BC text.
	 */
	public String getYearStringWithBc(int year) {
		
		
		return (Math.abs(year)+" "+getBcOnly(year)).trim();
		
		
	}
	
	public String getYearStringWithBc(HistoryDate historyDate) {
		if (historyDate == null) {
			return "";
		}
		int year = historyDate.getYear();
		return getYearStringWithBc(year);
		
	}

	/**
	 * Requires monthNames to exist already, which setLanguage ensures. The list is cleared before
	 * it is refilled, so calling this again replaces the months instead of appending to them.
	 */
	public void initMonthes(Context context, String lang) {
		monthNames.clear();
		String monthshort = ResourceHelper.getStringResourceByName(context , "monthshort_" + lang);

		// The resource holds the abbreviations separated by semicolons. Empty tokens are skipped
		// by StringTokenizer, which would shift later months to lower indexes.
		StringTokenizer tkn = new StringTokenizer(monthshort, ";");

		// Index 0 bleibt leer, damit Monat 1 an Index 1 steht
		monthNames.add("");

		while (tkn.hasMoreElements()) {
			monthNames.add( tkn.nextToken());

		}

	}
	
	public void setLanguage(String lang) {
		this.bc = ResourceHelper.getStringResourceByName(context , "bc_" + lang);
		this.ad = ResourceHelper.getStringResourceByName(context , "ad_" + lang);
		
		this.monthNames = new ArrayList<>();
		initMonthes(context, lang);
	}

}
