/*
 * Builds the dated summary events of one year from a language-specific wiki year article.
 * getSummaryEventsForYear resolves the article id, fetches the text of each section that passes
 * the language's section filter, plus fixed extra sections for IT, and keeps only sections whose
 * section text is a known category. createSummaryEvents then joins multi-line entries, getLines
 * splits the text into bullet entries, and getSummaryEvents finds a date per entry and emits one
 * event per accepted entry or per accepted sub-bullet. The yearWikiId field is assigned in
 * getSummaryEventsForYear and read during parsing, so parsing only works after that call has set
 * it.
 */
package ixmetec.chronicbrowser.summaryeventsfetcher;

import evlevex.datefetcher.DateFetcher;
import evlevex.datefetcher.DateFetcherFactory;
import evlevex.datefetcher.SectionFilterFactory;
import evlevex.datefetcher.WikifetchRegexPatterns;
import evlevex.datefetcher.YearWikiId;
import evlevex.datefetcher.replacers.RegexReplacer;
import evlevex.datefetcher.replacers.ReplaceExecutor;
import evlevex.datefetcher.replacers.SummaryFetcherOverMultipleLinesReplacer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.jvm.functions.Function2;

import org.json.JSONException;

import ixmetec.chronicbrowser.database.SummaryEventsCategories;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.wikifetching.WikiContent;
import ixmetec.chronicbrowser.wikifetching.WikiFunctions;
import ixmetec.chronicbrowser.wikifetching.Wikisection;

public class SummaryEventFetcher {

  /**
   * Recreated on each getSummaryEventsForYear call; getSummaryEvents reads its year range for
   * every line, so it is null until that public method has run.
   */
  private YearWikiId yearWikiId;
  private DateFetcher dateFetcher;
  private LANGUAGE language;
  private SummaryFetcherOverMultipleLinesReplacer summaryFetcherOverMultipleLinesReplacer;
  private Function2<Wikisection, Integer, Boolean> sectionFilter;

  private WikiFunctions wikifunctions;
  private ReplaceExecutor preReplacer;


  /**
   * Every helper is chosen by the given language, and the enum name, for example "DE", is also
   * what WikiFunctions receives.
   */
  public SummaryEventFetcher(LANGUAGE language) {
    this.dateFetcher = DateFetcherFactory.getDateFetcher(language);
    this.language = language;
    this.summaryFetcherOverMultipleLinesReplacer = new SummaryFetcherOverMultipleLinesReplacer();
    this.sectionFilter = SectionFilterFactory.getFilter(language);
    this.wikifunctions = new WikiFunctions(language.name());
    this.preReplacer = new ReplaceExecutor();
  }

  /**
   * Strips prefix markers in a fixed order, each test at most once, so "*:Foo" becomes "Foo" while
   * ":*Foo" becomes "*Foo", because the "*" test runs before the ":" test.
   */
  private String correctStartLine(String inputLine) {
    if (inputLine.startsWith(" ? ")) {
      inputLine = inputLine.substring(3);
    }
    if (inputLine.startsWith("? ")) {
      inputLine = inputLine.substring(2);
    }
    if (inputLine.startsWith(" ?")) {
      inputLine = inputLine.substring(2);
    }
    if (inputLine.startsWith("? ")) {
      inputLine = inputLine.substring(2);
    }
    if (inputLine.startsWith("?")) {
      inputLine = inputLine.substring(1);
    }
    if (inputLine.startsWith("*")) {
      inputLine = inputLine.substring(1);
    }
    if (inputLine.startsWith(":")) {
      inputLine = inputLine.substring(1);
    }

    return inputLine;
  }

  private String correctStartLineSubEvent(String inputLine) {
    if (inputLine.startsWith("**")) {
      inputLine = inputLine.substring(2);
    }
    // A leading "**" is removed first, then the single-marker prefixes, so "**:Foo " ends as
    // "Foo".
    return correctStartLine(inputLine).trim();
  }

