package ixmetec.chronicbrowser;

import android.graphics.Path;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * Reads (and writes) the map blobs stored in the database in this project's binary format.
 * <p>
 * All values as java.io.DataOutputStream writes them: int and float big-endian, boolean one byte,
 * strings with writeUTF.
 * <p>
 * Theme objects (mapdefcache.cache of the rows with identifier "MapDef_" + theme):
 * <pre>
 * UTF    theme name
 * 3 lists of MapDef: areas, borders, labels; each list = int count, then count MapDef records
 * MapDef = UTF id, UTF theme, UTF type ("01" island, else "0"), UTF wiki id ("" = the theme's),
 *          float xmin, float ymin, float xmax, float ymax (map units),
 *          int year, int month, int day (valid from, inclusive),
 *          int year, int month, int day (valid to, exclusive; a year from 2015 on means open end)
 * </pre>
 * Theme cache (thememapcache.cache of all rows but the "World" ones, which hold a Java-serialized
 * WorldCache):
 * <pre>
 * int    path count, then per Cpath:
 *        UTF id, boolean closed, UTF fill ("RRGGBB" or "none"), UTF stroke ("RRGGBB"),
 *        UTF pattern ("" = none), int opacity, CustomPath path, CustomPath pattern path
 * int    label count, then per Ctext:
 *        UTF id, UTF text, int colour (ARGB), float text size, float x, float y,
 *        boolean has path, [CustomPath path]
 * CustomPath = int action count, then per action a byte (PathActionType ordinal) followed by
 *        MOVE_TO, LINE_TO: float x, float y;  CUBE_TO: float x, y, x2, y2, x3, y3;  CLOSE: nothing
 * </pre>
 * Ids of paths and labels are their cache keys and match the ids of the theme's MapDefs.
 * <p>
 * The other map blobs are Java-serialized: thememapcache rows of theme "World" (identifiers
 * starting "world_kontinente", "world_inseln", "world_seen" or "world_grenzen") hold a WorldCache
 * whose Cpath ids are chronica_world names; mapdefcache rows of a rivers theme whose identifier
 * does not start with "MapDef_" hold a ThemeObjects.
 */
public class ChronicaBuffer {

	private ChronicaBuffer() {
	}

	public static ThemeObjects readThemeObjects(DataInputStream in) throws IOException {
		ThemeObjects themeObjects = new ThemeObjects();
		themeObjects.setsTheme(in.readUTF());
		readMapDefs(in, themeObjects.getAlMapDefs());
		readMapDefs(in, themeObjects.getAlMapDefsBorder());
		readMapDefs(in, themeObjects.getAlMapTexts());
		return themeObjects;
	}

	private static void readMapDefs(DataInputStream in, List<MapDef> mapDefs) throws IOException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			MapDef mapDef = new MapDef();
			mapDef.setsID(in.readUTF());
			mapDef.setsTheme(in.readUTF());
			mapDef.setsType(in.readUTF());
			mapDef.setsWiki(in.readUTF());
			mapDef.setFxmin(in.readFloat());
			mapDef.setFymin(in.readFloat());
			mapDef.setFxmax(in.readFloat());
			mapDef.setFymax(in.readFloat());
			mapDef.getDateFrom().setDate(in.readInt(), in.readInt(), in.readInt());
			int yearTo = in.readInt();
			if (yearTo >= HistoryDate.MAPDEFS_MARKED_AS_INFINITE_YEAR) {
				yearTo = HistoryDate.INFINITE_YEAR;
			}
			mapDef.getDateTo().setDate(yearTo, in.readInt(), in.readInt());
			mapDefs.add(mapDef);
		}
	}

	/**
	 * Adds the paths and labels of the blob to the cache, with their Android paths built.
	 */
	public static void readThemeCache(ThemeCache<Path> cache, DataInputStream in) throws IOException {
		int paths = in.readInt();
		for (int i = 0; i < paths; i++) {
			Cpath<Path> cpath = new Cpath<Path>();
			cpath.setSID(in.readUTF());
			cpath.setBclosed(in.readBoolean());
			cpath.setsFill(in.readUTF());
			cpath.setsStroke(in.readUTF());
			cpath.setsPattern(in.readUTF());
			cpath.setiOpacity(in.readInt());
			cpath.setPath(readCustomPath(in));
			cpath.setPathpattern(readCustomPath(in));
			cache.getAlPathes().add(cpath);
		}
		int texts = in.readInt();
		for (int i = 0; i < texts; i++) {
			Ctext<Path> ctext = new Ctext<Path>();
			ctext.setsID(in.readUTF());
			ctext.setsText(in.readUTF());
			ctext.setiColor(in.readInt());
			ctext.setfTextsize(in.readFloat());
			ctext.setX(in.readFloat());
			ctext.setY(in.readFloat());
			if (in.readBoolean()) {
				ctext.setPath(readCustomPath(in));
			}
			cache.getAlTexts().add(ctext);
		}
	}

	private static CustomPath readCustomPath(DataInputStream in) throws IOException {
		CustomPath path = new CustomPath();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			PathAction.PathActionType type = PathAction.PathActionType.values()[in.readByte()];
			switch (type) {
				case MOVE_TO:
					path.actions.add(new ActionMove(in.readFloat(), in.readFloat()));
					break;
				case LINE_TO:
					path.actions.add(new ActionLine(in.readFloat(), in.readFloat()));
					break;
				case CUBE_TO:
					path.actions.add(new ActionCube(in.readFloat(), in.readFloat(), in.readFloat(),
							in.readFloat(), in.readFloat(), in.readFloat()));
					break;
				case CLOSE:
					path.actions.add(new ActionClose());
					break;
				default:
					throw new IOException("Unknown path action " + type);
			}
		}
		convertToAndroidPath(path);
		return path;
	}

	/**
	 * Builds the path's androidpath from its actions, filled even-odd so that inner rings are
	 * holes.
	 */
	public static void convertToAndroidPath(CustomPath customPath) {
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		for (PathAction action : customPath.actions) {
			switch (action.getType()) {
				case MOVE_TO:
					path.moveTo(action.getX(), action.getY());
					break;
				case LINE_TO:
					path.lineTo(action.getX(), action.getY());
					break;
				case CUBE_TO:
					path.cubicTo(action.getX(), action.getY(), action.getX2(), action.getY2(),
							action.getX3(), action.getY3());
					break;
				case CLOSE:
					path.close();
					break;
				default:
					break;
			}
		}
		customPath.androidpath = path;
	}

	public static void writeThemeObjects(ThemeObjects themeObjects, DataOutputStream out) throws IOException {
		out.writeUTF(themeObjects.getsTheme());
		writeMapDefs(themeObjects.getAlMapDefs(), out);
		writeMapDefs(themeObjects.getAlMapDefsBorder(), out);
		writeMapDefs(themeObjects.getAlMapTexts(), out);
	}

	private static void writeMapDefs(List<MapDef> mapDefs, DataOutputStream out) throws IOException {
		out.writeInt(mapDefs.size());
		for (MapDef mapDef : mapDefs) {
			out.writeUTF(mapDef.getsID());
			out.writeUTF(mapDef.getsTheme());
			out.writeUTF(mapDef.getsType());
			out.writeUTF(mapDef.getsWiki());
			out.writeFloat(mapDef.getFxmin());
			out.writeFloat(mapDef.getFymin());
			out.writeFloat(mapDef.getFxmax());
			out.writeFloat(mapDef.getFymax());
			writeDate(mapDef.getDateFrom(), out);
			writeDate(mapDef.getDateTo(), out);
		}
	}

	private static void writeDate(HistoryDate date, DataOutputStream out) throws IOException {
		out.writeInt(date.getYear());
		out.writeInt(date.getMonth());
		out.writeInt(date.getDay());
	}

	public static void writeThemeCache(ThemeCache<?> cache, DataOutputStream out) throws IOException {
		out.writeInt(cache.getAlPathes().size());
		for (Cpath<?> cpath : cache.getAlPathes()) {
			out.writeUTF(cpath.getSID());
			out.writeBoolean(cpath.isBclosed());
			out.writeUTF(cpath.getsFill());
			out.writeUTF(cpath.getsStroke());
			out.writeUTF(cpath.getsPattern());
			out.writeInt(cpath.getiOpacity());
			writeCustomPath(cpath.getPath(), out);
			writeCustomPath(cpath.getPathpattern(), out);
		}
		out.writeInt(cache.getAlTexts().size());
		for (Ctext<?> ctext : cache.getAlTexts()) {
			out.writeUTF(ctext.getsID());
			out.writeUTF(ctext.getsText());
			out.writeInt(ctext.getiColor());
			out.writeFloat(ctext.getfTextsize());
			out.writeFloat(ctext.getX());
			out.writeFloat(ctext.getY());
			out.writeBoolean(ctext.getCustomPath() != null);
			if (ctext.getCustomPath() != null) {
				writeCustomPath(ctext.getCustomPath(), out);
			}
		}
	}

	private static void writeCustomPath(CustomPath path, DataOutputStream out) throws IOException {
		out.writeInt(path.actions.size());
		for (PathAction action : path.actions) {
			out.writeByte(action.getType().ordinal());
			switch (action.getType()) {
				case MOVE_TO:
				case LINE_TO:
					out.writeFloat(action.getX());
					out.writeFloat(action.getY());
					break;
				case CUBE_TO:
					out.writeFloat(action.getX());
					out.writeFloat(action.getY());
					out.writeFloat(action.getX2());
					out.writeFloat(action.getY2());
					out.writeFloat(action.getX3());
					out.writeFloat(action.getY3());
					break;
				default:
					break;
			}
		}
	}
}
