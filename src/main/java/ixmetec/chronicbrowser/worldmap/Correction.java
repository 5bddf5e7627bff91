/*
 * Holds a correction record of a type, an object and up to two string values, filled through the
 * constructor or setters and read back through getters.
 */
package ixmetec.chronicbrowser.worldmap;

/**
 * Korrekturobjekt
 */
public class Correction {
	private String sObject,sType;
	/**
	 * Package-private, so code in this package can read or write these directly as well as through
	 * the accessors.
	 */
	String sValue, sValue2;
	
	
	public Correction()
	{
		
	}
	
	/**
	 * Leaves sValue2 null; only setsValue2 assigns it.
	 */
	public Correction(String _sType, String _sObject, String _sValue)
	{
		sType = _sType;
		sObject = _sObject;
		sValue = _sValue;
	}
	
	public String getsObject() {
		return sObject;
	}
	public String getsType() {
		return sType;
	}
	public String getsValue() {
		return sValue;
	}
    public String getsValue2() {
        return sValue2;
    }

	public void setsObject(String sObject) {
		this.sObject = sObject;
	}
	public void setsType(String sType) {
		this.sType = sType;
	}
	public void setsValue(String sValue) {
		this.sValue = sValue;
	}
    public void setsValue2(String sValue2) {
        this.sValue2 = sValue2;
    }

  
}
