/*
 * Lets a long be shared and changed through setlValue.
 */
package ixmetec.chronicbrowser;

// mutable long holder
public class MyLong {
	long lValue;

	public long getlValue() {
		return lValue;
	}

	public void setlValue(long lValue) {
		this.lValue = lValue;
	}
}
