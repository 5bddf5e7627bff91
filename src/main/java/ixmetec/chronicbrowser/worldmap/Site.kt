/*
 * Holds one map site: its name, type, geographic and pixel coordinates, year span, label placement
 * and measured label size. The MapEntity interface exposes it to the rest of the app. Sites
 * compare by importance, and the displayed title prefers historycName over siteName. Several
 * interface members return fixed values rather than stored state.
 */
package ixmetec.chronicbrowser.worldmap

import java.util.Comparator
import ixmetec.chronicbrowser.MapPosition
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.model.HistoryEntity
import ixmetec.chronicbrowser.model.MapEntity
import ixmetec.chronicbrowser.timeline.HistoryEntityType

/**
 * Comparator is implemented on the instance, but compare ignores the receiver and uses only its
 * two arguments.
 */
class Site : MapEntity, Comparator<Site> {

    var importance: Int = 0
    /**
     * The reference is fixed; setMapPoint changes its x and y in place.
     */
    val mapPoint = MapPoint()
    var siteName: String = ""
    var siteType: SiteType? = null
    var flat: Float = 0.0f
    var flong: Float = 0.0f
    var yearFrom: Int = 0
    var yearTo: Int = 0
    var visibilityScale: Float = 2.0f
    var historycName: String = ""
    var labelPosType: LabelPosType? = null
    var textSizePixel: TextSizePixel? = null
    var siteWikiId: String = ""

    fun isCapital(): Boolean {
        return SiteType.Capital == siteType
    }

    fun isKZ(): Boolean {
        return SiteType.Kz == siteType
    }

    fun setMapPoint(x: Float, y: Float) {
        mapPoint.x = x
        mapPoint.y = y
    }

    /**
     * Orders ascending by importance, so with importance 3 against 10 the result is -1 and sorting
     * puts lower-importance sites first.
     */
    override fun compare(o1: Site, o2: Site): Int {
        val importance1 = o1.importance
        val importance2 = o2.importance
        return if (importance1 < importance2) -1 else if (importance1 > importance2) 1 else 0
    }

    override fun isClickable(): Boolean {
        return true
    }

    override fun getGroupName(): String? {
        return ""
    }

    override fun getDate(): HistoryDate? {
       return null
    }

    override fun getHistoryEntityType(): HistoryEntityType {
        return HistoryEntityType.MAPSITE
    }

    override fun setWikiId(wikiId: String) {
        this.siteWikiId = wikiId;
    }

    override fun copy(historyEntity: HistoryEntity) {
    }

    override fun getMapPosition(): MapPosition {
        // Float pixel coordinates are truncated toward zero, so 12.9 becomes 12, and the scale is
        // always 1f.
        return MapPosition(mapPoint.x.toInt(), mapPoint.y.toInt(), 1f)

    }

    override fun setMapPosition(mapPosition: MapPosition) {
    }

    override fun getImageName(): String {
        return ""
    }

    override fun getWikiId(): String {
        return siteWikiId
    }

    override fun getTitle(): String {
        // An empty historycName makes the title fall back to siteName.
        return if (historycName.isEmpty()) siteName else historycName
    }

    /**
     * A null title leaves historycName unchanged, while an empty one makes getTitle return
     * siteName.
     */
    override fun setTitle(title: String?) {
        if (title != null)
            this.historycName = title
    }
}
