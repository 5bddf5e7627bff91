/*
 * Round-trips ThemeObjects and ThemeCache through ChronicaBuffer, writing to in-memory byte
 * streams and reading the same bytes back. The mapDef and rectangle helpers are static and not
 * private, so WorldMapNewTest uses them to build its database blobs. The checks cover map defs
 * with islands, texts and open end years; paths, whose Android Path is built during the read; text
 * centres; and a truncated stream, which must fail with an IOException instead of returning
 * partial objects.
 */
package ixmetec.chronicbrowser.worldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import ixmetec.chronicbrowser.ActionClose;
import ixmetec.chronicbrowser.ActionCube;
import ixmetec.chronicbrowser.ActionLine;
import ixmetec.chronicbrowser.ActionMove;
import ixmetec.chronicbrowser.ChronicaBuffer;
import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.CustomPath;
import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.PathAction;
import ixmetec.chronicbrowser.ThemeCache;
import ixmetec.chronicbrowser.ThemeObjects;

/** The map blobs: what ChronicaBuffer writes it reads back, with the paths ready to draw. */
@RunWith(RobolectricTestRunner.class)
public class ChronicaBufferTest {

    /**
     * Builds a MapDef that runs from 1 January of the from year to 1 January of the to year, with
     * the given bounds. The sType and sWiki fields are left unset.
     */
    static MapDef mapDef(String id, String theme, int from, int to, float xmin, float ymin, float xmax, float ymax) {
        MapDef mapDef = new MapDef();
        mapDef.setsID(id);
        mapDef.setsTheme(theme);
        mapDef.getDateFrom().setDate(from, 1, 1);
        mapDef.getDateTo().setDate(to, 1, 1);
        mapDef.setFxmin(xmin);
        mapDef.setFymin(ymin);
        mapDef.setFxmax(xmax);
        mapDef.setFymax(ymax);
        return mapDef;
    }

    /**
     * Five actions: a move to (xmin, ymin), lines to the other three corners, then a close. For
     * example, rectangle(2400, 600, 2600, 800) visits (2400,600), (2600,600), (2600,800) and
     * (2400,800).
     */
    static CustomPath rectangle(float xmin, float ymin, float xmax, float ymax) {
        CustomPath path = new CustomPath();
        path.actions.addAll(Arrays.<PathAction>asList(new ActionMove(xmin, ymin), new ActionLine(xmax, ymin),
                new ActionLine(xmax, ymax), new ActionLine(xmin, ymax), new ActionClose()));
        return path;
    }

