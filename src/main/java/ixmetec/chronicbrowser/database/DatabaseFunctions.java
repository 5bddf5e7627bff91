/*
 * Static and instance helpers over the app's SQLite database. They check that the database file
 * opens, compare and copy table layouts, and build wiki text sections for display. They also turn
 * cached theme and map blobs back into objects, run title and text searches, and store or export
 * label corrections. Instance methods read and write through the connections from databaseService,
 * while the static helpers take an explicit SQLiteDatabase. Wiki text loading runs as a chain:
 * loadWikiTexts queries the rows, addDbContentToWikiText fills the sections, removeDoublicates
 * drops adjacent repeats, and correctSectionsForOldVersion merges deeper levels for the old tag
 * format.
 */
package ixmetec.chronicbrowser.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaBuffer;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.MyLong;
import ixmetec.chronicbrowser.SpecialCorrections;
import ixmetec.chronicbrowser.ThemeCache;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.helpers.WorldMapHelperNew;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.images.ImageInfo;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.search.SearchMode;
import ixmetec.chronicbrowser.search.SearchResult;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextVersionType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.worldmap.MapData;

/**
 * Instance state is only the connection source and a date formatter; most helpers are static so
 * they can run against any opened database.
 */
public class DatabaseFunctions {

    /**
     * SQL expression spliced into select lists in place of the stored year column and aliased as
     * year, so callers get a value shifted by rowid using SQLite integer division; e.g. rowid 7,
     * stored year 100 gives 100 - 1 + 3 = 102. Searches sort by this derived value, not by the raw
     * column.
     */
    public static final String YEAR_ENCRYPT = "(year-(rowid/5)+(rowid/2))";
    /**
     * Built once with the app language; getSearchResults uses it to turn the day, month and year
     * columns into display text.
     */
    private final DateFormatterService dateFormatterService;

    /**
     * Supplies the read and read-write connections that every instance query goes through.
     */
    private DatabaseService databaseService;


    private MapData mapData;

    /**
     * Static, so it is shared by all instances; setLoadHandler on any one instance replaces it for
     * every other.
     */
    static Handler loadHandler;



    public DatabaseFunctions(Context context, DatabaseService databaseService, AppProperties appProperties) {
        this.databaseService = databaseService;
        dateFormatterService = new DateFormatterService(context, appProperties.getAppLanguage());
    }



    /**
     * Walks the cursor from its first row and adds one WikiSection per row, skipping a row when
     * its section name, with spaces turned to underscores and lowercased, is in hiddenSections.
     * Entries there must therefore be lowercase with underscores; e.g. "See also" is hidden by
     * "see_also". The cursor is closed at the end, so the caller must not use it afterwards.
     */
    private static void addDbContentToWikiText(String wikiid, List<String> hiddenSections, WikiText wikiText,
                                               Cursor cursor) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String wikitext = cursor.getString(cursor.getColumnIndex("wikitext"));
            String section = cursor.getString(cursor.getColumnIndex("section"));
            int sortorder = cursor.getInt(cursor.getColumnIndex("sortorder"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));



