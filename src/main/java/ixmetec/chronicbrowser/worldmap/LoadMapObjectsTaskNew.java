/*
 * Moves queued map data from the database into the shared LRUCacheManager on an AsyncTask worker
 * thread. doInBackground drains MapData's queues in priority order: world caches first, then
 * themes and theme caches if no world cache was queued meanwhile, then geographic themes if the
 * theme queue is empty, and last second-priority world caches while all primary queues stay empty.
 * Each loader works on a snapshot and then removes only the entries it examined, so entries added
 * during loading survive. Progress strings become MapData's load status on the main thread.
 */
package ixmetec.chronicbrowser.worldmap;

import android.graphics.Path;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.ChronicaBuffer;
import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.CustomPath;
import ixmetec.chronicbrowser.MyLong;
import ixmetec.chronicbrowser.StopUhr;
import ixmetec.chronicbrowser.ThemeCache;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.WorldCache;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Theme;

public class LoadMapObjectsTaskNew extends AsyncTask<String, String, String> {
    public static String LOAD_BACKGROUND_TASK_TAG = "LoadMapObjectsTask";
    private MapData mapData;
    private ScreenCoords screenCoords;
    /**
     * The view is only redrawn, from the callbacks that run on the main thread.
     */
    View view;

    private DatabaseFunctions databaseFunctions;

    /**
     * screenCoords and the current history date decide which themes and caches are shown and
     * therefore loaded.
     */
    public LoadMapObjectsTaskNew(MapData mapData, View v, DatabaseFunctions databaseFunctions, ScreenCoords coors) {
        this.mapData = mapData;
        view = v;
        this.databaseFunctions = databaseFunctions;
        screenCoords = coors;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "finished";


        Log.d(LOAD_BACKGROUND_TASK_TAG, "doInBackground");

        // This runs first. The checks below read the queue again after it was drained, so a
        // non-empty list means entries were queued during loading.
        loadWorldObjects(mapData.getLoadWorldCacheList());

        if (mapData.getLoadWorldCacheList().size() == 0) {
            loadCountryObjects(mapData.getLoadThemelist(), mapData.getLoadThemeCacheList(), screenCoords);
        }

        // Once loadCountryObjects has emptied the theme list, geographic themes and their caches
        // go through the same loaders as ordinary themes.
        if (mapData.getLoadThemelist().size() == 0) {
            loadThemeObjects(mapData.getLoadGeoThemelist(), screenCoords);
            publishProgress("loadMapDefsForThemes finished");
            loadThemeCache(mapData.getLoadGeoCacheList());
            publishProgress("alLoadGeoCacheList finished");
        }

        LRUCacheManager mngr = LRUCacheManager.getInstance();

        // Second-priority world caches load only while nothing more urgent is queued.
        if (mapData.getLoadWorldCacheList().size() == 0 && mapData.getLoadThemeCacheList().size() == 0 && mapData.getLoadThemelist().size() == 0) {
            boolean goahead = true;
            int z = 0;
            int sz = mapData.getLoadWorldCacheList_Prio2().size();
            List<ThemeCacheIndex> removetci = new ArrayList<ThemeCacheIndex>();

            // stop as soon as higher priority loading work has been queued
            while (z < sz && goahead) {
                ThemeCacheIndex tci = mapData.getLoadWorldCacheList_Prio2().get(z);
                String scachetheme = tci.getIdentifier();
                MyLong lSize = new MyLong();
                WorldCache<Path> wCache = getWorldCachefromDb(scachetheme, lSize);
                if (wCache != null) {
                    // Each path is weighted at three times the average size per path, using
                    // integer division: a size of 9000 over 30 paths gives 300, so the weight is
                    // 900.
                    long singlesize = (lSize.getlValue() / wCache.getAlPathes().size()) * 3;
                    for (int i = 0; i < wCache.getAlPathes().size(); i++) {
                        if (wCache.getAlPathes().get(i).getSID() != null) {
                            mngr.put(wCache.getAlPathes().get(i).getSID(), wCache.getAlPathes().get(i), singlesize);
                        }
                    }
                }
                // An entry counts as processed even when the database returned nothing, so it is
                // not retried.
                removetci.add(tci);
                publishProgress("Loading World Cache Prio 2 " + scachetheme + " " + z + "/" + z);
                z++;

                // This is checked after each entry. Newly queued primary work stops the loop once
                // the current entry is done, and the remaining entries stay queued for a later
                // run.
                if (mapData.getLoadWorldCacheList().size() != 0 || mapData.getLoadThemeCacheList().size() != 0 || mapData.getLoadThemelist().size() != 0) {
                    goahead = false;
                }
            }
            // Removing by object rather than by index keeps any entries appended in the meantime.
            for (int i = 0; i < removetci.size(); i++) {
                mapData.getLoadWorldCacheList_Prio2().remove(removetci.get(i));
            }
        }
        publishProgress("finished Loading Maps ...");
        return result;
    }

