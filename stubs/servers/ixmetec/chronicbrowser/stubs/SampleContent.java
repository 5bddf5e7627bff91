/*
 * Builds a content folder for each language in LANGUAGES from the fixed tables: writeDatabase
 * fills a SQLite file in a temporary work folder, and generate zips it twice (plain and _online)
 * and once more in its update form, then adds an image pack, a versions file and an info file
 * before deleting the work folder. Years are stored through encodeYear with the rowid from
 * eventRowid or phaseRowid, so a stored year can only be read back together with its rowid. The
 * update database holds all events but writes articles only for the first event and the added one,
 * holds only the added summary event, and has no base tables. Image names come from the English
 * titles through imageName and imagePath, and the same solid-colour images go into the pack and
 * into historyimages and historyimages_small. publishUpdate reads the versions files that generate
 * wrote, so it has to run after generate, and it appends the update zip to each file only once.
 */
package ixmetec.chronicbrowser.stubs;

import android.database.sqlite.SQLiteDatabase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Generator of the sample content that the content server stand-in ({@link ContentServer}) serves
 * in place of the app's real content: for each language (en, de) a folder with the versions file,
 * the database zip and its online variant, the image pack, an update zip and the info file, plus
 * the folders historyimages/ and historyimages_small/ for online images. The database holds every
 * table and column that the app reads; years are stored in the rowid encoding that
 * DatabaseFunctions.YEAR_ENCRYPT reads back. All texts are written for this project.
 * It needs Android's SQLite, so it runs under Robolectric (a test or the start launcher):
 * <pre>
 *   SampleContent.generate(new File("target/content"));      // writes everything
 *   SampleContent.publishUpdate(new File("target/content"));  // lists the update zip in the versions files
 * </pre>
 */
public class SampleContent {

    public static final String[] LANGUAGES = {"en", "de"};
    public static final String VERSIONS_FILE = "versions.txt";
    public static final String DATABASE_ZIP = "historydb.zip";
    public static final String DATABASE_NAME = "historydb.db";
    public static final String IMAGE_PACK = "images.zip";
    public static final String UPDATE_ZIP = "update_historydb_1.zip";
    public static final String INFO_FILE = "info.txt";

    /** visual group, sort order */
    static final String[][] VISUAL_GROUPS = {{"world", "1"}, {"europe", "2"}, {"asia", "3"}};

    /** key, en name, de name, visual group, display order, r, g, b (0,0,0: the app picks a colour) */
    static final String[][] GROUPS = {
            {"egypt", "Ancient Egypt", "Altes Ägypten", "world", "1", "230", "200", "120"},
            {"science", "Science", "Wissenschaft", "world", "2", "0", "0", "0"},
            {"antiquity", "Greece and Rome", "Griechenland und Rom", "europe", "1", "200", "120", "120"},
            {"middleages", "Medieval Europe", "Europa im Mittelalter", "europe", "2", "120", "160", "200"},
            {"modern", "Modern Europe", "Europa der Neuzeit", "europe", "3", "140", "200", "140"},
            {"china", "China", "China", "asia", "1", "220", "160", "90"},
    };

    /** group, from, to, precision, en title, de title */
    static final String[][] PHASES = {
            {"egypt", "-2700", "-2200", "", "Old Kingdom of Egypt", "Altes Reich"},
            {"egypt", "-1550", "-1070", "", "New Kingdom of Egypt", "Neues Reich"},
            {"antiquity", "-500", "-323", "", "Classical Greece", "Klassisches Griechenland"},
            {"antiquity", "-27", "476", "", "Roman Empire", "Römische Kaiserzeit"},
            {"middleages", "800", "888", "", "Carolingian Empire", "Karolingerreich"},
            {"middleages", "962", "1806", "", "Holy Roman Empire", "Heiliges Römisches Reich"},
            {"modern", "1400", "1600", "ungenau", "Renaissance", "Renaissance"},
            {"modern", "1760", "1840", "ungenau", "Industrial Revolution", "Industrielle Revolution"},
            {"modern", "1993", "2100", "", "European Union", "Europäische Union"},
            {"china", "-206", "220", "", "Han dynasty", "Han-Dynastie"},
            {"china", "618", "907", "", "Tang dynasty", "Tang-Dynastie"},
            {"china", "1368", "1644", "", "Ming dynasty", "Ming-Dynastie"},
            {"science", "1543", "1687", "ungenau", "Scientific Revolution", "Wissenschaftliche Revolution"},
    };

