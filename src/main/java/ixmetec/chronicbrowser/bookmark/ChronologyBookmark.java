/*
 * Bookmark for a chronology entry that keeps the entity's type and wikiId. The one-argument
 * constructor limits the title with StringUtil.limit at 250, strips link brackets and sets the
 * type CHRONOLOGY. The two-argument constructor, called directly, sets only date and title,
 * leaving the type BASE and wikiId null.
 */
package ixmetec.chronicbrowser.bookmark;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixmetec.chronicbrowser.helpers.StringUtil;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class ChronologyBookmark extends Bookmark {

    private HistoryEntityType historyEntityType;
    private String wikiId;

    public ChronologyBookmark(HistoryEntity historyEntity, String title) {
        super(historyEntity.getDate(), title);
    }

    public ChronologyBookmark(HistoryEntity historyEntity) {
        this(historyEntity, replaceLinks(StringUtil.limit(historyEntity.getTitle(), 250)));
        this.historyEntityType = historyEntity.getHistoryEntityType();
        bookmarkType = BookmarkType.CHRONOLOGY;
        if (HistoryEntityType.isSummaryevent(historyEntity)) {
            this.wikiId = historyEntity.getWikiId();
        } else {
            this.wikiId = historyEntity.getWikiId();
        }
    }

    /**
     * Replaces each [[text]] with text, e.g. "[[Rome]] and [[Carthage]]" becomes "Rome and
     * Carthage". The non-greedy group stops at the first closing brackets, and the matcher keeps
     * scanning the unchanged original string.
     */
    public static String replaceLinks(String title) {
        String regexp = "\\[\\[(.*?)\\]\\]";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(title);
        while (matcher.find()) {

            title = title.replace(matcher.group(0), matcher.group(1));
        }
        return title;
    }

    public BookmarkType getBookmarkType() {
        return bookmarkType;
    }

    public HistoryEntityType getHistoryEntityType() {
        return this.historyEntityType;
    }

    public String getWikiId() {
        return wikiId;
    }
}