    public WorldCache<Path> getWorldCachefromDb(String worldName, MyLong lSize) {
        // Callers read lSize afterwards to weight the cache entries; the method returns null when
        // the database returns nothing.
        Object oworldcache = databaseFunctions.getCachefromDb(worldName, lSize);

        WorldCache wcache = null;
        if (oworldcache != null) {
            wcache = (WorldCache) oworldcache;
            ArrayList<Cpath> pathes = wcache.getAlPathes();
            Cpath apath = null;
            for (int i = 0; i < pathes.size(); i++) {
                apath = pathes.get(i);
                CustomPath p = apath.getPath();
                CustomPath pp = apath.getPathpattern();
                // Only paths and patterns with recorded actions are passed to
                // convertToAndroidPath; empty ones are left as they are.
                if (p.actions.size() > 0) {
                    ChronicaBuffer.convertToAndroidPath(p);
                }
                if (pp.actions.size() > 0) {
                    ChronicaBuffer.convertToAndroidPath(pp);
                }


            }
        }
        return wcache;
    }

    public void loadCountryObjects(List<Theme> loadThemelist, List<ThemeCacheIndex> loadThemeCacheList, ScreenCoords coords) {

        Log.d(LOAD_BACKGROUND_TASK_TAG, "start loadMapdefs (alLoadThemelist)...");
        Log.v(LOAD_BACKGROUND_TASK_TAG, "loadThemeList : " + loadThemelist.size() + " loadThemeCacheList: " + loadThemeCacheList.size());
        // Each pass removes only its own snapshot, so the loop repeats while other code keeps
        // adding themes and ends only when the list is empty; the cache loop below works the same
        // way.
        while (loadThemelist.size() > 0) {
            loadThemeObjects(loadThemelist, coords);
        }

        publishProgress("loadMapDefsForThemes finished");
        Log.d(LOAD_BACKGROUND_TASK_TAG, "start loadThemeCache");
        while (loadThemeCacheList.size() > 0) {
            loadThemeCache(loadThemeCacheList);
        }
        Log.d(LOAD_BACKGROUND_TASK_TAG, "end ThemeCacheList (loadThemeCacheList)...");

        Log.d(LOAD_BACKGROUND_TASK_TAG, "loadThemeCacheList finished");
        publishProgress("alLoadThemeCacheList finished");
    }

    public void loadThemeCache(List<ThemeCacheIndex> loadThemeCacheList) {
        ThemeCache<Path> tcache = null;

        LRUCacheManager mngr = LRUCacheManager.getInstance();
        List<ThemeCacheIndex> removetci = new ArrayList<ThemeCacheIndex>();
        // The snapshot is taken so that entries queued while this runs are not removed at the end.
        for (int i = 0; i < loadThemeCacheList.size(); i++) {
            removetci.add(loadThemeCacheList.get(i));
        }

        int cacheload = removetci.size();
        if (removetci.size() > 0) {
            int sz = removetci.size();
            for (int i = 0; i < sz; i++) {
                ThemeCacheIndex tci = removetci.get(i);
                // Entries not shown at the current history date and screen coordinates are skipped
                // but still removed at the end, so they load only if queued again.
                boolean toBeDisplayed = mapData.toBeDisplayed(tci, HistoryState.getDate(), screenCoords);

                String cachetheme = tci.getIdentifier();
                if (toBeDisplayed) {

                    StopUhr timer = new StopUhr();
                    timer.start();

                    MyLong lSize = new MyLong();

                    tcache = databaseFunctions.getThemeCachefromDb_externalized(cachetheme, lSize);

                    // get the fill color for that theme
                    String sfill = mapData.doCorrectColors(cachetheme);

                    // An empty fill string keeps the colors stored in the database; any other
                    // value replaces the fill of every path in this cache.
                    boolean bcolor = (!sfill.equals("")) ? true : false;

                    // The measured time is only logged.
                    int etime = timer.stop();
                    String a = String.valueOf(etime);
                    Log.d("Cache Loaded " + cachetheme, a + " miliseconds");

                    // A null cache leaves nothing to add, but the entry is still removed below.
                    if (tcache != null) {
                        int elemcount = (tcache.getAlPathes() != null ? tcache.getAlPathes().size() : 0) + (tcache.getAlTexts() != null ? tcache.getAlTexts().size() : 0);
                        long avgsize = elemcount > 0 ? lSize.getlValue() / elemcount : 0;

                        // Size is spread evenly over paths and texts, and 10 to the power 0 is 1,
                        // so the factor is 3. A size of 12000 with 40 paths and 20 texts gives an
                        // average of 200 and a weight of 600. With no elements the average is 0,
                        // so there is no division by zero.
                        long elementweight = avgsize * ((long) (3 * Math.pow(10, 0)));
                        if (tcache.getAlPathes() != null) {
                            for (int j = 0; j < tcache.getAlPathes().size(); j++) {
                                // Elements without an ID are skipped because the ID is the cache
                                // key.
                                if (tcache.getAlPathes().get(j).getSID() != null) {

                                    if (bcolor) {
                                        // modify the fill color from DB
                                        tcache.getAlPathes().get(j).setsFill(sfill);
                                    }
                                    mngr.put(tcache.getAlPathes().get(j).getSID(), tcache.getAlPathes().get(j), elementweight);

                                }
                            }
                        }
                        // and save every Text element also in a cache for LRUManager
                        if (tcache.getAlTexts() != null) {
                            for (int j = 0; j < tcache.getAlTexts().size(); j++) {
                                if (tcache.getAlTexts().get(j).getsID() != null) {
                                    mngr.put(tcache.getAlTexts().get(j).getsID(), tcache.getAlTexts().get(j), elementweight);

                                }
                            }
                        }
                    }
                }
                // The counter i is zero-based, so the last entry reports sz-1 out of sz.
                publishProgress("Loading " + cacheload + " Theme Cache " + cachetheme + " " + i + "/" + sz);
            }
        }
        for (int i = 0; i < removetci.size(); i++) {
            loadThemeCacheList.remove(removetci.get(i));
        }
    }


