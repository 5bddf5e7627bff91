package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.viewstate.ViewType;

/**
 * Switches the view flipper to the timeline, map, chronology or text viewer.
 */
public interface IViewSwitcher {
    void switchTo(ViewType viewType);
}
