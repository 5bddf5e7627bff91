package ixmetec.chronicbrowser.caching;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.images.ImageFetcher;

/**
 * Process-wide singleton holding a size-bounded LruCache of arbitrary objects plus a small
 * recency-ranked pool of event bitmaps.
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
	ArrayList<Holder> alHolders = new ArrayList<Holder>();
	String sImagePath = ""; // where to retrieve the bitmap
	Bitmap bmtemp = null;

	public float getfPictureSizeinPixel() {
		return fPictureSizeinPixel;
	}

	public void setfPictureSizeinPixel(float fPictureSizeinPixel) {
		this.fPictureSizeinPixel = fPictureSizeinPixel;
	}

	public EventandPhaseLists getEventandPhaseLists() {
		// lrucache stays null until setMemoryLimit runs, so calling this earlier throws.
		return (EventandPhaseLists) lrucache.get(IDAllArrayLists);
	}

	// size of picture
	float fPictureSizeinPixel = 0;
	HBFunctions hbfunctions = new HBFunctions();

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
					if (newobject == null) {
						hmObjectSizesinBytes.remove(key);
					}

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
		int iActualSize = (lrucache == null) ? 0 : (int) (lrucache.size());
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

	/**
	 * Pool of holders where irow is a recency rank: 0 is newest and larger is older. Ranks stay
	 * distinct values 0..n-1.
	 */
	public Bitmap getBitmap(String sImageBase, String sIdent) {
		Bitmap bmnew = null;
		// check if holder with ident exists
		boolean bgefunden = false;
		int ipos = -1;
		for (int i = 0; i < alHolders.size() && !bgefunden; i++) {
			Holder h = alHolders.get(i);
			if (h.sIdent.equals(sIdent)) {
				bgefunden = true;
				ipos = i;
			}

		}
		if (bgefunden) {
			// Set the row : actual attribut, other ++ but only up to that
			// attribut;
			int iActualRow = alHolders.get(ipos).irow;
			// Only holders newer than the hit age by one, so ranks stay distinct.
			if (alHolders.get(ipos).irow != 0) {

				// update all other
				for (int i = 0; i < alHolders.size(); i++) {

					if (alHolders.get(i).irow < iActualRow) {
						alHolders.get(i).irow = alHolders.get(i).irow + 1;
					}
				}
				alHolders.get(ipos).irow = 0;
			} else {
				// this holder is already actual row
			}
			bmnew = alHolders.get(ipos).theBitmap;
		} else {
			// picture not here
			// Look if already enough pictures
			// if not, integrate pic
			// if yes, integrate after deleting the one with the actual high row

			if (alHolders.size() >= iMaxBitmapHolders) {
				// max size is present, so delete one and add a new with the
				// searched Ident
				// search the index that has the highest row number

				if (sIdent.contains("lutsonn")) {
					System.out.println("Debug");
				}

				// The highest rank is the least recently used holder. Its bitmap is offered for
				// reuse by the decoder.
				int iindex = -1;
				int ihighestvalue = -1;
				for (int i = 0; i < alHolders.size(); i++) {
					if (alHolders.get(i).irow > ihighestvalue) {
						ihighestvalue = alHolders.get(i).irow;
						iindex = i;
					}
				}
				Bitmap bm = alHolders.get(iindex).theBitmap;
				bmnew = getEventBitmap_experiment(sImageBase, sIdent, bm, true);

				// PUT value in the highestrow Holder
				alHolders.get(iindex).sIdent = sIdent;
				alHolders.get(iindex).setBitmap(bmnew);
				// update all other
				// Set Actual Row ( of the holder row)
				if (alHolders.get(iindex).irow != 0) {
					alHolders.get(iindex).irow = 0;
					for (int i = 0; i < alHolders.size(); i++) {

						if (iindex != i) {
							alHolders.get(i).irow = alHolders.get(i).irow + 1;
						} else {
						}
					}
				}
			} else {

				// max size is not reached, so just add another HOlder with the
				// searched Ident
				// don't create an holder with an empty string
				if (!sIdent.equals("")) {
					bmnew = getEventBitmap_experiment(sImageBase, sIdent, null, false);
					Holder hnew = new Holder();

					hnew.sIdent = sIdent;
					hnew.irow = 0;
					hnew.setBitmap(bmnew);
					// update all other
					for (int i = 0; i < alHolders.size(); i++) {
						alHolders.get(i).irow = alHolders.get(i).irow + 1;
					}
					alHolders.add(hnew);
				}

			}

		}
		return bmnew;

	}

	public void init(int iMaxHolders, String sImagePath, float fPictureSizeinPixel) {
		this.fPictureSizeinPixel = fPictureSizeinPixel;
		this.sImagePath = sImagePath;
		this.iMaxBitmapHolders = iMaxHolders;
	}

	/**
	 * A null or empty name falls back to "na.jpa", and ".jpa" maps to ".pna" before lookup.
	 * Returns null if the file is absent or decoding fails.
	 */
	public Bitmap getEventBitmap_experiment(String sImageBase, String sImage, Bitmap reusebitmap, boolean breuse) {
		// ändere .jpa in .pna
		Bitmap bm = null;
		// soll besser in app properties
		String naimage = "na.jpa";
		if (sImage == null) {
			sImage = naimage;
		}
		// Image nicht da wenn na oder Leerstring
		if (sImage.equals("")) {
			sImage = naimage;
		}
		sImage = (sImage.replace(".jpa", ".pna"));

		boolean bimageexists = false;
		try {
			File fImage = HBFunctions.getEventPictureFile(sImageBase, sImage);
			if (fImage != null) {
				bimageexists = true;
			}
			if (bimageexists) {

				BitmapFactory.Options o = new BitmapFactory.Options();
				// Bounds-only decode fills outWidth and outHeight without allocating pixels.
				o.inJustDecodeBounds = true;

				if (bmtemp == null) {
					bmtemp = ImageFetcher.decodeFileStream(fImage, o);
				} else {
					try {
						o.inBitmap = bmtemp;
						bmtemp = ImageFetcher.decodeFileStream(fImage, o);
					} catch (Exception e) {
						BitmapFactory.Options onew = new BitmapFactory.Options();
						onew.inJustDecodeBounds = true;

						bmtemp = ImageFetcher.decodeFileStream(fImage, onew);
					}
				}

				// The new size we want to scale to
				final int REQUIRED_SIZE = (int) fPictureSizeinPixel;

				// Find the correct scale value. It should be the power of 2.
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				// Halve while both halves stay at or above the target. Example: 1000x800 with
				// target 200 gives 500x400, then 250x200, then stops at scale 4.
				int scale = 1;
				while (true) {
					if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}

				// Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;

				if (breuse) {
					// A bitmap that can't be reused makes decoding throw. The catch then decodes
					// into a fresh bitmap.
					try {
						o2.inBitmap = reusebitmap;
						bm = ImageFetcher.decodeFileStream(fImage, o2);
					} catch (Exception e) {
						BitmapFactory.Options onew = new BitmapFactory.Options();
						onew.inSampleSize = scale;
						bm = ImageFetcher.decodeFileStream(fImage, onew);
					}

				} else {
					bm = ImageFetcher.decodeFileStream(fImage, o2);
				}

				if (bm != null) {
					// scale up if smaller than the wanted size
					int irealBitmapSize = bm.getHeight();
					// Only the height is checked, and the upscaled result is always square at
					// fPictureSizeinPixel on both sides.
					if (irealBitmapSize < fPictureSizeinPixel) {
						bm = Bitmap.createScaledBitmap(bm, (int) fPictureSizeinPixel, (int) fPictureSizeinPixel, true);
					}
				}
			}
		} catch (Exception e) {
			Log.v("debug inbitmap decoding", "hat NICHT geklappt");
			e.printStackTrace();
		}
		return bm;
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
