/*
 * Runs SummaryEventFetcher against a local WikipediaServer that is started once for the class.
 * WikiFunctions is pointed at that server through a system property, which is cleared afterwards.
 * The two year-page tests compare the dates of the parsed events for English and German. Two more
 * tests check that a replacer keeps a template's name and that building one language's DateFetcher
 * leaves another's months intact.
 */
package ixmetec.chronicbrowser.summaryeventsfetcher;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evlevex.datefetcher.replacers.SummaryFetcherOverMultipleLinesReplacer;
import evlevex.datefetcher.DateFetcher;
import evlevex.datefetcher.DateFetcherFactory;
import evlevex.datefetcher.YearWikiId;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.stubs.WikipediaServer;
import ixmetec.chronicbrowser.wikifetching.WikiFunctions;

/**
 * The summary events of the current year, parsed from the year page of the Wikipedia stand-in:
 * only the sections of the language's categories, with the dates of their lines (sub-entries take
 * the date of their main line).
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryEventFetcherTest {

    private static WikipediaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getApiUrl then gives the address that the
        // fetchers call.
        server = WikipediaServer.start(new File(WikipediaServer.PAGES), 0);
        // Set before any fetcher runs, so WikiFunctions calls this server.
        System.setProperty(WikiFunctions.API_URL_PROPERTY, server.getApiUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before stopping, so later test classes do not call a closed server.
        System.clearProperty(WikiFunctions.API_URL_PROPERTY);
        server.stop();
    }

    /**
     * Formats each date as year-month-day without zero padding, for example 2025-3-14, so whole
     * lists can be compared in one assertion.
     */
    private static List<String> dates(List<SummaryEvent> events) {
        List<String> dates = new ArrayList<>();
        for (SummaryEvent event : events) {
            HistoryDate date = event.getDate();
            dates.add(date.getYear() + "-" + date.getMonth() + "-" + date.getDay());
        }
        return dates;
    }

    @Test
    public void englishYearPage() throws Exception {
        List<SummaryEvent> events = new SummaryEventFetcher(LANGUAGE.EN).getSummaryEventsForYear(HistoryDate.REAL_WORLD_CURRENT_YEAR);

        // Two entries share 14 March; the second is a sub-entry that takes its main line's date.
        assertEquals(Arrays.asList("2025-1-1", "2025-1-20", "2025-3-14", "2025-3-14", "2025-6-5"), dates(events));
        assertEquals("A [[comet]] can be seen over the northern sky.", events.get(2).getText());
        // The greedy regex removes everything up to the last ]] followed by spaces, leaving only
        // the text after the date link.
        assertEquals("A new bridge over the river is finished.", events.get(1).getText().replaceAll(".*\\]\\] +", ""));
        assertEquals("Events", events.get(0).getCategory());
    }

    @Test
    public void aSovereignTemplateKeepsItsNameWhenItHoldsAnotherTemplate() {
        // The inner {{s|XIV}} is dropped, while the outer souverain2 template becomes a link that
        // keeps Louis and its trailing space.
        assertEquals("Sacre de [[souverain2|Louis ]], {{date|1654}}.",
                new SummaryFetcherOverMultipleLinesReplacer().replace("Sacre de {{souverain2|Louis {{s|XIV}}}}, {{date|1654}}."));
    }

    @Test
    public void aDateFetcherKeepsItsMonthsWhenOneIsBuiltForAnotherLanguage() {
        DateFetcher english = DateFetcherFactory.getDateFetcher(LANGUAGE.EN);
        // Building the German fetcher in between is the point of the test: the English fetcher
        // must still read March as month 3.
        DateFetcherFactory.getDateFetcher(LANGUAGE.DE);
        int year = HistoryDate.REAL_WORLD_CURRENT_YEAR;
        DateFinderPattern found = english.findDate(year, new YearWikiId(LANGUAGE.EN).getYearRange(year), "[[March 14]] – A comet.");
        assertEquals(3, found.getHistoryDate().getMonth());
    }

    @Test
    public void germanYearPage() throws Exception {
        List<SummaryEvent> events = new SummaryEventFetcher(LANGUAGE.DE).getSummaryEventsForYear(HistoryDate.REAL_WORLD_CURRENT_YEAR);

        // The German page is expected to give one date fewer than the English one, with no
        // repeated 14 March.
        assertEquals(Arrays.asList("2025-1-1", "2025-1-20", "2025-3-14", "2025-6-5"), dates(events));
        assertEquals("Ereignisse", events.get(3).getCategory());
    }
}
