package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.worldmap.MapPoint;

/**
 * Converts geographic coordinates to map units and back. The map is an equirectangular world
 * projection MAP_WIDTH units wide: x runs from longitude -180 (0) to 180 (MAP_WIDTH) and y from
 * latitude 90 (0) to -90 (MAP_HEIGHT), the same number of units per degree on both axes. All map
 * data (shapes, bounds, sites, events) is in these units, times the scale given to the
 * constructor.
 */
public class ConvertCoords {
	public static final float MAP_WIDTH = 5060f;
	public static final float MAP_HEIGHT = MAP_WIDTH / 2;
	private static final float UNITS_PER_DEGREE = MAP_WIDTH / 360f;

	private final float scale;

	public ConvertCoords(double scale) {
		this.scale = (float) scale;
	}

	/**
	 * @param longLat x = longitude, y = latitude, in degrees
	 */
	public MapPoint fromCoordinatesToPixel(FloatPoint longLat) {
		float x = (longLat.getX() + 180f) * UNITS_PER_DEGREE * scale;
		float y = (90f - longLat.getY()) * UNITS_PER_DEGREE * scale;
		return new MapPoint(x, y);
	}

	/**
	 * The inverse of fromCoordinatesToPixel: x = longitude, y = latitude.
	 */
	public FloatPoint fromPixelToCoordinates(FloatPoint mapPoint) {
		float longitude = mapPoint.getX() / scale / UNITS_PER_DEGREE - 180f;
		float latitude = 90f - mapPoint.getY() / scale / UNITS_PER_DEGREE;
		return new FloatPoint(longitude, latitude);
	}
}
