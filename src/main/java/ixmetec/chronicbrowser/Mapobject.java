/*
 * Plain data holder for one map object: a name, start and end dates each split into year, month
 * and day, a bounding box, a type, a wiki id, a file name, a loaded flag and an attached graphic
 * object. Each getter and setter only reads or writes its field, with no checks or derived values.
 * Numbers start at 0, strings start empty except the type, and the graphic object starts as null.
 */
package ixmetec.chronicbrowser;

public class Mapobject {
	 
	String sName = "";
	int iYearfrom = 0; //Jahreszahl
	int iMonthfrom = 0;
	int iDayfrom = 0;
	int iYearto = 0;
	int iMonthto = 0;
	int iDayto = 0;
	float xmin = 0;
	float xmax = 0;
	float ymin = 0;
	float ymax = 0;
	/**
	 * Defaults to the string "1" rather than an empty string.
	 */
	String sType ="1";
	String sWikiid ="";
	/**
	 * Changes only through setBloaded; nothing in this class loads anything.
	 */
	boolean bloaded = false;
	/**
	 * Declared as Object, so callers must cast it back to whatever they stored.
	 */
	Object GraphicObject = null;
	String sFilename = "";
	
	public Object getGraphicObject() {
		return GraphicObject;
	}
	public float getXmax() {
		return xmax;
	}
	public float getXmin() {
		return xmin;
	}
	public float getYmax() {
		return ymax;
	}
	public float getYmin() {
		return ymin;
	}
	public int getiDayfrom() {
		return iDayfrom;
	}
	public int getiDayto() {
		return iDayto;
	}
	public int getiMonthfrom() {
		return iMonthfrom;
	}
	public int getiMonthto() {
		return iMonthto;
	}
	public int getiYearfrom() {
		return iYearfrom;
	}
	public int getiYearto() {
		return iYearto;
	}
	
	public String getsFilename() {
		return sFilename;
	}
	public String getsName() {
		return sName;
	}
	public String getsType() {
		return sType;
	}
	public String getsWikiid() {
		return sWikiid;
	}
	public boolean isBloaded() {
		return bloaded;
	}
	
	public void setBloaded(boolean bloaded) {
		this.bloaded = bloaded;
	}
	public void setGraphicObject(Object graphicObject) {
		GraphicObject = graphicObject;
	}
	public void setXmax(float xmax) {
		this.xmax = xmax;
	}
	public void setXmin(float xmin) {
		this.xmin = xmin;
	}
	public void setYmax(float ymax) {
		this.ymax = ymax;
	}
	public void setYmin(float ymin) {
		this.ymin = ymin;
	}
	public void setiDayfrom(int iDayfrom) {
		this.iDayfrom = iDayfrom;
	}
	public void setiDayto(int iDayto) {
		this.iDayto = iDayto;
	}
	public void setiMonthfrom(int iMonthfrom) {
		this.iMonthfrom = iMonthfrom;
	}
	public void setiMonthto(int iMonthto) {
		this.iMonthto = iMonthto;
	}
	public void setiYearfrom(int iYearfrom) {
		this.iYearfrom = iYearfrom;
	}
	public void setiYearto(int iYearto) {
		this.iYearto = iYearto;
	}
	
	public void setsFilename(String sFilename) {
		this.sFilename = sFilename;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	public void setsType(String sType) {
		this.sType = sType;
	}
	public void setsWikiid(String sWikiid) {
		this.sWikiid = sWikiid;
	}
	
}