    /**
     * Wraps everything written so far in a new stream that reads from the first byte.
     */
    private static DataInputStream input(ByteArrayOutputStream bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void themeObjectsReadBackWithOpenEndsAndIslands() throws IOException {
        ThemeObjects written = new ThemeObjects();
        written.setsTheme("francia");
        written.getAlMapDefs().add(mapDef("francia_1", "francia", 481, 843, 2400, 600, 2600, 800));
        // Ends in 2020, so the read-back end year tests the open-end rule. It also carries the
        // island type and a wiki name, which the first def lacks.
        MapDef island = mapDef("francia_2", "francia", 481, 2020, 2500, 900, 2510, 910);
        island.setsType(MapDef.TYPE_ISLAND);
        island.setsWiki("Corsica");
        written.getAlMapDefs().add(island);
        // Texts go in their own list. They are checked separately from the defs after the read.
        written.getAlMapTexts().add(mapDef("francia_text", "francia", 481, 843, 2450, 650, 2550, 700));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ChronicaBuffer.writeThemeObjects(written, new DataOutputStream(bytes));

        ThemeObjects read = ChronicaBuffer.readThemeObjects(input(bytes));

        assertEquals("francia", read.getsTheme());
        assertEquals(2, read.getAlMapDefs().size());
        // No border defs were written, so the border list comes back empty and the two defs stay
        // in the main list.
        assertTrue(read.getAlMapDefsBorder().isEmpty());
        MapDef first = read.getAlMapDefs().get(0);
        assertEquals("francia_1", first.getsID());
        assertEquals(481, first.getDateFrom().getYear());
        assertEquals(843, first.getDateTo().getYear());
        assertEquals(2600f, first.getFxmax(), 0f);
        // The wiki was never set on the first def, and it reads back as an empty string rather
        // than null.
        assertEquals("", first.getsWiki());
        MapDef second = read.getAlMapDefs().get(1);
        // an end from 2015 on is open: it lasts to the end of the time line
        assertEquals(2100, second.getDateTo().getYear());
        assertTrue(second.isIsland());
        assertEquals("Corsica", second.getsWiki());
        assertEquals("francia_text", read.getAlMapTexts().get(0).getsID());
    }

    @Test
    public void themeCacheReadsBackPathsAndLabelsWithAndroidPaths() throws IOException {
        ThemeCache<Path> written = new ThemeCache<Path>();
        Cpath<Path> area = new Cpath<Path>();
        area.setSID("francia_1");
        area.setBclosed(true);
        area.setsFill("3366cc");
        area.setPath(rectangle(2400, 600, 2600, 800));
        // A cubic segment added after the close, so the path has 6 actions. Its third argument,
        // 2500, is what getX2 returns after the read.
        area.getPath().actions.add(new ActionCube(2400, 600, 2500, 550, 2600, 600));
        written.getAlPathes().add(area);
        Ctext<Path> curved = new Ctext<Path>();
        curved.setsID("francia_text");
        curved.setsText("Francia");
        curved.setfTextsize(12f);
        curved.setPath(rectangle(2450, 650, 2550, 700));
        // This text has a position but no path, unlike the curved one above.
        Ctext<Path> plain = new Ctext<Path>();
        plain.setsID("francia_text2");
        plain.setsText("Paris");
        plain.setX(2480);
        plain.setY(690);
        written.getAlTexts().addAll(Arrays.asList(curved, plain));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ChronicaBuffer.writeThemeCache(written, new DataOutputStream(bytes));

        ThemeCache<Path> read = new ThemeCache<Path>();
        ChronicaBuffer.readThemeCache(read, input(bytes));

        Cpath<Path> readArea = read.getAlPathes().get(0);
        assertEquals("francia_1", readArea.getSID());
        assertTrue(readArea.isBclosed());
        assertEquals("3366cc", readArea.getsFill());
        // Five rectangle actions plus the cubic make 6, with the cubic at index 5.
        assertEquals(6, readArea.getPath().actions.size());
        assertEquals(PathAction.PathActionType.CUBE_TO, readArea.getPath().actions.get(5).getType());
        assertEquals(2500f, readArea.getPath().actions.get(5).getX2(), 0f);
        RectF bounds = new RectF();
        ((Path) readArea.path.androidpath).computeBounds(bounds, true);
        assertEquals(2400f, bounds.left, 0.5f);
        assertEquals(800f, bounds.bottom, 0.5f);
        Ctext<Path> readCurved = read.getAlTexts().get(0);
        assertEquals("Francia", readCurved.getsText());
        // The centre of a curved text comes from its path: (2450 + 2550) / 2 = 2500.
        assertEquals(2500f, readCurved.getXcenter(), 0.5f);
        Ctext<Path> readPlain = read.getAlTexts().get(1);
        // A text read without a path keeps a null path, and its centre is simply its x of 2480.
        assertNull(readPlain.getPath());
        assertEquals(2480f, readPlain.getXcenter(), 0f);
    }

    @Test(expected = IOException.class)
    public void aCutBlobFailsWithAnIOException() throws IOException {
        ThemeObjects written = new ThemeObjects();
        written.getAlMapDefs().add(mapDef("a", "t", 1, 2, 0, 0, 1, 1));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ChronicaBuffer.writeThemeObjects(written, new DataOutputStream(bytes));
        // Drops the last 4 bytes, so the reader runs out of input partway through the only def.
        byte[] cut = Arrays.copyOf(bytes.toByteArray(), bytes.size() - 4);
        ChronicaBuffer.readThemeObjects(new DataInputStream(new ByteArrayInputStream(cut)));
    }
}
