/*
 * Feeds single wiki lines to the date finder of each language and checks the year, month and day
 * it reads, or checks that it finds none.
 */
package evlevex.datefetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.summaryeventsfetcher.DateFinderPattern;
import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE;

/**
 * The date finders read day, month and year by group number, so each regex part of
 * WikifetchRegexPatterns must bring exactly its one group.
 */
@RunWith(RobolectricTestRunner.class)
public class DateFetcherFactoryTest {

    /**
     * Gives the finder the page's year and that year's range from YearWikiId, and returns null
     * when no pattern matches the line.
     */
    private static HistoryDate find(LANGUAGE language, int year, String line) {
        DateFinderPattern found = DateFetcherFactory.getDateFetcher(language)
                .findDate(year, new YearWikiId(language).getYearRange(year), line);
        return found == null ? null : found.getHistoryDate();
    }

    private static void assertDate(int year, int month, int day, HistoryDate date) {
        assertEquals(year, date.getYear());
        assertEquals(month, date.getMonth());
        assertEquals(day, date.getDay());
    }

    @Test
    public void germanDayMonthAndBeforeChrist() {
        assertDate(2025, 3, 14, find(LANGUAGE.DE, 2025, "14. März: Über dem Himmel ist ein [[Komet]] zu sehen."));
        // A year before Christ is read as the negative year, here -220.
        assertDate(-220, 4, 8, find(LANGUAGE.DE, -220, "8. April 220 v. Chr.: Ein Vertrag wird geschlossen."));
        // A month heading without a day reads as day 0.
        assertDate(2025, 11, 0, find(LANGUAGE.DE, 2025, "'''November:''' Wahlen"));
    }

    @Test
    public void englishMonthDayRangeAndNoDate() {
        assertDate(2025, 1, 20, find(LANGUAGE.EN, 2025, "[[January 20]] – A bridge is finished."));
        assertDate(2025, 6, 5, find(LANGUAGE.EN, 2025, "June\u00a05 – The library opens again."));
        // A span of years before Christ gives its first year, with month and day both 0.
        assertDate(-313, 0, 0, find(LANGUAGE.EN, -313, "313–309 BC – A war is fought."));
        // The page year 2025 occurs only inside 12025, and the test expects no date from this
        // line.
        assertNull(find(LANGUAGE.EN, 2025, "A year without a day in 12025 or Maybe."));
    }
}
