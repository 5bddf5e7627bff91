package ixmetec.chronicbrowser.stubs;

import android.database.sqlite.SQLiteDatabase;

/**
 * The map part of the sample content (see {@link SampleContent}): themes (countries with their
 * dates), their shapes as map blobs, sites, a river, world outlines and the map's wiki references.
 */
class SampleMapContent {

    /** site (en), site (de), from, to, symbol, long, lat, visibility */
    static final String[][] SITES = {
            {"Rome", "Rom", "-753", "2100", "city", "12.48", "41.89", "1"},
            {"Athens", "Athen", "-1400", "2100", "city", "23.73", "37.97", "1"},
            {"Alexandria", "Alexandria", "-331", "2100", "city", "29.92", "31.20", "2"},
            {"Paris", "Paris", "-250", "2100", "capital", "2.35", "48.85", "1"},
            {"Aachen", "Aachen", "765", "2100", "city", "6.08", "50.78", "3"},
    };

    static void write(SQLiteDatabase db, String language) {
        boolean de = language.equals("de");
        db.execSQL("CREATE TABLE chronica_corrections (type TEXT, object TEXT, correction1 TEXT, correction2 TEXT)");
        db.execSQL("CREATE TABLE chronica_sites (sitename TEXT, sitename_de TEXT, yearfrom INTEGER, yearto INTEGER, symbol TEXT, long REAL, lat REAL, visibility_in_texts REAL, visibility REAL, wikiid TEXT, type TEXT, historicname TEXT, labelpos TEXT, labelposition TEXT)");
        for (String[] s : SITES) {
            String name = de ? s[1] : s[0];
            db.execSQL("INSERT INTO chronica_sites (sitename, sitename_de, yearfrom, yearto, symbol, long, lat, visibility_in_texts, visibility, wikiid, type, historicname, labelpos, labelposition) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{name, s[1], Integer.parseInt(s[2]), Integer.parseInt(s[3]), s[4], Double.parseDouble(s[5]), Double.parseDouble(s[6]),
                            Double.parseDouble(s[7]), Double.parseDouble(s[7]), name, s[4], "", "", ""});
        }
        db.execSQL("CREATE TABLE chronica_mapwikireference (name TEXT, wikireference TEXT)");
        db.execSQL("CREATE TABLE chronica_themes (theme TEXT, yearfrom INTEGER, yearto INTEGER, xmin INTEGER, xmax INTEGER, ymin INTEGER, ymax INTEGER, monthfrom INTEGER, monthto INTEGER, dayfrom INTEGER, dayto INTEGER)");
        db.execSQL("CREATE TABLE chronica_world (filename TEXT, name TEXT, xmin REAL, ymin REAL, xmax REAL, ymax REAL)");
        db.execSQL("CREATE TABLE thememapcache (identifier TEXT, theme TEXT, year INTEGER, year_to INTEGER, xmin INTEGER, xmax INTEGER, ymin INTEGER, ymax INTEGER, cache BLOB, checksum TEXT)");
        db.execSQL("CREATE TABLE mapdefcache (identifier TEXT, theme TEXT, cache BLOB)");
    }
}