            // The original name with spaces is what gets displayed; the underscored form is only
            // used for the hidden check.
            String sectionOrg = section;
            section = section.replace(" ", "_");
            if (!hiddenSections.contains(section.toLowerCase())) {
                WikiSection wikiSection = new WikiSection();
                wikiSection.setWikitext(wikitext);
                wikiSection.setLevel(level);
                wikiSection.setSectionName(sectionOrg);
                wikiSection.setSectionNumber(sortorder);
                wikiSection.setsWikiid(wikiid);
                wikiText.addSection(wikiSection);
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Returns true only when the file exists, opens read-only and answers a count query on
     * historyphases. A missing file or a failing query gives false, and a database that opens but
     * cannot be queried is deleted from disk. An exception while opening is swallowed and also
     * yields false.
     */
    public static boolean checkValidDataBase(AppProperties appProperties) {
        String dbfile = appProperties.getDatabasePath() + appProperties.getDatabaseName();
        SQLiteDatabase checkDB = null;

        try {

            File dbf = new File(dbfile);
            if (dbf.exists()) {
                checkDB = SQLiteDatabase.openDatabase(dbfile, null,
                        SQLiteDatabase.OPEN_READONLY);
            } else {
                // The versions file is removed whenever the database file is absent.
                new File(appProperties.getHistoryBrowserPath() + appProperties.getVersionenFile()).delete();
                return false;

            }

            if (checkDB != null) {
                try {
                    Cursor cursor = checkDB.rawQuery("select count(*) from historyphases;", null);
                    // getCount forces the query to run, so a missing or unreadable historyphases
                    // table shows up as SQLiteException inside this try.
                    cursor.getCount();
                    cursor.close();
                } catch (SQLiteException ex) {

                    if (checkDB != null)
                        checkDB.close();


                    // A file that opens but fails the query is deleted together with the versions
                    // file.
                    new File(dbfile).delete();
                    new File(appProperties.getHistoryBrowserPath() + appProperties.getVersionenFile()).delete();

                    return false;
                }


                return true;
            } else {
                return false;
            }

        } catch (SQLiteException e) {

        } finally {
            // Runs on every return path as well, so the read-only handle is never left open by
            // this method.
            if (checkDB != null) {
                checkDB.close();
            }
        }
        return false;
    }

    /**
     * Level 0 and level 2 sections are kept, and level 2 sections are renumbered 1, 2, 3 in list
     * order. Each deeper section has its text appended to the last kept section and is then
     * removed; level 1 sections are left in place and never become the target. Example: levels [0,
     * 2, 3, 2] end as three sections numbered unchanged, 1 and 2, with the level 3 text joined to
     * the first level 2 section. A level 0 or 2 section must come before any deeper one.
     */
    private static void correctSectionsForOldVersion(WikiText wikiText) {
        // old wikitexts only use level 2 as real sections, deeper levels are merged
        // into the preceding section

        List<WikiSection> wikisectionsold = wikiText.getWikisections();
        WikiSection previousWikiSection = null;
        int counter = 1;
        List<WikiSection> removeList = new ArrayList<WikiSection>();
        for (WikiSection wikiSection : wikisectionsold) {


            // so in levels 0 and 2 we have something to show
            if (wikiSection.getLevel() == 0 || wikiSection.getLevel() == 2) {

                if (wikiSection.getLevel() == 2) {
                    wikiSection.setSectionNumber(counter++);
                }
                previousWikiSection = wikiSection;
            } else// higher level than last level 2 add to last
                if (wikiSection.getLevel() > 2) {
                    previousWikiSection.setWikitext(previousWikiSection.getWikitext() + wikiSection.getWikitext());
                    removeList.add(wikiSection);
                }

        }

        // Removal happens after the loop because removing from the list while iterating it with
        // for-each would throw ConcurrentModificationException.
        for (WikiSection ws : removeList) {
            wikiText.getWikisections().remove(ws);
        }



    }




    /**
     * Builds an INSERT ... SELECT that copies every column of the source table, plus rowid, from
     * the attached database alias fromdb. Example: table t with columns a and b, fromdb old, gives
     * "Insert into t(rowid,a,b) select rowid,a,b from old.t;". Copying rowid keeps values derived
     * from it, such as YEAR_ENCRYPT, the same after the copy.
     */
    public static String createInsertStatementforCopy(String table, SQLiteDatabase source, String fromdb) {
        String s = "";
        // get fields of source db
        List<DBField> fieldlist = getFieldsofTable(table, source);

        // create fieldlist parameter
        String fields = "";
        for (int i = 0; i < fieldlist.size(); i++) {
            String fieldname = fieldlist.get(i).getName();


            // The last column gets no trailing comma.
            if (i == fieldlist.size() - 1) {
                fields += fieldname;
            } else {
                fields += fieldname + ",";
            }

        }
        s = "Insert into " + table + "(rowid," + fields + ") select rowid," + fields + " from " + fromdb + "." + table + ";";

        return s;

    }

    /**
     * Gunzips the whole blob into memory one byte at a time, then decodes it as ISO-8859-1 when
     * the app language is "de" and as UTF-8 otherwise. Input that is not valid gzip raises
     * IOException, which is rethrown unchecked. getWikitexts calls this for rows flagged as
     * compressed.
     */
    public static String decompress(byte[] bytes, AppProperties appProperties) {
        GZIPInputStream gis = null;

        try {
            gis = new GZIPInputStream(new ByteArrayInputStream(bytes));
            int bt = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (bt != -1) {
                bt = gis.read();
                if (bt != -1) {
                    baos.write(bt);

                }
            }

            gis.close();

            baos.close();

            String uncompressed = "";
            if (appProperties.getAppLanguage().equals("de"))
                uncompressed = new String(baos.toByteArray(), "ISO-8859-1");
            else
                uncompressed = new String(baos.toByteArray(), "UTF-8");


            return uncompressed;
        } catch (IOException e) {


            throw new RuntimeException(e);

        }

    }

    /**
     * Exact, case-sensitive name match over the whole list; an empty list gives false.
     */
    public static boolean fieldexists(List<DBField> fieldlist, String fieldname) {
        boolean exists = false;
        for (DBField field : fieldlist) {
            if (field.getName().equals(fieldname))
                exists = true;

        }

        return exists;
    }


    public static List<DBField> getFieldsofTable(String table, SQLiteDatabase database) {

        List<DBField> fieldlist = new ArrayList<DBField>();

        String cmd = "PRAGMA table_info(" + table + ");";


        Cursor c = database.rawQuery(cmd, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            String rowname = c.getString(c.getColumnIndex("name"));
            String rowtype = c.getString(c.getColumnIndex("type"));
            DBField field = new DBField();
            field.setName(rowname);
            field.setType(rowtype);
            fieldlist.add(field);


            c.moveToNext();
        }


        c.close();

        return fieldlist;
    }

    /**
     * Returns the first column of the first row as a string, or "" when the query returns no rows.
     */
    private String getFirstValue(String cmd) {
        String result = "";
        Cursor c = databaseService.getConnectionRead().rawQuery(cmd, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                result = c.getString(0);
            }
            c.close();
        }
        return result;
    }

