package ixmetec.chronicbrowser.textviewer;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * The text of one history entity, section by section, and which section is shown. The kind of
 * text follows from the entity: an overview event holds the summary of its year, a Wikipedia
 * reference is read online.
 */
public class WikiText {
    private final HistoryEntity historyEntity;
    private String title;
    private final List<WikiSection> wikisections = new ArrayList<>();
    private int selectedSectionIndex;
    private boolean demoText;

    public WikiText(HistoryEntity historyEntity) {
        this.historyEntity = historyEntity;
        this.title = historyEntity.getTitle();
    }

    public HistoryEntity getHistoryEntity() {
        return historyEntity;
    }

    public String getWikiId() {
        return historyEntity.getWikiId();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<WikiSection> getWikisections() {
        return wikisections;
    }

    public WikiSection getSection(int index) {
        return wikisections.get(index);
    }

    public void addSection(WikiSection wikiSection) {
        wikisections.add(wikiSection);
    }

    public int sectionSize() {
        return wikisections.size();
    }

    public boolean isEmpty() {
        return wikisections.isEmpty();
    }

    /** A section chosen before the sections were loaded, past the last one, gives the last one. */
    public int getSelectedSectionIndex() {
        return wikisections.isEmpty() ? selectedSectionIndex : Math.max(0, Math.min(selectedSectionIndex, wikisections.size() - 1));
    }

    public void setSelectedSectionIndex(int selectedSectionIndex) {
        this.selectedSectionIndex = selectedSectionIndex;
    }

    public boolean getDemoText() {
        return demoText;
    }

    public void setDemoText(boolean demoText) {
        this.demoText = demoText;
    }

    /** The stored and fetched texts are wiki markup, which WikiTextFunctions.modifyWikiText turns into HTML. */
    public WikiTextVersionType getTextVersionType() {
        return WikiTextVersionType.OLD_WIKITAGS;
    }

    public TextType getTextType() {
        HistoryEntityType type = historyEntity.getHistoryEntityType();
        if (type == HistoryEntityType.EVENT)
            return historyEntity instanceof Event && ((Event) historyEntity).isOverview() ? TextType.SUMMARY : TextType.EVENTTEXT;
        if (type == HistoryEntityType.PHASE)
            return TextType.PHASETEXT;
        if (type == HistoryEntityType.SUMMARYEVENT)
            return TextType.SUMMARYEVENT;
        if (type == HistoryEntityType.MAPTHEME || type == HistoryEntityType.MAPSITE)
            return TextType.MAPTHEME;
        if (type == HistoryEntityType.WIKIPEDIAREFERENCE)
            return TextType.WIKIPEDIAONLINETEXT;
        return TextType.UNKNOWN;
    }
}
