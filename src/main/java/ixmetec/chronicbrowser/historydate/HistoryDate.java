/*
 * Holds a date as year, month and day, where a month or day of 0 means unknown and a negative year
 * is BC. Every setter and constructor also caches dayid, a day count based on 365-day years, and a
 * decimal-year value derived from it. compareTo, equals and hashCode use only dayid, so a date
 * with an unknown month or day equals the first of that year or month. Arithmetic goes through
 * GregorianCalendar: add builds a calendar, adds to it, and writes the fields back through
 * setDatefromGreg, which recomputes the cached values. Year steps then clear the month and day.
 */
package ixmetec.chronicbrowser.historydate;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class HistoryDate implements Comparable<HistoryDate>, Serializable, Comparator<HistoryDate>,HasDate{
	public static final int MAPDEFS_MARKED_AS_INFINITE_YEAR = 2015;
	public static final int INFINITE_YEAR = 2100;
	public static int REAL_WORLD_CURRENT_YEAR = 2025;

	// Korrektur
	static final long correctur = -719530;


	public static HistoryDate from(int year,int month,int day)
	{
		return new HistoryDate(year, month, day);
	}

	private static final long serialVersionUID = 1L;
	private int day;
	private int month;
	private int year;
	/**
	 * Computed by getDayid and the only value used for ordering, equality and hashing.
	 */
	private int dayid; //Die Dauer in Tagen

	/**
	 * Derived from dayid by getYearsinDecimal.
	 */
	private float yearsindecimal;

	public HistoryDate(){
		setDate(0,0,0);

	}

	/**
	 * Unlike the three-argument constructor, this sets the month and day to 1 rather than 0.
	 */
	public HistoryDate(int year) {
		this.year = year;
		this.month=1;
		this.day=1;
		dayid = getDayid(year, month, day);
		yearsindecimal=getYearsinDecimal(dayid);

	}
	
	public HistoryDate(HistoryDate date) {
		int day = date.getDay();
		int month = date.getMonth();
		int year = date.getYear();
		this.day = day;
		this.month = month;
		this.year = year;
		dayid = getDayid(year, month, day);
		yearsindecimal=getYearsinDecimal(dayid);
	}

	/**
	 * Clamps the day to 0..31 and the month to 0..12 but leaves the year unchecked. It does not
	 * test whether the day exists in that month.
	 */
	public HistoryDate(int year, int month, int day){
		if (day < 0) {
			day = 0;
		}
		if (day > 31) {
			day = 31;
		}
		if (month < 0) {
			month = 0;
		}
		if (month > 12) {
			month = 12;
		}
		this.day = day;
		this.month = month;
		this.year = year;
		dayid = getDayid(year, month, day);
		yearsindecimal=getYearsinDecimal(dayid);
	}
	
	// Prüft, ob der Kalender beim Addieren von Jahren in BC-Jahren richtig rechnet
	private boolean apicorrect(){
		GregorianCalendar testc=new GregorianCalendar();
		testc.set(-3000, 1, 11);
		testc.add(Calendar.YEAR, -1000);
		return testc.get(Calendar.YEAR)>3000;
	}

	@Override
	public int compare(HistoryDate d1, HistoryDate d2) {
		if (d1.isEqual(d2)) {
			return 0;
		} else {
			if (d1.isGreaterThen(d2)) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	@Override
	public int compareTo(HistoryDate other) {
		return this.dayid < other.dayid ? -1
				: this.dayid == other.dayid ? 0 : 1;
	}

	public int diffDays(HistoryDate date) {

		return Math.abs(date.getDayId() - this.getDayId());
	}

	/**
	 * Takes the absolute difference of the decimal years and subtracts 1 when the two values lie
	 * on opposite sides of zero. Example: 2.0 and -99.0 give 101 - 1 = 100.
	 */
	public double diffYearsInDecimal(HistoryDate date) {
		float bVal=Math.abs(date.getYearsindecimal() - this.getYearsindecimal());
		if ((date.getYearsindecimal()<0  && this.getYearsindecimal()>=0) ||
				(date.getYearsindecimal()>=0  && this.getYearsindecimal()<0))
			bVal=bVal-1;
		return bVal;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj instanceof HistoryDate ? this.dayid == ((HistoryDate) obj).dayid
				: false;
	}

	/**
	 * Maps a decimal year to a day id with the formula below, e.g. 2000f gives 730365 - 730 + 1 =
	 * 729636, then converts that id to a date.
	 */
	public static HistoryDate getDate(float fYear){

		int lV=(int)((fYear+1)*365)-730 + 1;
		return getHistoryDateFromDayId(lV);

	}
	/**
	 * Splits the id into whole 365-day years and a remainder, sets both on a calendar, and reads
	 * back year, month and day. Example: -36499 gives quotient -99 and remainder -364. The
	 * remainder is adjusted to 1, so the result is 1 January of year -100, the same date getDayid
	 * maps to -36499.
	 */
	public static HistoryDate getHistoryDateFromDayId(int dayID){

		//lV ist das Jahr
		int lV=dayID/365;
		int lR=dayID%365 ;
		// Java's % keeps the sign of the dividend, so a negative id gives a negative remainder,
		// which is turned into a day counted from the year's start.
		if (dayID<0) lR=365-(-lR);
		Calendar jdOrig = Calendar.getInstance();

		/*
		Konvertiere diesen dayID in ein Jahr und eine restliche Dauer

		setzte das  Jahr in Kalender

		setze im Kalender den restlichen Dauerwert

		Innerhalb des Jahres geht eine Reihenfolge, deshalb kann man mit setDayOfYear
		innerhalb eines Jahres den gewünschten Tag suchen

*/
		if (dayID<0) jdOrig.set(Calendar.ERA,0);
		// The whole-year count is off by one from the calendar year, hence the +1. A remainder of
		// 0 or one beyond the year's length is rolled into the next or previous year by the
		// lenient calendar.
		jdOrig.set(Calendar.YEAR,Math.abs(lV)+1);
		jdOrig.set(Calendar.DAY_OF_YEAR,lR);

		int iYearPart=jdOrig.get(Calendar.YEAR);
		int iMOPart=jdOrig.get(Calendar.MONTH);
		int iDAPart=jdOrig.get(Calendar.DAY_OF_MONTH);

		// Calendar-Monate beginnen bei 0
		iMOPart+=1;
		int irealyear=iYearPart ;

		if (jdOrig.get(Calendar.ERA)==GregorianCalendar.BC)
			irealyear=irealyear*-1;

		return new HistoryDate(irealyear, iMOPart, iDAPart);
	}

	public static HistoryDate getTheGreater(HistoryDate d1, HistoryDate d2) {
		if (d1.isGreaterThen(d2)) {
			return new HistoryDate(d1);
		} else {
			return new HistoryDate(d2);
		}
	}

	public static HistoryDate getTheLesser(HistoryDate d1, HistoryDate d2) {
		if (d1.isLessEqualThen(d2)) {
			return new HistoryDate(d1);
		} else {
			return new HistoryDate(d2);
		}
	}

	/**
	 * Maps day id 1 (1 January of year 1) to 1.0, and each further 365 days adds 1.0, e.g. id 366
	 * gives 2.0.
	 */
	protected static float getYearsinDecimal(int dayId) {
		return (dayId-1)/ 365f + 1;

	}

	public static HistoryDate max() {

		return HistoryDate.from(999999, 1, 1);
	}

	public static HistoryDate min() {
		return HistoryDate.from(-999999, 1, 1);
	}

	/**
	 * AD dates count 365 days for each full year before them plus the day of the year. BC dates
	 * start from -365 times the year number. Example: 1 March 2000 gives 365 * 1999 + 61 = 729696,
	 * and 1 January of year -100 gives -36500 + 1 = -36499.
	 */
	private static int getDayid(int year,int month,int day){

		int iyear, iday;

		// unbekannter Monat oder Tag (0) wird als 1 gerechnet
		GregorianCalendar gc = getGregCal(year, month == 0 ? 1 : month, day == 0 ? 1 : day);

		 if (gc.get(Calendar.ERA) == GregorianCalendar.BC)
             iyear = -365* gc.get(Calendar.YEAR);


		 else
             iyear = 365* (gc.get(Calendar.YEAR)-1);

		iday=gc.get(Calendar.DAY_OF_YEAR);

		return (int)((iyear+iday));

	}
	
		private GregorianCalendar getGregCal(){
			int d = day;
			int m = month;
			int y = this.year;
			return getGregCal(y, m, d);
		}	
		
		/**
		 * Works on a new calendar that keeps the current time of day, and sets month, day, year
		 * and era. Negative years are stored as positive years in the BC era. A day of 0 is passed
		 * through as is, and the lenient calendar reads it as the last day of the previous month.
		 */
		public static GregorianCalendar getGregCal(int y,int m,int d){
			GregorianCalendar date = new GregorianCalendar();

			// Calendar-Monate beginnen bei 0, Monat 0 bleibt unverändert
		if (m>0)
				date.set(Calendar.MONTH, m-1);
			else
				date.set(Calendar.MONTH, m);

			

			date.set(Calendar.DAY_OF_MONTH, d);
			if (y>=0){
				date.set(Calendar.YEAR, y);
				date.set(Calendar.ERA, GregorianCalendar.AD);
			}
			else{
				date.set(Calendar.YEAR, y*-1);
				date.set(Calendar.ERA, GregorianCalendar.BC);
			}
			return date;
		}
	
	
	/**
	 * Converts the calendar's 0-based month and its era back into the signed-year form, then
	 * recomputes dayid and yearsindecimal so they match the new fields.
	 */
	private void setDatefromGreg(GregorianCalendar gc){
		day = gc.get(Calendar.DAY_OF_MONTH);
		month = gc.get(Calendar.MONTH) + 1;
		if(gc.get(Calendar.ERA)==GregorianCalendar.BC)
			year = gc.get(Calendar.YEAR)*-1;
		else
			year = gc.get(Calendar.YEAR);
		dayid = getDayid(year, month, day);
		yearsindecimal=getYearsinDecimal(dayid);

	}

	public void add(int field,int amount){
		// A day of 0 would roll back to the last day of the previous month in the lenient
		// calendar.
		if (day == 0){
			day = 1;
		}
		GregorianCalendar gc = getGregCal();
		// For a year step on a BC date, the amount is negated when the apicorrect probe finds that
		// subtracting 1000 years from 3000 BC does not give a year number above 3000.
		if (gc.get(Calendar.ERA)==GregorianCalendar.BC && field==Calendar.YEAR && !apicorrect())
			gc.add(field, amount*-1);
		else
			gc.add(field, amount);
		setDatefromGreg(gc);
	}

	/**
	 * Only the YEAR and MONTH units are handled. A year step goes through addYears, so it also
	 * clears the month and day.
	 */
	public void add(DateStep step){
		switch (step.getDateUnit()){
		case YEAR:addYears(step.getAnzahl()); break;
		case MONTH:addMonth(step.getAnzahl()); break;
		default:throw new IllegalArgumentException("wrong DateStep !");

		}
	}

	public void add1000Year(){
		add(Calendar.YEAR,1000);
		remove_month_day();
	}
	public void add100Year(){
		add(Calendar.YEAR,100);
		remove_month_day();
	}
	public void add10Year(){
		add(Calendar.YEAR,10);
		remove_month_day();
	}
	public void addDay() {
		add(Calendar.DAY_OF_MONTH,1);
	}

	public HistoryDate addDays(int count) {

		add(Calendar.DAY_OF_MONTH,count);
		return this;
	}

	public void addMonth() {
		addMonth(1);
	}

	public void addMonth(int count) {
		add(Calendar.MONTH,count);
	}

	public void addMonthes(int count) {

		add(Calendar.MONTH,count);
	}

	public void addYear(){
		add(Calendar.YEAR, 1);
		remove_month_day();
	}

	/**
	 * All year steps end by clearing the month and day, so the date reads as a whole year. A month
	 * of 0 was taken as January during the add.
	 */
	public void addYears(int anzahl){
		add(Calendar.YEAR, anzahl);
		remove_month_day();
	}

	/**
	 * Both bounds are inclusive, because the comparison uses dayid.
	 */
	public boolean between(HistoryDate from, HistoryDate to) {
		return this.isGreaterEqualThen(from)
				&& this.isLessEqualThen(to);
	}

	public int getDay() {
		return day;
	}

	public HistoryDate getDate() {
		return this;
	}

	/**
	 * Gives day.month.year when the day is known and only the year otherwise. A known month is
	 * dropped when the day is 0.
	 */
	public String getDateLabelShort() {
		String res = "";

		if (day != 0) {
			res = day + "." + month + "." + year;
		} else {
			res = "" + year;
		}

		return res;
	}

	public int getDayId() {

		return dayid;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	@Override
	public int hashCode() {
		return dayid;
	}

	public boolean isAd() {
		return this.year >= 0;
	}

	public boolean isEqual(HistoryDate other) {
		return compareTo(other) == 0;
	}

	public boolean isGreaterEqualThen(HistoryDate other) {
		return compareTo(other) >= 0;
	}

	public boolean isGreaterThen(HistoryDate other) {
		return compareTo(other) > 0;
	}

	public boolean isLessEqualThen(HistoryDate other) {
		return compareTo(other) <= 0;
	}

	public boolean isLessThen(HistoryDate other) {
		return compareTo(other) < 0;
	}

	public void minus1000Year(){
		add(Calendar.YEAR,-1000);
		remove_month_day();
	}
	public void minus100Year(){
		add(Calendar.YEAR,-100);
		remove_month_day();
	}
	public void minus10Year(){
		add(Calendar.YEAR,-10);
		remove_month_day();
	}
	public void minusDay(){
		add(Calendar.DAY_OF_MONTH,-1);

	}

	public void minusMonth(){
		add(Calendar.MONTH,-1);

	}

	public void minusYear(){
		add(Calendar.YEAR,-1);
		remove_month_day();
	}

	public void minusYears(int anzahl){
		add(Calendar.YEAR,-anzahl);
		remove_month_day();
	}

	/**
	 * Only month and day are zeroed. dayid and yearsindecimal keep the values set by the preceding
	 * add or setDate.
	 */
	public void remove_month_day()
	{
		month=0;
		day=0;
	}

	/**
	 * Truncates to a multiple of the step by integer division, which rounds toward zero for
	 * negative years. The result is always on day 1.
	 */
	public HistoryDate roundedDate(DateStep step){
		int step_n = step.getAnzahl();
		HistoryDate hD=null;
		switch (step.getDateUnit()){
		// Example: year 1987 with step 50 gives 1950, and year -1987 gives -1950.
		case YEAR: hD = new HistoryDate(this.getYear() / step_n * step_n, 1, 1);break;
		// Example: month 7 with step 4 gives month 4. Month 3 gives 0, which means an unknown
		// month.
		case MONTH: hD = new HistoryDate(this.getYear(), this.getMonth() / step_n * step_n, 1);break;
		default:throw new IllegalArgumentException("wrong DateStep !");
		}

		return hD;
	}

	/**
	 * Unlike the three-argument constructor, this stores month and day without clamping them.
	 */
	public void setDate(int year,int month, int day){
		this.day = day;
		this.month = month;
		this.year = year;
		dayid = getDayid(year, month, day);
		yearsindecimal=getYearsinDecimal(dayid);
	}
	
	public void setDate(HistoryDate date){
		setDate(date.getYear(), date.getMonth(), date.getDay());
	}

	/**
	 * Clears month and day and bases dayid on 1 January of the new year.
	 */
	public void setYear(int year){
		this.remove_month_day();
		this.year = year;
		this.dayid= getDayid(year, 1, 1);
		this.yearsindecimal=getYearsinDecimal(dayid);
	}



	@Override
	public String toString() {
		return "HistoryDate [day=" + day + ", month=" + month + ", year="
				+ year + "] DayID: " + dayid ;
	}

	public float getYearsindecimal() {
		return yearsindecimal;
	}

}