    /**
     * group, year, month, day, precision, lat, long, category, phase (en title or ""), en title, de title,
     * en first sentence, de first sentence
     */
    static final String[][] EVENTS = {
            {"egypt", "-2560", "0", "0", "ungenau", "29.979", "31.134", "building", "Old Kingdom of Egypt",
                    "Great Pyramid of Giza", "Cheops-Pyramide",
                    "The largest pyramid of Giza is finished as the tomb of a king.",
                    "Die größte Pyramide von Gizeh wird als Grab eines Königs vollendet."},
            {"egypt", "-1274", "5", "0", "ungenau", "34.57", "36.51", "war", "New Kingdom of Egypt",
                    "Battle of Kadesh", "Schlacht bei Kadesch",
                    "Egyptian and Hittite chariot armies meet at Kadesh on the Orontes.",
                    "Ägyptische und hethitische Streitwagenheere treffen am Orontes aufeinander."},
            {"antiquity", "-776", "0", "0", "", "37.64", "21.63", "culture", "",
                    "First Olympic Games", "Erste Olympische Spiele",
                    "Athletes compete in honour of Zeus at Olympia; the games are counted from now on.",
                    "In Olympia messen sich Athleten zu Ehren des Zeus; von nun an werden die Spiele gezählt."},
            {"antiquity", "-490", "9", "12", "", "38.15", "23.96", "war", "Classical Greece",
                    "Battle of Marathon", "Schlacht bei Marathon",
                    "Athenian hoplites defeat a Persian landing force on the plain of Marathon.",
                    "Athenische Hopliten schlagen ein persisches Landungsheer in der Ebene von Marathon."},
            {"antiquity", "-432", "0", "0", "", "37.97", "23.73", "building", "Classical Greece",
                    "Parthenon", "Parthenon",
                    "The temple of Athena on the Acropolis of Athens is completed.",
                    "Der Tempel der Athena auf der Akropolis von Athen wird fertiggestellt."},
            {"china", "-221", "0", "0", "", "34.38", "109.0", "politics", "",
                    "Unification of China under Qin", "Einigung Chinas unter Qin",
                    "The state of Qin conquers its last rivals and its king takes the title of emperor.",
                    "Der Staat Qin besiegt seine letzten Rivalen, und sein König nimmt den Kaisertitel an."},
            {"antiquity", "-44", "3", "15", "", "41.89", "12.48", "politics", "",
                    "Assassination of Julius Caesar", "Ermordung Caesars",
                    "Senators stab the dictator Caesar to death in Rome.",
                    "Senatoren erstechen den Diktator Caesar in Rom."},
            {"antiquity", "79", "8", "24", "", "40.82", "14.43", "nature", "Roman Empire",
                    "Eruption of Mount Vesuvius", "Ausbruch des Vesuv",
                    "Ash and pumice bury the towns of Pompeii and Herculaneum.",
                    "Asche und Bims begraben die Städte Pompeji und Herculaneum."},
            {"china", "105", "0", "0", "", "34.26", "108.94", "science", "Han dynasty",
                    "Invention of paper", "Erfindung des Papiers",
                    "A court official reports a new way of making paper from bark and rags.",
                    "Ein Hofbeamter beschreibt ein neues Verfahren, Papier aus Rinde und Lumpen herzustellen."},
            {"antiquity", "476", "9", "4", "", "44.42", "12.2", "politics", "Roman Empire",
                    "End of the Western Roman Empire", "Ende des Weströmischen Reiches",
                    "The last emperor of the West is deposed at Ravenna.",
                    "Der letzte Kaiser des Westens wird in Ravenna abgesetzt."},
            {"middleages", "800", "12", "25", "", "41.90", "12.45", "politics", "Carolingian Empire",
                    "Coronation of Charlemagne", "Kaiserkrönung Karls des Großen",
                    "The king of the Franks is crowned emperor in Rome on Christmas Day.",
                    "Der König der Franken wird am Weihnachtstag in Rom zum Kaiser gekrönt."},
            {"china", "868", "5", "11", "", "40.14", "94.66", "culture", "Tang dynasty",
                    "Oldest dated printed book", "Ältestes datiertes gedrucktes Buch",
                    "A sutra printed from wooden blocks carries the oldest known printing date.",
                    "Ein mit Holzblöcken gedrucktes Sutra trägt das älteste bekannte Druckdatum."},
            {"middleages", "1066", "10", "14", "", "50.91", "0.49", "war", "",
                    "Battle of Hastings", "Schlacht bei Hastings",
                    "The Duke of Normandy defeats the English king and takes the crown of England.",
                    "Der Herzog der Normandie besiegt den englischen König und gewinnt die Krone Englands."},
            {"middleages", "1215", "6", "15", "", "51.44", "-0.56", "politics", "",
                    "Magna Carta", "Magna Carta",
                    "The English king seals a charter that limits his power over the barons.",
                    "Der englische König siegelt eine Urkunde, die seine Macht gegenüber den Baronen begrenzt."},
            {"middleages", "1347", "10", "0", "ungenau", "45.0", "10.0", "nature", "",
                    "Black Death", "Schwarzer Tod",
                    "The plague reaches Europe by ship and kills a third of its people within a few years.",
                    "Die Pest erreicht Europa per Schiff und tötet in wenigen Jahren ein Drittel der Menschen."},
            {"china", "1405", "7", "11", "", "32.06", "118.79", "exploration", "Ming dynasty",
                    "Voyages of the treasure fleet", "Fahrten der Schatzflotte",
                    "A great fleet sails from Nanjing across the Indian Ocean.",
                    "Eine große Flotte segelt von Nanjing aus über den Indischen Ozean."},
            {"modern", "1450", "0", "0", "ungenau", "50.0", "8.27", "science", "Renaissance",
                    "Printing press with movable type", "Buchdruck mit beweglichen Lettern",
                    "In Mainz books are printed with movable metal type.",
                    "In Mainz werden Bücher mit beweglichen Metalllettern gedruckt."},
            {"modern", "1492", "10", "12", "", "24.1", "-74.5", "exploration", "Renaissance",
                    "Columbus reaches America", "Kolumbus erreicht Amerika",
                    "After five weeks at sea three ships land on an island of the Bahamas.",
                    "Nach fünf Wochen auf See landen drei Schiffe auf einer Insel der Bahamas."},
            {"modern", "1517", "10", "31", "", "51.87", "12.65", "religion", "Renaissance",
                    "Ninety-five Theses", "95 Thesen",
                    "A monk in Wittenberg publishes theses against the sale of indulgences.",
                    "Ein Mönch in Wittenberg veröffentlicht Thesen gegen den Ablasshandel."},
            {"science", "1543", "0", "0", "", "49.45", "11.08", "science", "Scientific Revolution",
                    "Heliocentric model published", "Heliozentrisches Weltbild veröffentlicht",
                    "A book printed in Nuremberg places the Sun at the centre of the planets.",
                    "Ein in Nürnberg gedrucktes Buch stellt die Sonne in die Mitte der Planeten."},
            {"modern", "1648", "10", "24", "", "51.96", "7.63", "politics", "Holy Roman Empire",
                    "Peace of Westphalia", "Westfälischer Friede",
                    "Treaties signed in Münster and Osnabrück end thirty years of war.",
                    "In Münster und Osnabrück unterzeichnete Verträge beenden dreißig Jahre Krieg."},
            {"science", "1687", "7", "5", "", "51.5", "-0.12", "science", "Scientific Revolution",
                    "Laws of motion and gravitation", "Bewegungsgesetze und Gravitation",
                    "A book printed in London explains the motion of the planets by one law of gravity.",
                    "Ein in London gedrucktes Buch erklärt die Bahnen der Planeten mit einem Gesetz der Schwerkraft."},
            {"modern", "1769", "0", "0", "", "52.48", "-1.89", "science", "Industrial Revolution",
                    "Improved steam engine", "Verbesserte Dampfmaschine",
                    "A separate condenser makes the steam engine far more efficient.",
                    "Ein getrennter Kondensator macht die Dampfmaschine viel sparsamer."},
            {"modern", "1789", "7", "14", "", "48.85", "2.37", "politics", "",
                    "Storming of the Bastille", "Sturm auf die Bastille",
                    "A crowd in Paris takes the royal fortress and prison.",
                    "Eine Menge in Paris erobert die königliche Festung und das Gefängnis."},
            {"modern", "1815", "6", "18", "", "50.68", "4.41", "war", "",
                    "Battle of Waterloo", "Schlacht bei Waterloo",
                    "The last army of the French emperor is defeated south of Brussels.",
                    "Das letzte Heer des französischen Kaisers wird südlich von Brüssel geschlagen."},
            {"egypt", "1869", "11", "17", "", "30.58", "32.27", "building", "",
                    "Opening of the Suez Canal", "Eröffnung des Sueskanals",
                    "A canal joins the Mediterranean and the Red Sea.",
                    "Ein Kanal verbindet das Mittelmeer mit dem Roten Meer."},
            {"modern", "1914", "7", "28", "", "43.86", "18.41", "war", "",
                    "Outbreak of the First World War", "Beginn des Ersten Weltkriegs",
                    "A month after the shots of Sarajevo the great powers of Europe go to war.",
                    "Einen Monat nach den Schüssen von Sarajevo ziehen die Großmächte Europas in den Krieg."},
            {"modern", "1945", "5", "8", "", "52.52", "13.40", "war", "",
                    "End of the Second World War in Europe", "Ende des Zweiten Weltkriegs in Europa",
                    "The German armed forces surrender without conditions.",
                    "Die deutsche Wehrmacht kapituliert bedingungslos."},
            {"science", "1969", "7", "20", "", "0", "0", "exploration", "",
                    "First Moon landing", "Erste Mondlandung",
                    "Two astronauts walk on the Moon while a third waits in orbit.",
                    "Zwei Astronauten betreten den Mond, während ein dritter in der Umlaufbahn wartet."},
            {"modern", "1989", "11", "9", "", "52.51", "13.38", "politics", "",
                    "Fall of the Berlin Wall", "Fall der Berliner Mauer",
                    "The border crossings in Berlin open and people climb onto the wall.",
                    "Die Grenzübergänge in Berlin öffnen sich, und Menschen steigen auf die Mauer."},
            {"modern", "2007", "12", "13", "", "38.70", "-9.20", "politics", "European Union",
                    "Treaty of Lisbon", "Vertrag von Lissabon",
                    "The members of the European Union sign a treaty that reforms its institutions.",
                    "Die Mitglieder der Europäischen Union unterzeichnen einen Vertrag, der ihre Organe reformiert."},
    };

