/*
 * Pairs a theme string with a wiki id; both are set once in the constructor and only read
 * afterwards.
 */
package ixmetec.chronicbrowser.model;

public class WikiReference {
	
	private String theme,wikiId;

	public WikiReference(String theme, String wikiID) {
		super();
		this.theme = theme;
		this.wikiId = wikiID;
	}

	public String getTheme() {
		return theme;
	}

	public String getWikiId() {
		return wikiId;
	}
	

}