    /**
     * Hashes the string's bytes in the platform default charset. BigInteger.toString drops leading
     * zeros, so the loop pads to 32 hex digits; e.g. a digest starting with byte 0x0f would
     * otherwise print as "f..." instead of "0f...".
     */
    public static String getMD5EncryptedString(String encTarget) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        byte[] encBytes = encTarget.getBytes();
        mdEnc.update(encBytes, 0, encBytes.length);
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * Same hashing and zero padding as the String overload, applied directly to the given bytes.
     */
    public static String getMD5EncryptedString(byte[] encTarget) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        mdEnc.update(encTarget, 0, encTarget.length);
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * count(*) always yields exactly one row, so reading column 0 after moveToFirst is safe; the
     * count is returned as text.
     */
    public static String getWikitextCount(SQLiteDatabase database) {
        String result = "";
        String sql = "Select count(*) from wikitexts ";

        Cursor c = database.rawQuery(sql, null);
        if (c != null) {

            c.moveToFirst();
            result = c.getString(0);
            c.close();
        }
        return result;
    }

    /**
     * Removes a section when it matches the section just before it in both name (spaces treated as
     * underscores, case ignored) and number. Only adjacent repeats are caught. Example:
     * ("History", 3) followed by ("history", 3) drops the second. The comparison is always against
     * the previous element even if that one was marked for removal, so a run of three identical
     * sections leaves one.
     */
    private static void removeDoublicates(WikiText wikiText) {
        String sectionNameAlt = "";
        int sectionNumberAlt = -1;

        List<WikiSection> removeList = new ArrayList<WikiSection>();

        //remove doublicates

        for (WikiSection sec : wikiText.getWikisections()) {
            String sectionName = sec.getSectionName().replace(" ", "_");
            int sectionNumnber = sec.getSectionNumber();
            if (sectionName.equalsIgnoreCase(sectionNameAlt) && sectionNumberAlt == sectionNumnber) {
                removeList.add(sec);
            }


            sectionNameAlt = sectionName;
            sectionNumberAlt = sectionNumnber;
        }

        for (WikiSection sec : removeList)
            wikiText.getWikisections().remove(sec);
    }


    /**
     * True when both tables have the same number of columns and every old column name also appears
     * in the new table; column order and types are ignored. Example: old (a, b) against new (b, a)
     * is true, while old (a, b) against new (a, c) is false.
     */
    static boolean sameStructure(String table, SQLiteDatabase oldfile, SQLiteDatabase newfile) {
        List<DBField> oldfieldlist = DatabaseFunctions.getFieldsofTable(table, oldfile);
        List<DBField> newfieldlist = DatabaseFunctions.getFieldsofTable(table, newfile);

        boolean sameStructure = false;

        if (oldfieldlist.size() == newfieldlist.size()) {
            sameStructure = true;


            for (int i = 0; i < oldfieldlist.size() && sameStructure; i++) {
                String newfieldname = oldfieldlist.get(i).getName();
                boolean fieldfound = false;

                for (int j = 0; j < newfieldlist.size() && sameStructure; j++) {
                    if (newfieldlist.get(j).getName().equals(newfieldname))
                        fieldfound = true;

                }
                if (fieldfound == false)
                    sameStructure = false;

            }

        }
        return sameStructure;
    }