    /**
     * Only themes shown at the current date and coordinates are loaded, in one database call. They
     * are cached under "_theme_" plus the theme name. Afterwards every examined theme is removed,
     * including themes that were skipped; themes queued meanwhile stay queued.
     */
    public void loadThemeObjects(List<Theme> themelist, ScreenCoords coord) {
        if (themelist.size() > 0) { // if Load which is to be displayed has objects
            List<Theme> loadlist = new ArrayList<Theme>();
            List<Theme> slist = new ArrayList<Theme>();
            for (int i = 0; i < themelist.size(); i++) {
                slist.add(themelist.get(i));
            }
            synchronized (slist) {
                for (Theme t : slist) {
                    // Null entries are never loaded, but they are still removed with the rest of
                    // the snapshot.
                    if (t != null) {
                        if (mapData.themeToBeDisplayed(t, HistoryState.getDate(), coord))
                            loadlist.add(t);
                    }
                }
            }
            // load the theme objects from DB
            List<ThemeObjects> templates = databaseFunctions.loadThemeObjects(loadlist);
            // put theme objects to Cache
            putThemeobjectstoCache(templates, "_theme_");
            for (int i = 0; i < slist.size(); i++) {
                themelist.remove(slist.get(i));
            }
        }
    }

    public void loadWorldObjects(List<ThemeCacheIndex> loadWorldList) {
        List<ThemeCacheIndex> mapsToLoad = new ArrayList<ThemeCacheIndex>();

        for (int i = 0; i < loadWorldList.size(); i++) {
            mapsToLoad.add(loadWorldList.get(i));
        }
        if (mapsToLoad.size() > 0) {
            int sz = mapsToLoad.size();
            for (ThemeCacheIndex tci : mapsToLoad) {
                String thecountry = tci.getIdentifier();
                MyLong lSize = new MyLong();
                WorldCache<Path> wCache = getWorldCachefromDb(thecountry, lSize);
                if (wCache != null) {
                    // This uses the same three-times-average weight per path as the
                    // second-priority loop.
                    long singlesize = (lSize.getlValue() / wCache.getAlPathes().size()) * 3;
                    for (int i = 0; i < wCache.getAlPathes().size(); i++) {
                        if (wCache.getAlPathes().get(i).getSID() != null) {
                            // Matching IDs are only logged; the entry is cached like any other.
                            if (wCache.getAlPathes().get(i).getSID().contains("seen"))
                                Log.d("SEECACHE Loaded", wCache.getAlPathes().get(i).getSID());
                            LRUCacheManager.getInstance().put(wCache.getAlPathes().get(i).getSID(), wCache.getAlPathes().get(i), singlesize);
                        }
                    }
                }
                publishProgress("Loading World Cache " + thecountry + " " + 0 + "/" + sz);
            }
        }
        for (int i = 0; i < mapsToLoad.size(); i++) {
            loadWorldList.remove(mapsToLoad.get(i));
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground: it clears the status text, redraws so the
        // status disappears, and clears the running flag last.
        mapData.setLoadStatus("");
        view.invalidate();
        Log.d("BGTask onPostExecute ", " onPostExecute");

        mapData.setbLoadMapObjectsTaskrunning(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... text) {
        // Only the first string is used. A null string leaves the previous status in place, but
        // the view is redrawn either way.
        String localtext = "";
        if (text.length > 0) {
            localtext = text[0];

            if (localtext != null) {
                mapData.setLoadStatus(localtext);
            }
        }
        view.invalidate();


    }


    /**
     * Each key joins the header with the theme name, so the same theme under another header is a
     * separate entry; each entry is weighted by its own reported size.
     */
    public void putThemeobjectstoCache(List<ThemeObjects> tobjlist, String sheader) {
        for (ThemeObjects tobj : tobjlist) {
            String skey = sheader + tobj.getsTheme();
            LRUCacheManager.getInstance().put(skey, tobj, tobj.getSize());
        }
    }
}
