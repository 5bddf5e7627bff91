package ixmetec.chronicbrowser.stubs;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import ixmetec.chronicbrowser.ActionClose;
import ixmetec.chronicbrowser.ActionLine;
import ixmetec.chronicbrowser.ActionMove;
import ixmetec.chronicbrowser.ChronicaBuffer;
import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.CustomPath;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.ThemeCache;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.WorldCache;
import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.worldmap.MapPoint;

/**
 * The map part of the sample content (see {@link SampleContent}): countries as themes with their
 * dates, their shapes and labels as map blobs written with the app's own map classes and
 * ChronicaBuffer's format, the continents as world outlines, a river, sites with their texts and
 * the map's wiki references. Shapes are given in degrees (longitude, latitude) and stored in map units.
 */
class SampleMapContent {

    /** site (en), site (de), from, to, symbol, long, lat, visibility, group, en first sentence, de first sentence */
    static final String[][] SITES = {
            {"Rome", "Rom", "-753", "2100", "City", "12.48", "41.89", "1", "antiquity",
                    "Rome is a city on the Tiber in central Italy, the seat of an empire and later of the popes.",
                    "Rom ist eine Stadt am Tiber in Mittelitalien, Sitz eines Weltreichs und später der Päpste."},
            {"Athens", "Athen", "-1400", "2100", "City", "23.73", "37.97", "1", "antiquity",
                    "Athens is a city in Attica that the assembly of its citizens governed in the classical age.",
                    "Athen ist eine Stadt in Attika, die in klassischer Zeit von der Versammlung ihrer Bürger regiert wurde."},
            {"Alexandria", "Alexandria", "-331", "2100", "City", "29.92", "31.20", "2", "egypt",
                    "Alexandria is a port on the Nile delta, founded by Alexander and known for its library and lighthouse.",
                    "Alexandria ist ein Hafen am Nildelta, von Alexander gegründet und bekannt für Bibliothek und Leuchtturm."},
            {"Paris", "Paris", "-250", "2100", "HptStd", "2.35", "48.85", "1", "modern",
                    "Paris is a city on the Seine and the capital of France.",
                    "Paris ist eine Stadt an der Seine und die Hauptstadt Frankreichs."},
            {"Aachen", "Aachen", "765", "2100", "City", "6.08", "50.78", "3", "middleages",
                    "Aachen is a city by warm springs where Charlemagne liked to hold his court.",
                    "Aachen ist eine Stadt an warmen Quellen, in der Karl der Große gern Hof hielt."},
    };

    /**
     * theme, from, to, fill colour, label (en), label (de), wiki reference (en), wiki reference (de),
     * outline as longitude/latitude pairs
     */
    static final Object[][] COUNTRIES = {
            {"egypt", -1550, -1070, "E6C878", "Egypt", "Ägypten", "New Kingdom of Egypt", "Neues Reich",
                    new float[]{25, 31.5f, 34, 31.5f, 34, 22, 25, 22}},
            {"roman_empire", -27, 476, "C87878", "Roman Empire", "Römisches Reich", "Roman Empire", "Römische Kaiserzeit",
                    new float[]{-9, 43, 3, 51, 14, 48, 30, 45, 40, 38, 36, 31, 10, 33, -9, 36}},
            {"frankish_empire", 800, 888, "78A0C8", "Frankish Empire", "Frankenreich", "Carolingian Empire", "Karolingerreich",
                    new float[]{-2, 43, -4, 48, 4, 53, 14, 54, 16, 47, 13, 42, 3, 42}},
            {"france", 1789, 2100, "8CC88C", "France", "Frankreich", "France", "Frankreich",
                    new float[]{-4.5f, 48.5f, 2.5f, 51, 8, 49, 7.5f, 44, 3, 42.5f, -1.5f, 43.4f}},
            {"germany", 1871, 2100, "C8C88C", "Germany", "Deutschland", "Germany", "Deutschland",
                    new float[]{6, 51, 7, 53.5f, 14, 54, 15, 51, 13, 48.5f, 10, 47.5f, 7.5f, 47.6f}},
    };

    /** continent name (as in chronica_world), outline */
    static final Object[][] CONTINENTS = {
            {"kontinente_europa", new float[]{-10, 36, -10, 60, 10, 71, 40, 70, 40, 45, 25, 35}},
            {"kontinente_afrika", new float[]{-17, 15, -5, 36, 32, 32, 51, 12, 40, -15, 20, -35, 10, -5}},
            {"kontinente_asien", new float[]{40, 70, 40, 45, 35, 32, 55, 22, 75, 8, 105, 0, 120, 22, 145, 45, 180, 68, 100, 78}},
    };

    private static final ConvertCoords COORDS = new ConvertCoords(1.0);

