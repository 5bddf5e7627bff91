package ixmetec.chronicbrowser.textviewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;

/**
 * Turns wiki markup into the HTML that HtmlManipulator and the views take. Links stay as
 * [[target|text]]: HtmlManipulator makes them chronica: links (the app has the article),
 * wikipedia: links or bold text, with getLinksFromText.
 */
public class WikiTextFunctions {

    private static final Pattern HEADING = Pattern.compile("^(={2,6})\\s*(.+?)\\s*\\1\\s*$");
    private static final Pattern NAMESPACE_LINK = Pattern.compile("\\[\\[\\s*[\\p{L}-]+\\s*:");
    private static final Pattern LIST_ITEM = Pattern.compile("^([*#]+)\\s*(.*)$");

    public WikiTextFunctions() {
    }

    /**
     * Wiki markup as stored or fetched: comments, references and templates are dropped, then the
     * rest is converted as in modifyWikiTextNewWikiTags. Summaries first get their month headings
     * mended.
     */
    public String modifyWikiText(String wikiId, String text, TextType textType, String sectionIndex, String language) {
        String result = text.replaceAll("(?s)<!--.*?-->", "")
                .replaceAll("(?s)<ref[^>]*/>", "")
                .replaceAll("(?s)<ref[^>]*>.*?</ref>", "");
        String previous;
        do {
            previous = result;
            result = result.replaceAll("\\{\\{[^{}]*\\}\\}", "").replaceAll("(?s)\\{\\|((?!\\{\\|).)*?\\|\\}", "");
        } while (!result.equals(previous));
        if (textType == TextType.SUMMARY)
            result = result.replaceAll("(?m)^==([^=\\n]+)===\\s*$", "===$1===");
        return modifyWikiTextNewWikiTags(result, language);
    }

    /**
     * Markup without templates: file, category and language links are dropped, external links
     * become anchors, headings, list items and paragraphs become their tags, bold and italic quotes
     * become b and i.
     */
    public String modifyWikiTextNewWikiTags(String text, String language) {
        String result = removeNamespaceLinks(text)
                .replaceAll("\\[(https?://[^\\s\\]]+)\\s+([^\\]]+)\\]", "<a href=\"$1\">$2</a>")
                .replaceAll("\\[(https?://[^\\s\\]]+)\\]", "<a href=\"$1\">$1</a>");
        StringBuilder html = new StringBuilder();
        String open = "";
        for (String line : result.split("\\r?\\n")) {
            Matcher heading = HEADING.matcher(line.trim());
            Matcher item = LIST_ITEM.matcher(line.trim());
            String kind = heading.matches() || line.trim().isEmpty() ? "" : item.matches() ? (item.group(1).endsWith("#") ? "ol" : "ul") : "p";
            if (!open.equals(kind) && !open.isEmpty())
                html.append("</").append(open).append(">");
            if (!open.equals(kind) && !kind.isEmpty())
                html.append("<").append(kind).append(">");
            else if (kind.equals("p"))
                html.append(" ");
            open = kind;
            if (heading.matches()) {
                int level = Math.min(heading.group(1).length() + 1, 6);
                html.append("<h").append(level).append(">").append(heading.group(2)).append("</h").append(level).append(">");
            } else if (kind.equals("p")) {
                html.append(line.trim());
            } else if (!kind.isEmpty()) {
                html.append("<li>").append(item.group(2)).append("</li>");
            }
        }
        if (!open.isEmpty())
            html.append("</").append(open).append(">");
        return replaceWikiTagsToBoldText(html.toString());
    }

