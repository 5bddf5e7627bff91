/*
 * A map entity that carries only a position: every other getter returns null or false, and the
 * setters for title and wiki id ignore their arguments. Only the position can be read back or
 * replaced, and the entity always reports the MAPPOSTITIONS type.
 */
package ixmetec.chronicbrowser.model

import ixmetec.chronicbrowser.MapPosition
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.timeline.HistoryEntityType

/**
 * No Data, only map positions
 */
class MapSite(private var mapPositionField: MapPosition, private var wikiIdField: String, private var titleField: String, private var groupNameField: String, private var clickableField: Boolean) : MapEntity
{

    override fun isClickable():Boolean
        {return  false}

    override fun getImageName():String?
        {return null}

    override fun getHistoryEntityType(): HistoryEntityType
        {return HistoryEntityType.MAPPOSTITIONS}

    override fun getDate(): HistoryDate?
        {return null}

    override fun getGroupName():String?
        {return null}

    override fun getWikiId():String?
        {return null}
    override fun setWikiId(wikiId: String?) {}

    override fun getTitle(): String?
        {return null}
    override fun setTitle(title: String?) {}

    // The position is the only mutable state; setMapPosition replaces the stored reference.
    override fun getMapPosition(): MapPosition {return mapPositionField}
    override fun setMapPosition(position: MapPosition) {mapPositionField = position}

    // Copying is a no-op, so not even the position is taken over from the other entity.
    override fun copy(historyEntity: HistoryEntity) {}
}