  private List<SummaryEvent> createSummaryEvents(int year, WikiContent text, String wikiid) {
    String wikiText = text.getWikiText();
    String sectionText = text.getSectionText();
    // The multi-line replacer runs on the raw section text before getLines splits it, so splitting
    // works on its output; the section text passes unchanged into every event.
    wikiText = summaryFetcherOverMultipleLinesReplacer.replace(wikiText);
    return getSummaryEvents(year, wikiid, wikiText, sectionText);

  }

  private DateFinderPattern findDate(int year, YearWikiTemplateConfig yearRange, String line) {
    DateFinderPattern dateAtBeginnig = dateFetcher.findDate(year, yearRange, line);
    if (dateAtBeginnig != null) {
      return dateAtBeginnig;
    }
    // Without a date match the entry is dated by the bare year with month and day 0 and marked not
    // exact, so it can still become an event.
    return new DateFinderPattern(new HistoryDate(year, 0, 0), "", false, "");
  }

  /**
   * For some wikis additional texts for parsing must be asked.
   */
  private Collection<? extends Wikisection> getAdditionalWikiSektions(String wikiid) {
    // For IT, adds sections titled "Nati" and "Morti" with section number 0, so getSectionsTexts
    // fetches section 0 of the article for each of them; other languages add none.
    if (this.language == LANGUAGE.IT) {
      Wikisection nati = new Wikisection();
      nati.setSectionNumber(0);
      nati.setTitle("Nati");
      Wikisection morti = new Wikisection();
      morti.setSectionNumber(0);
      morti.setTitle("Morti");
      return Arrays.asList(new Wikisection[]{nati, morti});
    }
    return Collections.emptyList();
  }

  /**
   * Gets submarkers. Sometimes several events for one date are mentioned. They are split up in a main event (with
   * a date noted) and some sub events without date.
   *
   * @return List of Strings containing the submarkers (entries starting with double **).
   */
  private List<String> getEventsSameDate(String wordsOverMultipleLines) {
    // The first piece is the main entry's own text; getSummaryEvents drops it and keeps only the
    // sub-bullets.
    return Arrays.stream(wordsOverMultipleLines.split("\\n\\*\\*")).map(this::correctStartLineSubEvent).collect(Collectors.toList());
  }

  private List<String> getLines(String wikiText) {
    // Splits at a newline followed by "*", whitespace and no "#", or at a blank line; "\n** B" is
    // not split because the second "*" is not whitespace, so sub-bullets stay with their entry.
    // Example: "Heading\n* 1 May – A\n** B" gives "Heading" and "1 May – A\n** B".
    String[] wikiTextArray = wikiText.split("\\n\\*\\s(?!#)|\\n\\n");
    List<String> list = new ArrayList<String>(Arrays.asList(wikiTextArray));
    return list.stream().map(line -> {
      // Removes one "*" still leading a piece, such as the first piece or one after a blank-line
      // split.
      return line.startsWith("*") ? line.substring(1) : line;
    }).collect(Collectors.toList()).
      stream().map(line -> line.trim()).collect(Collectors.toList());
  }

  private List<WikiContent> getSectionTextsFromWiki(int year, String wikiid) throws IOException, JSONException {
    List<Wikisection> sections = getWikiSections(wikiid, sectionFilter, year);
    sections.addAll(getAdditionalWikiSektions(wikiid));
    return getSectionsTexts(sections, wikiid);
  }

  private List<WikiContent> getSectionsTexts(List<Wikisection> wikiSections, String wikiid) throws IOException, JSONException {
    List<WikiContent> sectionTexts = new ArrayList<>();
    for (Wikisection wikiSection : wikiSections) {
      // One section-text request per section, in list order; an IOException or JSONException from
      // any request aborts the whole year.
      String sectionTextFromWiki = wikifunctions.getSectionWikiText(wikiid, wikiSection.getSectionNumber());
      sectionTexts.add(new WikiContent(sectionTextFromWiki, new WikiSection(wikiid, sectionTextFromWiki, "",
        wikiSection.getTitle(), wikiSection.getLevel(), wikiSection.getSectionNumber())));
    }
    return sectionTexts;
  }