    /**
     * Looks up the theme by name and gives its wiki id to map defs, border defs and map texts.
     * Only entries whose sWiki is empty are changed. Nothing happens if the theme or its wiki id
     * is null.
     */
    private void setMapDefWikiIds(ThemeObjects themeObjects) {
        Theme th = MapData.getTheme(themeObjects.getsTheme());
        if (th != null) {
            String wikiid = th.getWikiId();
            if (wikiid != null) {
                setWikiIds(themeObjects.getAlMapDefs(), wikiid);
                setWikiIds(themeObjects.getAlMapDefsBorder(), wikiid);
                setWikiIds(themeObjects.getAlMapTexts(), wikiid);

            }
        }
    }

    /**
     * Only entries whose wiki id is empty are filled, so an id already stored in the cache wins
     * over the theme default.
     */
    private void setWikiIds(List<MapDef> alMapDefs, String wikiid) {
        for (MapDef md : alMapDefs) {
            if (md.getsWiki().isEmpty())
                md.setsWiki(wikiid);
        }

    }

    /**
     * Any SQLiteException from the count query, not only a missing table, is logged and reported
     * as false.
     */
    public static boolean tableexists(String table, SQLiteDatabase database) {
        boolean exists = false;
        try {
            database
                    .rawQuery("select count(*) from " + table + ";", null)
                    .close();
            exists = true;
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }
        return exists;
    }

