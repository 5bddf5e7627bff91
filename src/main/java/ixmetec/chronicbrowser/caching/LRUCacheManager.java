package ixmetec.chronicbrowser.caching;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton holding a size-bounded LruCache of arbitrary objects.
 */
public class LRUCacheManager {

	// sizes of the cached objects, used by sizeOf
	private static HashMap<String, Long> hmObjectSizesinBytes = new HashMap<String, Long>();

	// the only active store
	public LruCache<String, Object> lrucache = null;

	private static LRUCacheManager instance = new LRUCacheManager();

	public static synchronized LRUCacheManager getInstance() {
		return instance;
	}

	String IDEvents = "AE";
	String IDPhases = "AP";
	String IDEventsinTimeline = "AET";
	int iMaxBitmapHolders = 20;

	// Bitmaps
	String sImagePath = ""; // where to retrieve the bitmap
	Bitmap bmtemp = null;

	public float getfPictureSizeinPixel() {
		return fPictureSizeinPixel;
	}

	public void setfPictureSizeinPixel(float fPictureSizeinPixel) {
		this.fPictureSizeinPixel = fPictureSizeinPixel;
	}

	// size of picture
	float fPictureSizeinPixel = 0;

	String IDAllArrayLists = "LISTS";

	public void put(String key, Object value, long iObjectsize) {
		// The size is recorded before lrucache.put, because put calls sizeOf right away.
		hmObjectSizesinBytes.put(key, iObjectsize);
		lrucache.put(key, value);
	}

	public void setMemoryLimit() {

		try {
			// half of the memory left is used for the cache
			long max_us_memory_inKB = getMaxMemory();
			long total_us_memory_inKB = getUsedMemory();

			// get half of the appcache available memory left
			long cache_available_memory_inKB = (max_us_memory_inKB - total_us_memory_inKB) / 2;

			long cache_size = cache_available_memory_inKB;

			iMaxSize = (int) cache_available_memory_inKB;
			// cache provides sizes in Bytes, but we got KB
			// => multiply
			cache_size *= 1024;
			Log.v("DEBUG MEMORY ", "LRUCache initialized with cacheSize : " + cache_size);
			Log.v("DEBUG MEMORY ", "Memory should not exceed : " + (cache_size + total_us_memory_inKB));

			lrucache = new LruCache<String, Object>((int) cache_size) {

				@Override
				protected int sizeOf(String key, Object value) {

					// find key in the hashmap for the size if found use it, otherwise
					// set it to 10000
					if (key.contains("path43600_i12_cl_path50389-1-2_i12_substrat_kontinente_af-as-eu_mod_intersect")) {
						Log.v("DEBUG SPECIAL PATH", "sizeOf : " + key + " ");
					}

					// Entries with no recorded size count as 10000 bytes.
					Long objectsize = 10000l;
					if (hmObjectSizesinBytes.containsKey(key)) {
						objectsize = hmObjectSizesinBytes.get(key);
						if (key.contains(
								"path43600_i12_cl_path50389-1-2_i12_substrat_kontinente_af-as-eu_mod_intersect")) {
							Log.v("DEBUG SPECIAL PATH",
									"sizeOf gefunden: " + key + " " + objectsize);
						}
					} else {
						Log.v("DEBUG sizeOf nichtgefunden !", key);
						if (key.contains(
								"path43600_i12_cl_path50389-1-2_i12_substrat_kontinente_af-as-eu_mod_intersect")) {
							Log.v("DEBUG SPECIAL PATH",
									"sizeOf nichtgefunden: " + key + " ");
						}
					}
					int iSize = 10000;
					if (objectsize != null) {
						// Recorded sizes must fit in an int; larger values wrap when truncated.
						iSize = (int) (objectsize.intValue());
					}
					return iSize;
				}

				// Values under "_img_" keys must be Bitmaps. They are recycled on eviction,
				// removal or replacement, so holders must not use them after the entry leaves the
				// cache.
				@Override
				protected void entryRemoved(boolean evicted, String key, Object oldobject, Object newobject) {
					// free the memory of the removed bitmap explicitly
					if (key.startsWith("_img_")) {
						((Bitmap) oldobject).recycle();
					}
					hmObjectSizesinBytes.remove(key);

				}

			};

		} catch (Exception e) {
			// Fallback cache without sizeOf counts each entry as 1, so it holds 4096 entries
			// whatever their size.
			lrucache = new LruCache<String, Object>(4 * 1024);
		}

	}

