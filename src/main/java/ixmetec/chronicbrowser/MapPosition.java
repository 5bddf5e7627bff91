package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.helpers.ConvertCoords;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.MapEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * A view of the map: the map point (in map units) at the centre of the view and the scale (view
 * pixels per map unit; null when not set). Bookmarks store it with Gson. As a MapEntity it stands
 * for a bookmarked map position.
 */
public class MapPosition implements MapEntity {
	private float centerX;
	private float centerY;
	private Float scale;

	/**
	 * The middle of the map at scale 2.
	 */
	public MapPosition() {
		this(ConvertCoords.MAP_WIDTH / 2, ConvertCoords.MAP_HEIGHT / 2, 2f);
	}

	public MapPosition(float centerX, float centerY, Float scale) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.scale = scale;
	}

	public MapPosition(int centerX, int centerY, Float scale) {
		this((float) centerX, (float) centerY, scale);
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public void set(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public Float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public MapPosition getMapPosition() {
		return this;
	}

	@Override
	public void setMapPosition(MapPosition position) {
		set(position.getCenterX(), position.getCenterY());
		scale = position.getScale();
	}

	@Override
	public void copy(HistoryEntity entity) {
		setMapPosition(((MapEntity) entity).getMapPosition());
	}

	@Override
	public HistoryDate getDate() {
		return null;
	}

	@Override
	public String getGroupName() {
		return null;
	}

	@Override
	public HistoryEntityType getHistoryEntityType() {
		return HistoryEntityType.MAPPOSTITIONS;
	}

	@Override
	public String getImageName() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getWikiId() {
		return null;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void setWikiId(String wikiId) {
	}

	@Override
	public String toString() {
		return "MapPosition [" + centerX + "/" + centerY + " scale " + scale + "]";
	}
}
