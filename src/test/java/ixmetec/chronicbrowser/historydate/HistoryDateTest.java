/*
 * Pins HistoryDate's day-id numbering to fixed values and checks round trips. Dates in 1 BC get
 * negative ids. Converting back from a day id or a float year gives an equal date.
 */
package ixmetec.chronicbrowser.historydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The day-id arithmetic that the timeline, the map and the date picker rest on. */
public class HistoryDateTest {

	@Test
	public void dayIdsOrderDatesAcrossTheEraAndRoundTrip() {
		HistoryDate ad1000 = new HistoryDate(1000);
		assertEquals(364636, ad1000.getDayId());
		// 1 January of 1 BC is -364, so BC dates run below zero and still sort before AD dates.
		assertEquals(-364, new HistoryDate(-1, 1, 1).getDayId());
		assertTrue(new HistoryDate(-500).isLessThen(new HistoryDate(1)));
		assertEquals(ad1000, HistoryDate.getHistoryDateFromDayId(364636));
		assertEquals(ad1000, HistoryDate.getDate(1000f));
		HistoryDate bc = HistoryDate.getHistoryDateFromDayId(-364);
		assertEquals(-1, bc.getYear());
		assertEquals(1, bc.getMonth());
		assertEquals(1, bc.getDay());
	}

	@Test
	public void addingAndDiffingYearsAndDays() {
		HistoryDate d = new HistoryDate(1999, 12, 31);
		d.addDay();
		assertEquals(2000, d.getYear());
		assertEquals(1, d.getMonth());
		// The test expects the year 1500 to last 365 days in this arithmetic.
		assertEquals(365, new HistoryDate(1500).diffDays(new HistoryDate(1501)));
		// From -1 to 2 is expected to be two years, not three, so no year 0 is counted between
		// them.
		assertEquals(2.0, new HistoryDate(-1).diffYearsInDecimal(new HistoryDate(2)), 0.01);
		assertTrue(new HistoryDate(1600, 6, 1).between(new HistoryDate(1600), new HistoryDate(1601)));
		assertEquals(new HistoryDate(1500), HistoryDate.getTheLesser(new HistoryDate(1500), new HistoryDate(1700)));
	}
}
