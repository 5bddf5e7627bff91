package ixmetec.chronicbrowser.model

import ixmetec.chronicbrowser.MapPosition
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.timeline.HistoryEntityType

/**
 * No Data, only map positions
 */
class MapSite(override var mapPosition: MapPosition, private var wikiIdField: String, private var titleField: String, private var groupNameField: String, private var clickableField: Boolean) : MapEntity
{

    // Only mapPosition carries data; identity, date, image and group all read as null, and clicks
    // are never enabled.
    override val isClickable:Boolean
        get () {return  false}

    override val imageName:String?
        get(){return null}

    override val historyEntityType: HistoryEntityType
        get () {return HistoryEntityType.MAPPOSTITIONS}

    override val date: HistoryDate?
        get () {return null}

    override  val groupName:String?
        get() {return null}

    // The setter discards the value, so wikiId always reads null.
    override var wikiId:String?
        get() {return null}
        set (wikiId){}

    override var title: String?
        get() {return null}
        set (title){}

    // Copying is a no-op for map sites.
    override fun copy(historyEntity: HistoryEntity) {}
}