    public static final int EVENTS_COUNT = EVENTS.length;
    public static final int PHASES_COUNT = PHASES.length;
    public static final int GROUPS_COUNT = GROUPS.length;

    /** The event that only the update database brings (same columns as EVENTS). */
    static final String[] UPDATE_EVENT =
            {"science", "2012", "7", "4", "", "46.23", "6.05", "science", "",
                    "Discovery of the Higgs boson", "Entdeckung des Higgs-Bosons",
                    "Physicists near Geneva announce a new particle that completes the standard model.",
                    "Physiker bei Genf geben ein neues Teilchen bekannt, das das Standardmodell vervollständigt."};

    /** year, month, day, exact, category key (e: events), en text, de text */
    static final String[][] SUMMARY_EVENTS = {
            {"-44", "3", "15", "1", "[[Assassination of Julius Caesar|Caesar]] is killed in Rome.", "[[Ermordung Caesars|Caesar]] wird in Rom getötet."},
            {"-44", "0", "0", "0", "The calendar of Caesar is in its second year.", "Der Kalender Caesars ist im zweiten Jahr in Gebrauch."},
            {"1492", "8", "3", "1", "Three ships leave Palos for the west.", "Drei Schiffe verlassen Palos nach Westen."},
            {"1492", "10", "12", "1", "[[Columbus reaches America]].", "[[Kolumbus erreicht Amerika]]."},
            {"1789", "5", "5", "1", "The Estates-General meet at Versailles.", "Die Generalstände treten in Versailles zusammen."},
            {"1789", "7", "14", "1", "[[Storming of the Bastille]] in Paris.", "[[Sturm auf die Bastille]] in Paris."},
            {"1914", "6", "28", "1", "The heir to the Austrian throne is shot in Sarajevo.", "Der österreichische Thronfolger wird in Sarajevo erschossen."},
            {"1969", "7", "20", "1", "[[First Moon landing]].", "[[Erste Mondlandung]]."},
            {"1969", "8", "15", "1", "A music festival near Woodstock draws a huge crowd.", "Ein Musikfestival bei Woodstock zieht eine riesige Menge an."},
            {"2024", "1", "1", "1", "The year begins with new members in several councils.", "Das Jahr beginnt mit neuen Mitgliedern in mehreren Gremien."},
    };