  /**
   * Gets the summaryevents belonging to one year and one Wiki article.
   *
   * @return a List of SummaryEvent objects, possibly empty.
   */
  private List<SummaryEvent> getSummaryEvents(int year, String wikiid, String wikiText, String sectionText) {
    List<SummaryEvent> result = new ArrayList<SummaryEvent>();
    List<String> summaryEventLines = getLines(wikiText);
    // Drops the text before the first bullet, such as the heading; split always returns at least
    // one element, so this holds for empty text too.
    summaryEventLines.remove(0);
    for (String line : summaryEventLines) {
      // Replacement runs before the emptiness check and date detection, so both see the replaced
      // line.
      line = preReplacer.doReplace(line);
      if (line.trim().isEmpty()) {
        continue;
      }
      YearWikiTemplateConfig range = yearWikiId.getYearRange(year);
      // The date is searched on the whole line before prefix markers are stripped, and it is
      // shared by all sub-bullets of that line.
      DateFinderPattern dateAtBeginnig = findDate(year, range, line);
      String line4event = modifyLine(line);
      // A line holding "**" counts as a header with sub-bullets: only the sub-bullets become
      // events, each with the header's date and exactness, and the header text itself never
      // becomes an event.
      if (line4event.contains("**")) {
        List<String> lines2Check = getEventsSameDate(line4event);
        lines2Check.remove(0);
        for (String subEvent : lines2Check) {
          if (isSubEvent(subEvent, dateAtBeginnig.getDateAsString())) {
            findDate(year, range, subEvent).isExactDate();
            result.add(new SummaryEvent(dateAtBeginnig.getHistoryDate(), dateAtBeginnig.isExactDate(), replacer(subEvent), wikiid, sectionText));
          }
        }
      } else if (isEvent(line4event, dateAtBeginnig.getDateAsString())) {
        result.add(new SummaryEvent(dateAtBeginnig.getHistoryDate(), dateAtBeginnig.isExactDate(), replacer(line4event), wikiid, sectionText));
      }
    }
    return result;
  }

  private List<Wikisection> getWikiSections(String wikiId, Function2<Wikisection, Integer, Boolean> filter, Integer year) {
    List<Wikisection> wikiSections = wikifunctions.getSections(wikiId);
    // Keeps the sections that the language's filter accepts for this year.
    return wikiSections.stream().filter(section -> filter.invoke(section, year)).collect(Collectors.toList());
  }

  /**
   * Checks, if line really describes an event.
   */
  private boolean isEvent(String line, String dateAsString) {
    if (line.startsWith("===")) {
      return false;
    }
    if (line.isEmpty()) {
      return false;
    }
    // Rejects a line that is nothing but its date text, for example "1 May" whose found date text
    // is "1 May".
    if (line.replace(dateAsString, "").trim().isEmpty()) {
      return false;
    }

    // Dots and asterisks are removed before the emptiness and punctuation checks, so a line of
    // only "..." counts as empty.
    String p2 = line.replace("\\[\\[.*?\\]\\]", "").replace(".", "").replace("*", "").trim();
    if (p2.isEmpty()) {
      return false;
    }
    // Entries which end with an ':' are mostly titles
    if (p2.trim().endsWith(":")) {
      return false;
    }
    // Entries starting with a semicolon are no events
    if (p2.trim().startsWith(";")) {
      return false;
    }

    // The leading self-closing-tag, parenthesis-group and bold-text patterns are each applied to
    // p2 on their own, and the line is rejected if any one of them leaves nothing, for example
    // "(1066)" alone.
    String line2 = new RegexReplacer("^<((?!\\<).)*\\/>", "").replace(p2).trim();
    if (line2.isEmpty()) {
      return false;
    }

    line2 = new RegexReplacer("^\\(.*?\\)", "").replace(p2).trim();
    if (line2.isEmpty()) {
      return false;
    }
    line2 = new RegexReplacer("^\\'\\'\\'(?:.*?)\\'\\'\\'", "").replace(p2).trim();

    if (line2.isEmpty()) {
      return false;
    }
    // could be another heading, therefore no summary event
    if (language == LANGUAGE.DE) {
      if (p2.trim().contains("Siehe auch")) {
        return false;
      }
    }
    if (language == LANGUAGE.RU) {
      // For RU, year-based date phrases built on WikifetchRegexPatterns.YEAR, linked or not, are
      // removed, and the line is rejected if nothing remains.
      String line3 = new RegexReplacer("\\[\\[" + WikifetchRegexPatterns.YEAR + " ??? ?? ?. ?.\\]\\]", "").replace(p2);
      line3 = new RegexReplacer(WikifetchRegexPatterns.YEAR + " ??? ?? ?. ?.", "").replace(line3);
      line2 = line3.trim();
      if (line2.isEmpty()) {
        return false;
      }
    }

    return true;
  }

