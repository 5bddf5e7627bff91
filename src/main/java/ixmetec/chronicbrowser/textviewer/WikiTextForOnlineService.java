package ixmetec.chronicbrowser.textviewer;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.HistoryEntityWithWikiUrl;
import ixmetec.chronicbrowser.wikifetching.WikiFunctions;

/**
 * Reads an article from Wikipedia (the API address that WikiFunctions is set to): its sections
 * first, then the wiki text of a section when it is shown.
 */
public class WikiTextForOnlineService {
    private final WikiFunctions wikiFunctions;

    public WikiTextForOnlineService(String language) {
        wikiFunctions = new WikiFunctions(language);
    }

    /** The article's title on Wikipedia: the entity's wiki URL, else its wiki id, with "_" for spaces. */
    public static String getWikiUrlId(HistoryEntity historyEntity) {
        String wikiUrl = historyEntity instanceof HistoryEntityWithWikiUrl ? ((HistoryEntityWithWikiUrl) historyEntity).getWikiUrl() : null;
        return (wikiUrl == null || wikiUrl.isEmpty() ? historyEntity.getWikiId() : wikiUrl).replace(' ', '_');
    }

    /**
     * Adds the introduction (section 0, with its text) and the page's level-2 sections, whose texts
     * include their subsections. A page that does not exist leaves the WikiText empty.
     */
    public void getSectionsForWikiText(WikiText wikiText) {
        String wikiId = getWikiUrlId(wikiText.getHistoryEntity());
        List<WikiSection> sections = wikiFunctions.getWikiSections(wikiId);
        String introduction = getSectionText(wikiId, 0);
        if (sections.isEmpty() && introduction.isEmpty())
            return;
        wikiText.addSection(new WikiSection(wikiId, introduction, "", wikiText.getTitle(), 0, 0));
        for (WikiSection section : sections) {
            if (section.getLevel() == 2)
                wikiText.addSection(section);
        }
    }

    public void fetchWikiTextForSelectedSection(WikiText wikiText) {
        WikiSection section = wikiText.getSection(wikiText.getSelectedSectionIndex());
        section.setWikitext(getSectionText(getWikiUrlId(wikiText.getHistoryEntity()), section.getSectionNumber()));
    }

    private String getSectionText(String wikiId, int sectionNumber) {
        try {
            return wikiFunctions.getSectionWikiText(wikiId, sectionNumber);
        } catch (IOException | JSONException e) {
            return "";
        }
    }
}