	public long getMaxminusTotalMemory() {
		// All memory getters return KB.
		return (int) (Runtime.getRuntime().maxMemory() / 1024);
	}

	public long getMaxMemory() {
		return (int) (Runtime.getRuntime().maxMemory() / 1024);
	}

	public long getTotalMemory() {
		return (int) (Runtime.getRuntime().totalMemory() / 1024);
	}

	public long getFreeMemory() {
		return (int) (Runtime.getRuntime().freeMemory() / 1024);
	}

	public long getUsedMemory() {
		int total_us_memory_inKB = (int) (Runtime.getRuntime().totalMemory() / 1024);
		int total_free_memory_inKB = (int) (Runtime.getRuntime().freeMemory() / 1024);
		// Example: total 65536 KB minus free 20000 KB gives 45536 KB in use.
		return total_us_memory_inKB - total_free_memory_inKB;
	}

	public String getMemoryStatus() {
		long ltotal = getTotalMemory();
		long lmax = getMaxMemory();
		long lfree = getFreeMemory();
		long lused = getUsedMemory();
		return " used : " + lused + " ltotal : " + ltotal + " lmax : " + lmax + " lfree : " + lfree;
	}

	int iMaxSize = 0;
	int iMemoryMinimalFree = 8000;

	public void reduceCache() {
		int iActualSize = (int) (lrucache.size());
		int i = (iActualSize / 3) * 2;
		if (lrucache != null) {
			Map<String, Object> m = lrucache.snapshot();
			Set<String> set = m.keySet();
			int iCountbefore = lrucache.size();
			Object[] keys = set.toArray();
			String s = "";
			// remove a quarter of the entries
			int ireduceto = m.size() / 4;
			for (int ii = 0; ii < ireduceto; ii++) {
				s = keys[ii].toString();
				lrucache.remove(s);
			}

			System.gc();

			int iCountafter = lrucache.size();
			Log.v("DEBUG MEMORY", "cache reduced  iCountbefore : " + iCountbefore + " iCountafter : " + iCountafter);
		}
	}

	public void init(int iMaxHolders, String sImagePath, float fPictureSizeinPixel) {
		this.fPictureSizeinPixel = fPictureSizeinPixel;
		this.sImagePath = sImagePath;
		this.iMaxBitmapHolders = iMaxHolders;
	}

	/**
	 * Each listed string becomes "_", then ö, ä and ü become oe, ae and ue.
	 */
	public String sWegmitunerwuenschtenZeichen(String sInput) {
		// saubere EventDate allgemeine File id
		String sReturn = sInput;
		String[] sunerwuenschteZeichen_in_wikiid = { "?", "\u0092", "-", "\u0096", "\u0096", "\u0092", "\u009e",
				"\u0096", "\u009e", "?", "?", "'", "\u00b4", "\u00e9", "\u00e9", "\u00df", "\u009a", "?", "\u00eb", "?",
				"\u00e9", "\u00ed", "\u00f3" };
		String szeichennew = "_";
		for (int ii = 0; ii < sunerwuenschteZeichen_in_wikiid.length; ii++) {
			sReturn = sReturn.replace(sunerwuenschteZeichen_in_wikiid[ii], szeichennew);
		}
		sReturn = sReturn.replace("\u00f6", "oe");
		sReturn = sReturn.replace("\u00e4", "ae");
		sReturn = sReturn.replace("\u00fc", "ue");

		return sReturn;
	}
}
