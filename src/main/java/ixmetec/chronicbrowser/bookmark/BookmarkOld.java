package ixmetec.chronicbrowser.bookmark;

import java.util.Comparator;

/**
 * Struktur für die Bookmarkverwaltung
 *
 * 	month: 	Monat des Eintrages
 * 	section:	Abschnitt
 * 	name:		Lokalisierungsname
 * 	wikiId:	ID innerhalb des Wikis
 * 	date:		Datum in Textform

 */

public class BookmarkOld  implements Comparator<BookmarkOld> , Comparable<BookmarkOld> {

	/**
	 * All values are kept as strings and start empty. Ordering uses only month and year, through
	 * both compare and compareTo.
	 */
	private String month = "";
	private String section = "";
	private String name = "";
	private String wikiId = "";
	private String date = "";
	private String type = "";
	private String textType = "";
	private String textPos = "";
	private String mapPosX = "";
	private String mapPosY = "";
	private String scale = "";
	private String year = "";
	private String timelinePosY = "";

	public BookmarkOld() {
	}

	/**
	 * Returns false for null, empty and out-of-int-range text, since parseInt throws
	 * NumberFormatException for all of them.
	 */
	private static boolean isInteger(String s) {
		try {
		Integer.parseInt(s);
		} catch(NumberFormatException e) {
		return false;
		}
		return true;
		}

	@Override
	public int compare( BookmarkOld b1, BookmarkOld b2 ) {
		int returnVal = 0;
		try {
			String smt=b1.getMonth();
			String emt=b2.getMonth();

			String smtj=b1.getYear();
			String emtj=b2.getYear();

			if (!isInteger(smt))smt="0";
			if (!isInteger(emt))emt="0";
			if (!isInteger(smtj))smtj="0";
			if (!isInteger(emtj))emtj="0";

			// Months are counted from year zero: month 3 of 1990 gives 3 + 1990*12 = 23883. Month
			// is not range-checked, so month 12 of 1999 and month 0 of 2000 both give 24000 and
			// compare equal.
			int zn1=Integer.valueOf(smt)+Integer.valueOf(smtj)*12;
			int zn2=Integer.valueOf(emt)+Integer.valueOf(emtj)*12;

			// The result is always -1, 0 or 1.
			returnVal = zn1<zn2 ? -1 : (zn1==zn2 ? 0 : 1);
		} catch ( Exception e ) {
			// Non-numeric or null parts count as 0 above; only a null argument still lands here
			// and makes the pair compare equal.
			returnVal = 0;
		}
		return returnVal;

	}

	public int compareTo( BookmarkOld b1 ) {
		int returnVal = 0;
		try {
			String smt=getMonth();
			String emt=b1.getMonth();

			String smtj=getYear();
			String emtj=b1.getYear();

			// Unlike compare, parts that do not parse count as 0 here, so an entry without a year
			// sorts before entries with a positive year.
			if (!isInteger(smt))smt="0";
			if (!isInteger(emt))emt="0";
			if (!isInteger(smtj))smtj="0";
			if (!isInteger(emtj))emtj="0";

			int zn1=Integer.valueOf(smt)+Integer.valueOf(smtj)*12;
			int zn2=Integer.valueOf(emt)+Integer.valueOf(emtj)*12;

			if (zn1!=zn2) {
				returnVal = zn1<zn2 ? -1:1;
			}
		} catch ( Exception e ) {
			// Only a null argument still reaches this branch, and it reports equality.
			returnVal = 0;

		}
		return returnVal;
	}

	/* Liefert den Abschnitt
	 * @return String Abschnitt
	 */
	public String getSection() {
		return section;
	}
	/* Liefert den Namen des Eintrages
	 * @return String Name
	 */	public String getName() {
		return name;
	}
	/* Liefert den Monat des Eintrages
	 * @return String Monat
	 */		public String getMonth() {
		return month;
	}
	/* Liefert das Jahr des Eintrages
	 * @return String Jahr
	 */		public String getYear() {
		return year;
	}

	/* Liefert die Wiki-ID des Eintrages
	 * @return String Wiki-ID
	 */		public String getWikiId() {
		return wikiId;
	}
	/* Liefert das Datum des Eintrages
	 * @return String Datum als Text
	 */		public String getDate() {
		return date;
	}
	/* Liefert den Orttyp des Eintrages
	 * @return String Orttyp
	 */	public String getType() {
		return type;
	}
	/* Liefert die Art des Textes
	 * @return String Art des Textes
	 */ 	public String getTextType() {
		return textType;
	}
	/* Liefert die Textposition des Eintrages
	 * @return String Textposition
	 */	public String getTextPos() {
		return textPos;
	}
	/* Liefert die X-Position des Icons auf der Karte
	 * @return String X-Position
	 */		public String getMapPosX() {
		return mapPosX;
	}
	/* Liefert die Y-Position des Icons auf der Karte
	 * @return String Y-Position
	 */	public String getMapPosY() {
		return mapPosY;
	}

	/* Liefert die Zeitleistenposition des Icons
	 * @return String Zeitleistenposition
	 */		public String getTimelinePosY() {
		return timelinePosY;
	}

	/* Liefert die Skalierung der Karte für das Icon
	 * @return String Skalierung der Karte
	 */		public String getScale() {
		return scale;
	}


	/* Setzt den Abschnitt
	 * @param section String Name des Abschnittes
	 */		public void setSection(String section) {
		this.section = section;
	}
	/* Setzt den Namen des Eintrages
	 * @param name String Name des Eintrages
	 */	public void setName(String name) {
		this.name = name;

	}
	/* Setzt den Monat des Eintrages
	 * @param month String Monat
	 */	public void setMonth(String month) {
		this.month = month;
	}
	/* Setzt die WikiId des Eintrages
	 * @param wikiId String ID im Wiki
	 */

	public void setWikiId(String wikiId) {
		this.wikiId = wikiId;
	}
	/* Setzt das Datum des Eintrages
	 * @param date String Datum
	 */	public void setDate(String date) {
		this.date = date;
	}
	/* Setzt den Orttyp des Eintrages
	 * @param type String Orttyp
	 */	public void setType(String type) {
		this.type = type;
	}
	/* Setzt die Art des Textes
	 * @param textType String Art des Textes
	 */ 	public void setTextType(String textType) {
		this.textType = textType;
	}
	/* Setzt die Textposition des Eintrages
	 * @param sPosition String Textposition
	 */public void setTextPos(String sPosition) {
		this.textPos = sPosition;
	}

	/* Setzt die X-Position des Icons auf der Karte
	 * @param mapPosX String X-Position
	 */		public void setMapPosX(String mapPosX) {
		this.mapPosX = mapPosX;
	}
	/* Setzt die Y-Position des Icons auf der Karte
	 * @param mapPosY String Y-Position
	 */	public void setMapPosY(String mapPosY) {
		this.mapPosY = mapPosY;
	}

	/* Setzt die Zeitleistenposition des Icons
	 * @param timelinePosY String Zeitleistenposition
	 */		public void setTimelinePosY(String timelinePosY) {
		this.timelinePosY = timelinePosY;
	}

	/* Setzt die Skalierung der Karte für das Icon
	 * @param scale String Skalierung der Karte
	 */		public void setScale(String scale) {
		this.scale = scale;
	}

	/* Setzt das Jahr des Eintrages
	 * @param year String Jahr
	 */
	public void setYear(String year) {
		this.year = year;
	}



}
