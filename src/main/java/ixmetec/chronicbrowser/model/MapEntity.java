/*
 * History entity that can be placed at, and read from, a map position.
 */
package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.MapPosition;

public interface MapEntity extends HistoryEntity {
    MapPosition getMapPosition();

     void setMapPosition(MapPosition position);
}