    /** Drops [[File:...]], [[Category:...]] and the like, with any links nested in them. */
    private static String removeNamespaceLinks(String text) {
        StringBuilder result = new StringBuilder(text);
        Matcher matcher = NAMESPACE_LINK.matcher(result);
        int from = 0;
        while (matcher.find(from)) {
            int depth = 0;
            int end = matcher.start();
            do {
                int open = result.indexOf("[[", end);
                int close = result.indexOf("]]", end);
                if (close < 0) {
                    end = result.length();
                    break;
                }
                if (open >= 0 && open < close) {
                    depth++;
                    end = open + 2;
                } else {
                    depth--;
                    end = close + 2;
                }
            } while (depth > 0);
            result.delete(matcher.start(), end);
            from = matcher.start();
            matcher = NAMESPACE_LINK.matcher(result);
        }
        return result.toString();
    }

    /** '''bold''' and ''italic'' quotes as HTML tags. */
    public static String replaceWikiTagsToBoldText(String text) {
        return text.replaceAll("'''''(.+?)'''''", "<b><i>$1</i></b>")
                .replaceAll("'''(.+?)'''", "<b>$1</b>")
                .replaceAll("''(.+?)''", "<i>$1</i>");
    }

    /**
     * The links of a text in text order, each from its "[[" to its "]]". A link whose target (or
     * text) is the wiki id of a clickable event has an article in the app, and the event's wiki id
     * as its value; with an image, that id is also its image id.
     */
    public static List<TextLink> getLinksFromText(String content, Map<String, Event> indexEvents) {
        List<TextLink> links = new ArrayList<>();
        int start = content.indexOf("[[");
        while (start >= 0) {
            int end = content.indexOf("]]", start);
            if (end < 0)
                break;
            String inner = content.substring(start + 2, end);
            int bar = inner.indexOf('|');
            String value = (bar < 0 ? inner : inner.substring(0, bar)).trim();
            String display = bar < 0 ? value : inner.substring(bar + 1);
            Event event = findEvent(indexEvents, value);
            if (event == null)
                event = findEvent(indexEvents, display);
            boolean articleExists = event != null && event.isClickable();
            String imageWikiId = articleExists && event.getImageName() != null && !event.getImageName().isEmpty() ? event.getWikiId() : "";
            links.add(new TextLink(display, articleExists ? event.getWikiId() : value, start, end, articleExists, imageWikiId));
            start = content.indexOf("[[", end + 2);
        }
        return links;
    }

    /** Wiki ids match with "_" or " " and with either case of the first letter. */
    private static Event findEvent(Map<String, Event> indexEvents, String target) {
        if (target.isEmpty() || indexEvents == null)
            return null;
        String id = target.contains("#") ? target.substring(0, target.indexOf('#')) : target;
        String capitalized = id.isEmpty() ? id : id.substring(0, 1).toUpperCase() + id.substring(1);
        for (String candidate : new String[]{id, capitalized}) {
            for (String form : new String[]{candidate, candidate.replace(' ', '_'), candidate.replace('_', ' ')}) {
                Event event = indexEvents.get(form);
                if (event != null)
                    return event;
            }
        }
        return null;
    }

    /** The HTML of the selected section, formatted by WikiTextLoader or converted here. */
    public String getHtmlForChronology(WikiText wikiText) {
        WikiSection section = wikiText.getSection(wikiText.getSelectedSectionIndex());
        if (!section.getFormattedText().isEmpty())
            return section.getFormattedText();
        return modifyWikiText(wikiText.getWikiId(), section.getWikitext(), wikiText.getTextType(),
                String.valueOf(wikiText.getSelectedSectionIndex()), "");
    }

    /** An overview text of a year or month, with its month headings mended, as HTML. */
    public String correctMonthes(String text, String language) {
        return text == null ? "" : modifyWikiText("", text, TextType.SUMMARY, "0", language);
    }

    /** The summary events of the year (and month, unless it is "0") by category, as HTML. */
    public String getSummaryHtml(String year, String month, AppProperties appProperties, int imageSize) {
        return replaceWikiTagsToBoldText(new SummaryEventsToHtmlConverter(appProperties, imageSize)
                .convert(HistoryData.getSummaryEvents(year, month)));
    }
}
