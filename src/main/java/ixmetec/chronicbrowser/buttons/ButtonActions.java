/*
 * Callbacks the app's buttons trigger: chronology and timeline moves, map zoom, stepping or
 * continuous movement through events, plus contact, help, calendar and search.
 */
package ixmetec.chronicbrowser.buttons;

public interface ButtonActions {
    void chronicDown();
    void chronicUp();

    void mapZoomIn();
    void mapZoomOut();

    void jumpNextTimelineEvent(int stepsize);
    void jumpPreviousTimelineEvent(int stepsize);
    void movePreviousTimelineEvents();
    void moveNextTimelineEvents();
    void moveNextWorldMapEvents();
    void movePreviousWorldMapEvents();

    /**
     * ButtonManager calls these when a previous or next button is released, ending movement a long
     * click started.
     */
    void stopScrollingTimelineEvents();
    void stopScrollingWorldMapEvents();

    public void openContact();
    public void openHelp();
    public void showCalendar();
    public void search();

    void nextTimelineEvent();
    void previousTimelineEvent();
    void nextWorldMapEvent();
    void previousWorldMapEvent();
    void timelineUp();
    void timelineDown();
}
