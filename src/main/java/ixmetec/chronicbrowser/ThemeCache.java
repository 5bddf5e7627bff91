package ixmetec.chronicbrowser;

import java.util.ArrayList;
import java.util.List;

/**
 * The shapes and labels of one theme cache tile, read by ChronicaBuffer.readThemeCache.
 *
 * @param <T> type of the drawable path (android.graphics.Path)
 */
public class ThemeCache<T> {
	private final List<Cpath<T>> alPathes = new ArrayList<Cpath<T>>();
	private final List<Ctext<T>> alTexts = new ArrayList<Ctext<T>>();

	public List<Cpath<T>> getAlPathes() {
		return alPathes;
	}

	public List<Ctext<T>> getAlTexts() {
		return alTexts;
	}
}