    static void write(SQLiteDatabase db, String language) {
        boolean de = language.equals("de");
        db.execSQL("CREATE TABLE chronica_corrections (type TEXT, object TEXT, correction1 TEXT, correction2 TEXT)");
        db.execSQL("CREATE TABLE chronica_sites (sitename TEXT, sitename_de TEXT, yearfrom INTEGER, yearto INTEGER, symbol TEXT, long REAL, lat REAL, visibility_in_texts REAL, visibility REAL, wikiid TEXT, type TEXT, historicname TEXT, labelpos TEXT, labelposition TEXT)");
        for (String[] s : SITES) {
            String name = de ? s[1] : s[0];
            db.execSQL("INSERT INTO chronica_sites (sitename, sitename_de, yearfrom, yearto, symbol, long, lat, visibility_in_texts, visibility, wikiid, type, historicname, labelpos, labelposition) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{name, s[1], Integer.parseInt(s[2]), Integer.parseInt(s[3]), s[4], Double.parseDouble(s[5]), Double.parseDouble(s[6]),
                            Double.parseDouble(s[7]), Double.parseDouble(s[7]), name, s[4], "", "o", ""});
            SampleContent.writeArticle(db, language, name, de ? s[10] : s[9], SampleContent.groupName(s[8], language), "", "");
        }
        db.execSQL("CREATE TABLE chronica_mapwikireference (name TEXT, wikireference TEXT)");
        db.execSQL("CREATE TABLE chronica_themes (theme TEXT, yearfrom INTEGER, yearto INTEGER, xmin INTEGER, xmax INTEGER, ymin INTEGER, ymax INTEGER, monthfrom INTEGER, monthto INTEGER, dayfrom INTEGER, dayto INTEGER)");
        db.execSQL("CREATE TABLE thememapcache (identifier TEXT, theme TEXT, year INTEGER, year_to INTEGER, xmin INTEGER, xmax INTEGER, ymin INTEGER, ymax INTEGER, cache BLOB, checksum TEXT)");
        db.execSQL("CREATE TABLE mapdefcache (identifier TEXT, theme TEXT, cache BLOB)");
        db.execSQL("CREATE TABLE chronica_world (filename TEXT, name TEXT, xmin REAL, ymin REAL, xmax REAL, ymax REAL)");
        try {
            for (Object[] c : COUNTRIES)
                writeCountry(db, (String) c[0], (Integer) c[1], (Integer) c[2], (String) c[3], (String) (de ? c[5] : c[4]),
                        (String) (de ? c[7] : c[6]), (float[]) c[8]);
            writeRiver(db, de ? "Nil" : "Nile", new float[]{31.2f, 30.1f, 32.9f, 24.1f, 31.3f, 16.5f, 32.5f, 15.6f});
            writeWorld(db);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeCountry(SQLiteDatabase db, String theme, int from, int to, String fill, String label,
                                     String wikireference, float[] outline) throws IOException {
        float[] box = bounds(outline);
        db.execSQL("INSERT INTO chronica_themes (theme, yearfrom, yearto, xmin, xmax, ymin, ymax, monthfrom, monthto, dayfrom, dayto) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{theme, from, to, (int) box[0], (int) box[2] + 1, (int) box[1], (int) box[3] + 1, 1, 12, 1, 31});
        db.execSQL("INSERT INTO chronica_mapwikireference (name, wikireference) VALUES (?,?)", new Object[]{theme, wikireference});

        ThemeObjects objects = new ThemeObjects();
        objects.setsTheme(theme);
        objects.getAlMapDefs().add(mapDef(theme + "_area", theme, box, from, to));
        objects.getAlMapTexts().add(mapDef(theme + "_label", theme, box, from, to));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ChronicaBuffer.writeThemeObjects(objects, new DataOutputStream(bytes));
        db.execSQL("INSERT INTO mapdefcache (identifier, theme, cache) VALUES (?,?,?)", new Object[]{"MapDef_" + theme, theme, bytes.toByteArray()});

        ThemeCache<Object> cache = new ThemeCache<>();
        cache.getAlPathes().add(cpath(theme + "_area", fill, outline));
        Ctext<Object> text = new Ctext<>();
        text.setsID(theme + "_label");
        text.setsText(label);
        text.setiColor(0xFF202020);
        text.setfTextsize(40f);
        text.setX((box[0] + box[2]) / 2);
        text.setY((box[1] + box[3]) / 2);
        cache.getAlTexts().add(text);
        bytes = new ByteArrayOutputStream();
        ChronicaBuffer.writeThemeCache(cache, new DataOutputStream(bytes));
        db.execSQL("INSERT INTO thememapcache (identifier, theme, year, year_to, xmin, xmax, ymin, ymax, cache, checksum) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[]{theme + "_cache", theme, from, to, (int) box[0], (int) box[2] + 1, (int) box[1], (int) box[3] + 1, bytes.toByteArray(), "1"});
    }

    /** A river: its map def Java-serialized in a rivers theme, its line in the theme cache. */
    private static void writeRiver(SQLiteDatabase db, String name, float[] line) throws IOException {
        float[] box = bounds(line);
        db.execSQL("INSERT INTO chronica_themes (theme, yearfrom, yearto, xmin, xmax, ymin, ymax, monthfrom, monthto, dayfrom, dayto) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"rivers", -10000, 2100, (int) box[0], (int) box[2] + 1, (int) box[1], (int) box[3] + 1, 1, 12, 1, 31});
        ThemeObjects objects = new ThemeObjects();
        objects.setsTheme("rivers");
        MapDef river = mapDef("rivers_" + name, "rivers", box, -10000, 2100);
        river.setsWiki(name);
        objects.getAlMapDefs().add(river);
        db.execSQL("INSERT INTO mapdefcache (identifier, theme, cache) VALUES (?,?,?)", new Object[]{"rivers_1", "rivers", serialize(objects)});
        // the same map defs in the buffer format, which the map's background loading reads
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ChronicaBuffer.writeThemeObjects(objects, new DataOutputStream(buffer));
        db.execSQL("INSERT INTO mapdefcache (identifier, theme, cache) VALUES (?,?,?)", new Object[]{"MapDef_rivers", "rivers", buffer.toByteArray()});

        ThemeCache<Object> cache = new ThemeCache<>();
        Cpath<Object> path = cpath("rivers_" + name, "none", line);
        path.setBclosed(false);
        path.setsStroke("5078DC");
        path.getPath().actions.remove(path.getPath().actions.size() - 1);
        cache.getAlPathes().add(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ChronicaBuffer.writeThemeCache(cache, new DataOutputStream(bytes));
        db.execSQL("INSERT INTO thememapcache (identifier, theme, year, year_to, xmin, xmax, ymin, ymax, cache, checksum) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"rivers_cache", "rivers", -10000, 2100, (int) box[0], (int) box[2] + 1, (int) box[1], (int) box[3] + 1, bytes.toByteArray(), "1"});
    }

    /** The continents: chronica_world rows and one Java-serialized WorldCache holding their outlines. */
    private static void writeWorld(SQLiteDatabase db) throws IOException {
        WorldCache<Object> world = new WorldCache<>();
        world.setsIdentifier("world_kontinente_1");
        for (Object[] c : CONTINENTS) {
            float[] box = bounds((float[]) c[1]);
            db.execSQL("INSERT INTO chronica_world (filename, name, xmin, ymin, xmax, ymax) VALUES (?,?,?,?,?,?)",
                    new Object[]{c[0] + ".svg", c[0], box[0], box[1], box[2], box[3]});
            world.getAlPathes().add(cpath((String) c[0], "F0EBDC", (float[]) c[1]));
        }
        db.execSQL("INSERT INTO thememapcache (identifier, theme, year, year_to, xmin, xmax, ymin, ymax, cache, checksum) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"world_kontinente_1", "World", -10000, 2100, 0, (int) ConvertCoords.MAP_WIDTH, 0, (int) ConvertCoords.MAP_HEIGHT, serialize(world), "1"});
    }

    private static MapDef mapDef(String id, String theme, float[] box, int from, int to) {
        MapDef mapDef = new MapDef();
        mapDef.setsID(id);
        mapDef.setsTheme(theme);
        mapDef.setsType("0");
        mapDef.setsWiki("");
        mapDef.setFxmin(box[0]);
        mapDef.setFymin(box[1]);
        mapDef.setFxmax(box[2]);
        mapDef.setFymax(box[3]);
        mapDef.getDateFrom().setDate(from, 1, 1);
        mapDef.getDateTo().setDate(to, 12, 31);
        return mapDef;
    }

    /** A closed outline in map units. */
    private static Cpath<Object> cpath(String id, String fill, float[] outline) {
        Cpath<Object> cpath = new Cpath<>();
        cpath.setSID(id);
        cpath.setBclosed(true);
        cpath.setsFill(fill);
        cpath.setsStroke("404040");
        cpath.setsPattern("");
        cpath.setiOpacity(255);
        CustomPath path = new CustomPath();
        for (int i = 0; i < outline.length; i += 2) {
            MapPoint p = COORDS.fromCoordinatesToPixel(new FloatPoint(outline[i], outline[i + 1]));
            path.actions.add(i == 0 ? new ActionMove(p.getX(), p.getY()) : new ActionLine(p.getX(), p.getY()));
        }
        path.actions.add(new ActionClose());
        cpath.setPath(path);
        cpath.setPathpattern(new CustomPath());
        return cpath;
    }

    /** xmin, ymin, xmax, ymax in map units of an outline given in degrees. */
    private static float[] bounds(float[] outline) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < outline.length; i += 2) {
            MapPoint p = COORDS.fromCoordinatesToPixel(new FloatPoint(outline[i], outline[i + 1]));
            box[0] = Math.min(box[0], p.getX());
            box[1] = Math.min(box[1], p.getY());
            box[2] = Math.max(box[2], p.getX());
            box[3] = Math.max(box[3], p.getY());
        }
        return box;
    }

    private static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }
}