    /**
     * Same probe as tableexists, but true only when the count is above zero; an empty table and a
     * failing query both give false.
     */
    public static boolean tableexistsandnotempty(String table, SQLiteDatabase database) {
        boolean exists = false;
        try {
            Cursor c = database.rawQuery("select count(*) from " + table + ";", null);
            c.moveToFirst();
            exists = (c.getInt(0) > 0);
            c.close();

        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());

        }
        return exists;
    }



    /**
     * Reads the blob for the identifier and Java-deserializes it. Deserialization errors are
     * printed and return null. An identifier with no row makes getBlob throw on the empty cursor;
     * that is caught, so null is returned and cachesize stays unchanged. cachesize gets the blob
     * length whenever a blob was read, even if deserialization then fails.
     */
    public Object getCachefromDb(String cacheid, MyLong cachesize) {
        Object ca = null;
        String cmd = " Select cache from thememapcache where identifier=?";
        Cursor c = null;
        try {
            c = databaseService.getConnectionRead().rawQuery(cmd, new String[]{String.valueOf(cacheid)});
        } catch (SQLiteException e1) {
        }

        c.moveToFirst();
        byte[] data = null;
        try {
            data = c.getBlob(0);

        } catch (Exception e) {
            // A native allocation failure for a large blob triggers a garbage collection request;
            // data stays null, so the method returns null.
            if (e.getMessage().contains("Native could not create new byte"))
                System.gc();
            e.printStackTrace();
        }
        if (data != null) {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ObjectInputStream is;
            try {
                is = new ObjectInputStream(in);
                ca = (Object) is.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            cachesize.setlValue(data.length);
        }

        c.close();

        return ca;


    }

    /**
     * Builds a text script with one UPDATE per correction row. Each UPDATE sets
     * chronica_sites.labelposition to correction1 for the site named by object, but only where no
     * label position is set yet. Quotes are doubled for the SQL literal; e.g. St. Paul's becomes
     * 'St. Paul''s'. Only object and correction1 reach the script. With the "de" language the
     * German site name column is matched.
     */
    public String getCorrectionasText() {
        String r = "";
        String cmd = "Select type,object,correction1,correction2 from chronica_corrections ";
        Cursor c = null;
        try {
            c = databaseService.getConnectionRead().rawQuery(cmd, null);
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String site = c.getString(1);
            String correction = c.getString(2);
            // String.valueOf turns a null column into the text null, which the script's own where
            // clause treats as an unset position.
            correction = String.valueOf(correction).replace("'", "''");
            site = String.valueOf(site).replace("'", "''");
            if (AppProperties.getInstance().getAppLanguage().equals("de"))
                r += "update chronica_sites set labelposition='" + correction + "' where (labelposition is null  or labelposition='null'  or labelposition='' ) and sitename_de='" + site + "'; \r\n";
            else
                r += "update chronica_sites set labelposition='" + correction + "' where (labelposition is null  or labelposition='null'  or labelposition='' ) and sitename='" + site + "'; \r\n";
            c.moveToNext();
        }
        c.close();
        return r;
    }

    /**
     * The caller owns the returned cursor and must close it. Columns are title, the derived year,
     * month and day, followed by lat and long only when VersionService.hasMap() is true, so
     * readers must not assume the last two exist.
     */
    public Cursor getCursorForEventProps(String wikiid) {
        StringBuilder cmd = new StringBuilder();
        if (VersionService.hasMap()) {
            cmd.append("select title, ").append(YEAR_ENCRYPT).append("  year,month,day,lat,long from historyevents ");
        } else {
            cmd.append("select title, ").append(YEAR_ENCRYPT).append("  year,month,day from historyevents ");

        }
        cmd.append("where wikiid='").append(wikiid.replace("'", "''")).append("'");

        Cursor c = databaseService.getConnectionRead().rawQuery(cmd.toString(), null);
        return c;
    }

    /**
     * Tries historyevents first and falls back to historyphases; an empty ImageInfo is returned
     * when neither has the wikiid. Columns are passed as image, grouptext, category (indexes 0, 2,
     * 1).
     */
    public ImageInfo getImageInfo(String wikiid) {

        StringBuilder cmd = new StringBuilder();
        cmd.append("where wikiid='").append(wikiid.replace("'", "''")).append("';");
        Cursor c = databaseService.getConnectionRead().rawQuery("select image,category,grouptext from historyevents " + cmd.toString(), null);

        // A fresh cursor sits before the first row, where isAfterLast is true only for an empty
        // result, so this tests for at least one match.
        if (!c.isAfterLast()) {
            c.moveToFirst();
            ImageInfo eventInfo = new ImageInfo(c.getString(0), c.getString(2), c.getString(1));
            c.close();
            return eventInfo;
        }
        c.close();

        c = databaseService.getConnectionRead().rawQuery("select image,category,grouptext from historyphases " + cmd.toString(), null);
        if (!c.isAfterLast()) {
            c.moveToFirst();
            ImageInfo phaseInfo = new ImageInfo(c.getString(0), c.getString(2), c.getString(1));
            c.close();
            return phaseInfo;
        }
        c.close();
        return new ImageInfo();
    }

    /**
     * Returns the shared static handler, which may be null until setLoadHandler has been called.
     */
    public Handler getLoadHandler() {
        return loadHandler;
    }

    public List<SearchResult> getSearchResults(String search, SearchMode searchMode) {
        List<SearchResult> searchResults = new ArrayList<>();

        // All three modes search the union of phases, which get lat and long 0, and events. They
        // match by lowercased substring LIKE with quotes doubled, sort by derived year, month and
        // day, and stop at 1000 rows.
        String cmd = "";
        // SUBJECT matches titles only. FIRSTTEXT joins wikitexts and matches title or section text
        // among sections with sortorder 0 or 1, keeping sortorder 1 only for wikiids containing
        // "#". Any other mode matches title or the text of any section.
        if (searchMode.equals(SearchMode.SUBJECT))
            cmd = "select distinct title, wikiid,year,month,day,image,lat,long " +
                    " from (select title,wikiid," + YEAR_ENCRYPT + " year,month,day,image,0 lat,0 long from historyphases union select title,wikiid," + YEAR_ENCRYPT + " year,month,day,image,lat,long from historyevents)" +
                    " where lower(title) like '%" + search.toLowerCase().replace("'", "''") + "%'" +
                    " order by year,month,day asc " +
                    " LIMIT 1000;";
        else if (searchMode.equals(SearchMode.FIRSTTEXT))
            cmd = "select distinct title, a.wikiid,year,month,day,image,lat,long " +
                    " from (select title,wikiid," + YEAR_ENCRYPT + " year,month,day,image,0 lat,0 long from historyphases union select title,wikiid," + YEAR_ENCRYPT + " year,month,day,image,lat,long from historyevents) a,wikitexts" +
                    " where wikitexts.wikiid=a.wikiid " +
                    " and sortorder in ('0','1')" +
                    " and (lower(wikitexts.wikitext) like '%" + search.toLowerCase().replace("'", "''") + "%' or lower(a.title) like '%" + search.toLowerCase().replace("'", "''") + "%' ) " +
                    " and (a.wikiid like '%#%' or wikitexts.sortorder=0 ) " +
                    " order by a.year,a.month,a.day asc " +
                    " LIMIT 1000;";
        else
            cmd = "select distinct title, a.wikiid,year,month,day,image,lat,long " +
                    " from (select title,wikiid," + YEAR_ENCRYPT + " year,month,day,image,0 lat,0 long from historyphases union select title,wikiid," + YEAR_ENCRYPT + " year,month,day,image,lat,long from historyevents) a,wikitexts" +
                    " where wikitexts.wikiid=a.wikiid " +
                    " and (lower(wikitexts.wikitext) like '%" + search.toLowerCase().replace("'", "''") + "%' or lower(a.title) like '%" + search.toLowerCase().replace("'", "''") + "%' ) " +
                    " order by a.year,a.month,a.day asc " +
                    " LIMIT 1000;";


        Cursor c = databaseService.getConnectionRead().rawQuery(cmd, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // A result is marked for the world map only when its coordinates pass
                // WorldMapHelperNew.isValidLocation.
                boolean w_isWorldMap = false;
                float lat = c.getFloat(6);
                float lon = c.getFloat(7);
                if (WorldMapHelperNew.isValidLocation(lat, lon))
                    w_isWorldMap = true;

                String w_day = c.getString(4);
                String w_month = c.getString(3);
                String w_year = c.getString(2);
                String w_wikiid = c.getString(1);


                // Columns 4, 3 and 2 hold day, month and year; the year is the derived
                // YEAR_ENCRYPT value.
                String s = dateFormatterService.getDateString(w_day, w_month, w_year);
                // The wikiid fills two constructor arguments.
                SearchResult lb = new SearchResult(c.getString(0), w_wikiid, s, c.getString(5), w_isWorldMap, w_wikiid);
                searchResults.add(lb);
                c.moveToNext();
            }
        }
        c.close();
        return searchResults;
    }

    /**
     * Null arguments count as empty. With a year and a month other than "" or "0", the query
     * filters on both; with a year only, or month "0", it filters on year alone; without a year it
     * returns null without querying. Example: ("1815", "0") runs the year-only query. The first
     * eventtext found is returned, or null when there is none.
     */
    public String getSummaryOld(String year, String month) {
        String summary = null;
        String cmd = "";
        if (year == null)
            year = "";
        if (month == null)
            month = "";


        String[] args = null;
        if (!year.equals("")) {
            if (!year.equals("") && !month.equals("") && !month.equals("0")) {
                cmd = "select eventtext from historydata where year=? and month=?;";
                args = new String[]{year, month};
            } else if (!year.equals("")) {
                cmd = "select eventtext from historydata where year=?;";
                args = new String[]{year};
            }
            if (!cmd.equals("")) {
                Cursor c = databaseService.getConnectionRead().rawQuery(cmd, args);

                if (c != null) {
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        summary = c.getString(0);
                    }
                    c.close();
                }
            }
        }
        return summary;
    }

    /**
     * Parses the stored blob with ChronicaBuffer.readThemeCache into a fresh ThemeCache. On a
     * missing row or a read failure it returns that empty cache, not null.
     */
    public ThemeCache getThemeCachefromDb_externalized(String cacheid) {
        ThemeCache<Path> ca = new ThemeCache<Path>();


        String cmd = " Select cache from thememapcache where identifier=?";
        Cursor c = null;
        try {
            c = databaseService.getConnectionRead().rawQuery(cmd, new String[]{String.valueOf(cacheid)});
        } catch (SQLiteException e1) {
        }

        c.moveToFirst();
        byte[] data = null;
        try {
            data = c.getBlob(0);
            Log.v("ThemeCache caching", "blob datat lenght " + data.length);
        } catch (Exception e) {
            if (e.getMessage().contains("Native could not create new byte"))
                System.gc();
            e.printStackTrace();
        }
        if (data != null) {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream is;


            is = new DataInputStream(in);

            try {
                ChronicaBuffer.readThemeCache(ca, is);
            } catch (IOException e) {

                e.printStackTrace();
            }


        }

        c.close();

        return ca;


    }

    /**
     * Same parsing as the single-argument overload, but also writes the blob length into cachesize
     * whenever a blob was read.
     */
    public ThemeCache<Path> getThemeCachefromDb_externalized(String cacheid, MyLong cachesize) {
        ThemeCache<Path> ca = new ThemeCache<Path>();
        String cmd = " Select cache from thememapcache where identifier=?";
        Cursor c = null;
        try {
            c = databaseService.getConnectionRead().rawQuery(cmd, new String[]{String.valueOf(cacheid)});
        } catch (SQLiteException e1) {
        }

        c.moveToFirst();
        byte[] data = null;
        try {
            data = c.getBlob(0);

        } catch (Exception e) {
            if (e.getMessage().contains("Native could not create new byte"))
                System.gc();
            e.printStackTrace();
        }
        if (data != null) {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream is;


            is = new DataInputStream(in);

            try {
                ChronicaBuffer.readThemeCache(ca, is);
            } catch (IOException e) {

                e.printStackTrace();
            }

            cachesize.setlValue(data.length);
        }

        c.close();

        if (cacheid.contains("sovietruss")) {
            for (int i = 0; i < ca.getAlTexts().size(); i++) {
                Ctext t = (Ctext) ca.getAlTexts().get(i);
            }
        }

        return ca;


    }

    /**
     * Returns the first wikiurl found for the id in events or phases, or "" when neither has it.
     * The union has no ORDER BY, so if the two tables hold different urls the one returned is not
     * fixed.
     */
    public String getWikiReference(String wikiId, boolean hasNoChildren) {
        String wikireference = "";

        StringBuilder query = new StringBuilder();
        query.append("select distinct wikiurl from ( ")
                .append("select wikiurl from historyevents where wikiid='").append(wikiId.replace("'", "''")).append("' ")
                .append("union  ")
                .append("select wikiurl from historyphases where wikiid='").append(wikiId.replace("'", "''")).append("' ")
                .append(") ");

        Cursor c = databaseService.getConnectionRead().rawQuery(query.toString(), null);
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                wikireference = c.getString(0);
            }
        }
        c.close();

        return wikireference;
    }

    /**
     * A "#" suffix is cut before the lookup; e.g. "Rome#Empire" queries "Rome". All sections with
     * sortorder at or above the given value are returned. Rows whose compressed flag is 1 are
     * gunzipped from the blob column, and other rows use the plain text column. Any exception,
     * including a null sortorder, is printed and the rows collected so far are returned.
     */
    public List<WikiTextRecord> getWikitexts(String wikiid, Integer sortorder, AppProperties appProperties) {
        List<WikiTextRecord> wikiTextRecords = new ArrayList<>();

        if (wikiid.contains("#"))
            wikiid = wikiid.substring(0, wikiid.indexOf("#"));

        try {
            StringBuilder sqlCommand = new StringBuilder();
            sqlCommand.append("select distinct wikitext,level,compressed,compressedtext,section from wikitexts ");
            sqlCommand.append("where wikiid='").append(wikiid.replace("'", "''")).append("' ");
            sqlCommand.append("and sortorder >= ").append(sortorder.intValue()).append(";");
            Cursor c = databaseService.getConnectionRead().rawQuery(sqlCommand.toString(), null);
            // moveToNext from the initial position lands on the first row, so no separate
            // moveToFirst is needed.
            while (c.moveToNext()) {
                boolean compressed = c.getInt(2) == 1;
                String text = compressed ? decompress(c.getBlob(3), appProperties) : c.getString(0);
                wikiTextRecords.add(new WikiTextRecord(text, c.getInt(1), compressed, c.getString(4)));
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return wikiTextRecords;

    }

    /**
     * Binds one ? per theme name and reads each matching mapdefcache blob with
     * ChronicaBuffer.readThemeObjects. Each result gets special text corrections and default wiki
     * ids, and its size is set to the blob length. Blobs that fail to read are skipped. In LIKE, _
     * matches any single character, so the pattern keeps identifiers starting with MapDef followed
     * by at least one more character.
     */
    public List<ThemeObjects> loadThemeObjects(List<Theme> themes) {

        List<ThemeObjects> themeList = new ArrayList<ThemeObjects>();


        List<String> themenames = new ArrayList<String>();

        List<String> placeholders = new ArrayList<String>();

        for (Theme theme : themes) {
            // String.valueOf binds a null theme name as the text null.
            themenames.add(String.valueOf(theme.getThemeName()));
            placeholders.add("?");
        }

        String ts = " ( " + TextUtils.join(", ", placeholders) + " ) ";

        String cmd = "Select identifier,theme,cache from mapdefcache ";
        cmd += " where theme in " + ts;
        cmd += " and identifier like 'MapDef_%'";

        Cursor c = null;
        try {
            c = databaseService.getConnectionRead().rawQuery(cmd, themenames.toArray(new String[0]));
        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }
        c.moveToFirst();
        while (!c.isAfterLast()) {
            byte[] data = null;
            String theme = c.getString(c.getColumnIndex("theme"));
            try {
                data = c.getBlob(c.getColumnIndex("cache"));

            } catch (Exception e) {

                e.printStackTrace();
            }
            if (data != null) {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                DataInputStream is;


                is = new DataInputStream(in);

                try {
                    ThemeObjects cm = ChronicaBuffer.readThemeObjects(is);
                    SpecialCorrections.specialTextDataCorrections(theme, cm);
                    setMapDefWikiIds(cm);
                    cm.setSize(data.length);
                    themeList.add(cm);
                    is.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            c.moveToNext();
        }

        c.close();
        return themeList;
    }

    /**
     * Loads every section with nothing hidden.
     */
    public void loadWikiTexts(WikiText wikiText) {
        loadWikiTexts(wikiText, Collections.<String>emptyList());
    }

    /**
     * Loads every section except those named in hiddenSections.
     */
    public void loadWikiTexts(WikiText wikiText, List<String> hiddenSections) {
        loadWikiTexts(wikiText, hiddenSections, false);
    }

    /**
     * Matches rows stored under the id as given or with spaces turned to underscores; e.g. "Fall
     * of Rome" also finds "Fall_of_Rome". firstsectionOnly limits the rows to sortorder 0.
     */
    public void loadWikiTexts(WikiText wikiText, List<String> hiddenSections, boolean firstsectionOnly) {
        String wikiid = wikiText.getWikiId();

        String cmd = "Select distinct section, sortorder, wikitext, level from wikitexts where"
                + " (wikiid = '" + wikiid.replace(" ", "_").replace("'", "''") + "' or wikiid = '" + wikiid.replace("'", "''") + "')";
        if (firstsectionOnly)
            cmd += " and sortorder = 0 ";
        cmd += " order by sortorder asc ;";

        Cursor c = databaseService.getConnectionRead().rawQuery(cmd, null);

        if (c != null) {
            // Sections are tagged with the history entity's wiki id rather than the wiki text's
            // own id.
            addDbContentToWikiText(wikiText.getHistoryEntity().getWikiId(), hiddenSections, wikiText, c);
        }

        // Duplicates are removed before the old-format merge, so a repeated deeper section is not
        // appended twice.
        removeDoublicates(wikiText);

        if (wikiText.getTextVersionType().equals(WikiTextVersionType.OLD_WIKITAGS))
            correctSectionsForOldVersion(wikiText);

    }


    /**
     * The map feature's tables are taken to be present exactly when chronica_themes can be
     * queried.
     */
    public boolean mapTablesExists() {
        return tableexists("chronica_themes", databaseService.getConnectionRead());


    }

    /**
     * Upserts a correction keyed by type and object. If any row with that key exists, all such
     * rows are updated; otherwise one row is inserted. String.valueOf stores null arguments as the
     * text null.
     */
    public void saveCorrection(String type, String object, String correction1, String correction2) {

        String cmd = "select count(*) from chronica_corrections where type=? and object=?";
        Cursor c = null;
        try {
            c = databaseService.getConnectionReadWrite().rawQuery(cmd,
                    new String[]{String.valueOf(type), String.valueOf(object)});
        } catch (SQLiteException e1) {
            Log.v("SQLite Excetion", e1.getMessage());
        }
        c.moveToFirst();
        int numrows = 0;
        // count(*) yields one row, so the loop leaves numrows set to that count.
        while (!c.isAfterLast()) {

            numrows = c.getInt(0);


            c.moveToNext();
        }

        c.close();

        String sql = "";
        if (numrows > 0) {
            sql = "UPDATE chronica_corrections set correction1=?, correction2=? where type=? and object=?";
            SQLiteStatement insertStmt = databaseService.getConnectionReadWrite().compileStatement(sql);
            insertStmt.bindString(1, String.valueOf(correction1));
            insertStmt.bindString(2, String.valueOf(correction2));
            insertStmt.bindString(3, String.valueOf(type));
            insertStmt.bindString(4, String.valueOf(object));

            insertStmt.executeUpdateDelete();
        } else {
            sql = "INSERT INTO chronica_corrections (type,object,correction1,correction2) values(?,?,?,?)";
            SQLiteStatement insertStmt = databaseService.getConnectionReadWrite().compileStatement(sql);
            insertStmt.bindString(1, String.valueOf(type));
            insertStmt.bindString(2, String.valueOf(object));
            insertStmt.bindString(3, String.valueOf(correction1));
            insertStmt.bindString(4, String.valueOf(correction2));

            insertStmt.executeInsert();
        }

    }

    /**
     * Assigns the static field, so the handler is replaced for every instance.
     */
    void setLoadHandler(Handler loadHandler) {
        this.loadHandler = loadHandler;
    }

    /**
     * Sets display order and visual group on every historygroups row with that group name; no
     * match changes nothing. The integer goes in as a literal, and the text values are quoted with
     * doubled single quotes.
     */
    public void updateHistoryGroupOrder(String groupname, int displayorder, String visualgroup) {
        String sql;
        sql = "update historygroups set displayorder = "
                + displayorder + ", visualgroup = '"
                + visualgroup.replace("'", "''")
                + "' where groupname ='"
                + groupname.replace("'", "''") + "'";

        SQLiteStatement insertStmt = databaseService.getConnectionReadWrite().compileStatement(sql);
        insertStmt.execute();

    }


}
