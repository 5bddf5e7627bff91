/*
 * Tracks the lowercased text of the most recent h2, h3 and li elements seen while walking a JDOM
 * tree, so containsMonth can tell whether the current position sits under a heading or list item
 * naming any given month.
 */
package ixmetec.chronicbrowser.wikifetching;

import org.jdom2.Element;

public class TagHierarchy {
	private String lasth2;
	private String lasth3;
	private String lastli;

	public TagHierarchy() {
		lasth2 = "";
		lasth3 = "";
		lastli = "";
	}

	public boolean containsMonth(String monathName[]) {
		for (int i = 0; i < monathName.length; i++) {

			String mon = monathName[i];
			// Matching is by substring on lowercased text, so names containing capitals never
			// match.
			if (lasth2.contains(mon) || lasth3.contains(mon)
					|| lastli.contains(mon))
				return true;
		}
		return false;
	}

	public void setTagHierarchy(Element aktTag) {
		String tagName = aktTag.getName().toLowerCase();
		String text = aktTag.getValue().toLowerCase();

		// A new h2 clears h3 and li, a new h3 clears li; other tags leave the state unchanged.
		if (tagName.equals("h2")) {
			lasth2 = text;
			lasth3 = "";
			lastli = "";
		}
		else if (tagName.equals("h3")) {
			lasth3 = text;
			lastli = "";
		}
		else if (tagName.equals("li"))
			lastli = text;
	}
}