  private boolean isSubEvent(String subLine, String dateAsString) {
    // Tested before "**" is removed, so a sub-bullet ending in ":" counts as a sub-heading and is
    // rejected.
    if (subLine.trim().endsWith(":")) {
      return false;
    }
    subLine = subLine.replace("**", "");


    // Rejects sub-bullets made only of wiki links, for example "[[Paris]] [[Rome]]".
    String p2 = new RegexReplacer("\\[\\[.*?\\]\\]", "").replace(subLine).trim();
    if (p2.trim().isEmpty()) {
      return false;
    }

    return isEvent(subLine, dateAsString);
  }

  private String modifyLine(String line) {
    {
      line = correctStartLine(line);
      line = line.trim();
      return line;
    }

  }

  private String replacer(String inputString) {
    // Removes every en dash in the text, not only a leading separator; trim then drops the space a
    // leading one leaves, so "– Battle" becomes "Battle".
    inputString = inputString.replace("\u2013", "");
    inputString = inputString.replace("\\n**", "");
    return inputString.trim();
  }

  /**
   * Central method of this class.
   *
   * @param year integer represenation of the year.
   * @return a List of SummaryEvent objects. May be empty, null for year 0 or when no wiki id is known.
   */
  public List<SummaryEvent> getSummaryEventsForYear(int year) throws IOException, JSONException {
    // Assigned before any early return, so the parsing helpers read the mapping built for this
    // call.
    yearWikiId = new YearWikiId(language);
    // Year 0 or an unknown article id gives null, while an empty id, no fetched sections or no
    // matching category gives an empty list, so callers must handle both.
    if (year == 0) {
      return null;
    }
    String wikiid = yearWikiId.getCorrectWikiid(year);
    if (wikiid == null) {
      return null;
    }
    List<SummaryEvent> result = new ArrayList<SummaryEvent>();
    if (!wikiid.isEmpty()) {
      List<WikiContent> wikiSectionTexts = getSectionTextsFromWiki(year, wikiid);
      if (wikiSectionTexts.isEmpty()) {
        // no content found
        return result;
      }
      SummaryEventsCategories c = new SummaryEventsCategories();
      // Only sections whose section text is in the set for the lower-case language name, for
      // example "de", are parsed; the rest are dropped before any line splitting.
      Set<String> categories = c.getCategories(language.name().toLowerCase());
      wikiSectionTexts = wikiSectionTexts.stream().filter(section -> {
        return categories.contains(section.getSectionText());
      }).collect(Collectors.toList());
      for (WikiContent sectionText : wikiSectionTexts) {
        List<SummaryEvent> summaryEvents = createSummaryEvents(year, sectionText, wikiid);
        result.addAll(summaryEvents);
      }
    }
    return result;
  }


}
