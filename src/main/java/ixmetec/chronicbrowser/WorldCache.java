/*
 * Serializable container that pairs an identifier string with a list of Cpath entries of the same
 * element type.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;

public class WorldCache<T> implements Serializable{
	private static final long serialVersionUID = 1L;
 	
	String sIdentifier="";
	/**
	 * The getter hands out this list itself, so callers can change the cache's contents directly.
	 */
	ArrayList<Cpath<T>> alPathes = new ArrayList<Cpath<T>>();
	
	public String getsIdentifier() {
		return sIdentifier;
	}
	public void setsIdentifier(String sIdentifier) {
		this.sIdentifier = sIdentifier;
	}
	public ArrayList<Cpath<T>> getAlPathes() {
		return alPathes;
	}
	public void setAlPathes(ArrayList<Cpath<T>> alPathes) {
		this.alPathes = alPathes;
	}
}
