package ixmetec.chronicbrowser;

/**
 * Per-theme patches applied to map data right after it is read from the database, before the
 * theme's wiki id is filled into its map defs. The map content this project ships needs none, so
 * there are no patches yet.
 */
public class SpecialCorrections {

	private SpecialCorrections() {
	}

	public static void specialTextDataCorrections(String theme, ThemeObjects themeObjects) {
	}
}