    /** The summary event that only the update database brings. */
    static final String[] UPDATE_SUMMARY_EVENT =
            {"2012", "7", "4", "1", "[[Discovery of the Higgs boson]].", "[[Entdeckung des Higgs-Bosons]]."};

    static final Map<String, String[]> SECTION_NAMES = new LinkedHashMap<>();

    static {
        SECTION_NAMES.put("en", new String[]{"Background", "Consequences", "Events of the year", "Events"});
        SECTION_NAMES.put("de", new String[]{"Hintergrund", "Folgen", "Ereignisse des Jahres", "Ereignisse"});
    }

    /**
     * Writes the whole content folder: root/en/, root/de/, root/historyimages/ and
     * root/historyimages_small/.
     */
    public static void generate(File root) throws IOException {
        root.mkdirs();
        Map<String, int[]> images = imageColours();
        for (String language : LANGUAGES) {
            File dir = new File(root, language);
            File work = new File(root, "work-" + language);
            dir.mkdirs();
            work.mkdirs();
            File db = new File(work, DATABASE_NAME);
            writeDatabase(db, language, false);
            zip(new File(dir, DATABASE_ZIP), DATABASE_NAME, Files.readAllBytes(db.toPath()));
            zip(new File(dir, DATABASE_ZIP.replace(".zip", "_online.zip")), DATABASE_NAME, Files.readAllBytes(db.toPath()));
            File update = new File(work, UPDATE_ZIP.replace(".zip", ".db"));
            writeDatabase(update, language, true);
            zip(new File(dir, UPDATE_ZIP), update.getName(), Files.readAllBytes(update.toPath()));
            writeImagePack(new File(dir, IMAGE_PACK), images);
            write(new File(dir, VERSIONS_FILE), "minimalversion:1\n" + DATABASE_ZIP + ";1;c\n" + IMAGE_PACK + ";1;c\n");
            write(new File(dir, INFO_FILE), language.equals("de")
                    ? "<p>Beispielinhalt: " + EVENTS.length + " Ereignisse von der Antike bis heute.</p>"
                    : "<p>Sample content: " + EVENTS.length + " events from antiquity to today.</p>");
            for (File f : work.listFiles()) f.delete();
            work.delete();
        }
        for (String folder : new String[]{"historyimages", "historyimages_small"}) {
            for (Map.Entry<String, int[]> image : images.entrySet()) {
                File f = new File(root, folder + "/" + imagePath(image.getKey()));
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), image(image.getKey(), image.getValue()));
            }
        }
    }

    /**
     * Lists the update zip in each versions file, as the server does when it publishes an update.
     */
    public static void publishUpdate(File root) throws IOException {
        for (String language : LANGUAGES) {
            File versions = new File(new File(root, language), VERSIONS_FILE);
            String text = new String(Files.readAllBytes(versions.toPath()), StandardCharsets.UTF_8);
            if (!text.contains(UPDATE_ZIP))
                write(versions, text + UPDATE_ZIP + ";1;c\n");
        }
    }

    /** The year as stored: DatabaseFunctions.YEAR_ENCRYPT, (year-(rowid/5)+(rowid/2)), gives it back. */
    static int encodeYear(int year, long rowid) {
        return (int) (year + rowid / 5 - rowid / 2);
    }

    static long eventRowid(int index) {
        return 7 + index * 13L;
    }

    static long phaseRowid(int index) {
        return 3 + index * 11L;
    }

    static String imageName(String englishTitle) {
        return englishTitle.replaceAll("[^A-Za-z0-9]+", "_") + ".jpa";
    }

    static String imagePath(String name) {
        return name.substring(0, 2).toLowerCase().replace(".", "") + "/" + name;
    }

    private static String title(String[] row, int enIndex, String language) {
        return language.equals("de") ? row[enIndex + 1] : row[enIndex];
    }

    static String groupName(String key, String language) {
        for (String[] g : GROUPS)
            if (g[0].equals(key)) return language.equals("de") ? g[2] : g[1];
        throw new IllegalArgumentException(key);
    }

    private static String phaseTitle(String englishTitle, String language) {
        for (String[] p : PHASES)
            if (p[4].equals(englishTitle)) return title(p, 4, language);
        return "";
    }

    private static String yearArticle(int year, String language) {
        if (year > 0) return String.valueOf(year);
        return language.equals("de") ? -year + " v. Chr." : -year + " BC";
    }

    private static void writeDatabase(File file, String language, boolean update) {
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.beginTransaction();
            db.execSQL("CREATE TABLE historyevents (wikiid TEXT, wikiurl TEXT, title TEXT, image TEXT, year INTEGER, month INTEGER, day INTEGER, display INTEGER, phase TEXT, category TEXT, grouptext TEXT, precision TEXT, lat REAL, long REAL, locationprecision TEXT)");
            db.execSQL("CREATE TABLE wikitexts (wikiid TEXT, section TEXT, sortorder INTEGER, wikitext TEXT, level INTEGER, compressed INTEGER, compressedtext BLOB)");
            db.execSQL("CREATE TABLE summaryevents (year INTEGER, month INTEGER, day INTEGER, wikiid TEXT, exact INTEGER, text TEXT, category TEXT, wikiyear INTEGER)");
            List<String[]> events = new ArrayList<>();
            for (String[] e : EVENTS) events.add(e);
            if (update) events.add(UPDATE_EVENT);
            for (int i = 0; i < events.size(); i++) {
                String[] e = events.get(i);
                String title = title(e, 9, language);
                db.execSQL("INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{eventRowid(i), title, title.replace(' ', '_'), title, imageName(e[9]), encodeYear(Integer.parseInt(e[1]), eventRowid(i)),
                                e[2].equals("0") ? "" : e[2], e[3].equals("0") ? "" : e[3], 1, phaseTitle(e[8], language), e[7], groupName(e[0], language), e[4],
                                Double.parseDouble(e[5]), Double.parseDouble(e[6]), e[4].isEmpty() ? "exact" : "region"});
                if (!update || e == UPDATE_EVENT || i == 0)
                    writeArticle(db, language, title, title(e, 11, language) + (update ? " " + (language.equals("de") ? "(Aktualisiert.)" : "(Updated.)") : ""),
                            groupName(e[0], language), phaseTitle(e[8], language), i + 1 < EVENTS.length ? title(EVENTS[i + 1], 9, language) : "");
            }
            List<String[]> summaries = new ArrayList<>();
            if (update) summaries.add(UPDATE_SUMMARY_EVENT);
            else for (String[] s : SUMMARY_EVENTS) summaries.add(s);
            for (String[] s : summaries) {
                int year = Integer.parseInt(s[0]);
                db.execSQL("INSERT INTO summaryevents (year, month, day, wikiid, exact, text, category, wikiyear) VALUES (?,?,?,?,?,?,?,?)",
                        new Object[]{year, Integer.parseInt(s[1]), Integer.parseInt(s[2]), yearArticle(year, language), Integer.parseInt(s[3]),
                                language.equals("de") ? s[5] : s[4], SECTION_NAMES.get(language)[3], year});
            }
            if (!update) {
                writeBaseTables(db, language);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private static void writeBaseTables(SQLiteDatabase db, String language) {
        db.execSQL("CREATE TABLE visualgroups (visualGroup TEXT, sortorder INTEGER)");
        for (String[] v : VISUAL_GROUPS)
            db.execSQL("INSERT INTO visualgroups (visualGroup, sortorder) VALUES (?,?)", new Object[]{v[0], Integer.parseInt(v[1])});
        db.execSQL("CREATE TABLE historygroups (groupname TEXT, visualgroup TEXT, displayOrder INTEGER, colorr INTEGER, colorg INTEGER, colorb INTEGER)");
        for (String[] g : GROUPS)
            db.execSQL("INSERT INTO historygroups (groupname, visualgroup, displayOrder, colorr, colorg, colorb) VALUES (?,?,?,?,?,?)",
                    new Object[]{groupName(g[0], language), g[3], Integer.parseInt(g[4]), Integer.parseInt(g[5]), Integer.parseInt(g[6]), Integer.parseInt(g[7])});
        db.execSQL("CREATE TABLE historyphases (grouptext TEXT, year TEXT, month TEXT, day TEXT, year_to TEXT, month_to TEXT, day_to TEXT, title TEXT, image TEXT, precision TEXT, wikiid TEXT, category TEXT, wikiurl TEXT)");
        for (int i = 0; i < PHASES.length; i++) {
            String[] p = PHASES[i];
            String title = title(p, 4, language);
            long rowid = phaseRowid(i);
            db.execSQL("INSERT INTO historyphases (rowid, grouptext, year, month, day, year_to, month_to, day_to, title, image, precision, wikiid, category, wikiurl) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{rowid, groupName(p[0], language), String.valueOf(encodeYear(Integer.parseInt(p[1]), rowid)), "1", "1",
                            String.valueOf(encodeYear(Integer.parseInt(p[2]), rowid)), "12", "31", title, imageName(p[4]), p[3], title, "phase", title.replace(' ', '_')});
            writeArticle(db, language, title, language.equals("de")
                            ? "'''" + title + "''' ist ein Abschnitt der Geschichte (" + yearArticle(Integer.parseInt(p[1]), language) + " bis " + yearArticle(Integer.parseInt(p[2]), language) + ")."
                            : "'''" + title + "''' is a period of history (" + yearArticle(Integer.parseInt(p[1]), language) + " to " + yearArticle(Integer.parseInt(p[2]), language) + ").",
                    groupName(p[0], language), "", "");
        }
        db.execSQL("CREATE TABLE historydata (wikiid TEXT, eventtitle TEXT, image TEXT, year INTEGER, month INTEGER, day INTEGER, eventtext TEXT)");
        for (String[] s : SUMMARY_EVENTS) {
            if (!s[2].equals("0")) continue;
            int year = Integer.parseInt(s[0]);
            db.execSQL("INSERT INTO historydata (wikiid, eventtitle, image, year, month, day, eventtext) VALUES (?,?,?,?,?,?,?)",
                    new Object[]{yearArticle(year, language), yearArticle(year, language), "", year, "", "", "<p>" + (language.equals("de") ? s[5] : s[4]) + "</p>"});
        }
        SampleMapContent.write(db, language);
    }

    /**
     * An article: the first section (sortorder 0) and two sections of level 2, the first text
     * also stored gzip-compressed.
     */
    static void writeArticle(SQLiteDatabase db, String language, String wikiid, String firstSentence,
                                     String group, String phase, String next) {
        String[] names = SECTION_NAMES.get(language);
        boolean de = language.equals("de");
        String[][] sections = {
                {"", firstSentence + (de ? " Es gehört zur Gruppe ''" + group + "''." : " It belongs to the group ''" + group + "''.")},
                {names[0], phase.isEmpty()
                        ? (de ? "Die Vorgeschichte reicht weit zurück." : "Its roots reach far back.")
                        : (de ? "Es fällt in die Zeit: [[" + phase + "]]." : "It falls into the period of the [[" + phase + "]].")},
                {names[1], next.isEmpty()
                        ? (de ? "Die Folgen reichen bis in die Gegenwart." : "Its consequences reach into the present.")
                        : (de ? "Später folgt: [[" + next + "]]." : "Later comes: [[" + next + "]].")},
        };
        Charset charset = de ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
        for (int i = 0; i < sections.length; i++) {
            db.execSQL("INSERT INTO wikitexts (wikiid, section, sortorder, wikitext, level, compressed, compressedtext) VALUES (?,?,?,?,?,?,?)",
                    new Object[]{wikiid, sections[i][0], i, sections[i][1], i == 0 ? 0 : 2, 1, gzip(sections[i][1].getBytes(charset))});
        }
    }

    private static byte[] gzip(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(data);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every image name the content uses, with its colour: the group's colour, grey for placeholders. */
    private static Map<String, int[]> imageColours() {
        Map<String, int[]> images = new LinkedHashMap<>();
        for (String[] e : EVENTS) images.put(imageName(e[9]), colour(e[0]));
        images.put(imageName(UPDATE_EVENT[9]), colour(UPDATE_EVENT[0]));
        for (String[] p : PHASES) images.put(imageName(p[4]), colour(p[0]));
        for (String name : new String[]{"na.jpa", "na.jpg", "na.pna", "unknown.pna"})
            images.put(name, new int[]{160, 160, 160});
        Map<String, int[]> all = new LinkedHashMap<>(images);
        for (Map.Entry<String, int[]> i : images.entrySet())
            if (i.getKey().endsWith(".jpa")) all.put(i.getKey().replace(".jpa", ".pna"), i.getValue());
        return all;
    }

    private static int[] colour(String groupKey) {
        for (String[] g : GROUPS)
            if (g[0].equals(groupKey) && !g[5].equals("0"))
                return new int[]{Integer.parseInt(g[5]), Integer.parseInt(g[6]), Integer.parseInt(g[7])};
        return new int[]{120, 120, 220};
    }

    /** A small solid image: JPEG for .jpa/.jpg, PNG for .pna. */
    private static byte[] image(String name, int[] rgb) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++)
                img.setRGB(x, y, (rgb[0] << 16) | (rgb[1] << 8) | rgb[2]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, name.endsWith(".pna") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    private static void writeImagePack(File zipFile, Map<String, int[]> images) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (Map.Entry<String, int[]> image : images.entrySet()) {
                zip.putNextEntry(new ZipEntry(imagePath(image.getKey())));
                zip.write(image(image.getKey(), image.getValue()));
                zip.closeEntry();
            }
        }
    }

    private static void zip(File zipFile, String entryName, byte[] data) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(data);
            zip.closeEntry();
        }
    }

    private static void write(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
