/*
 * Carries one date match: the parsed HistoryDate, the matched text, whether the date is exact and
 * the pattern used. SummaryEventFetcher builds one with empty text and pattern, exactDate false,
 * when a line yields only its year.
 */
package ixmetec.chronicbrowser.summaryeventsfetcher;

import ixmetec.chronicbrowser.historydate.HistoryDate;

public class DateFinderPattern {

  private HistoryDate historyDate;
  private String dateAsString;
  private boolean exactDate;
  private String regex;

  public DateFinderPattern(HistoryDate historyDate, String dateAsString, boolean exactDate, String regex) {
    this.historyDate = historyDate;
    this.dateAsString = dateAsString;
    this.exactDate = exactDate;
    this.regex = regex;
  }

  public String getDateAsString() {
    return dateAsString;
  }

  public HistoryDate getHistoryDate() {
    return historyDate;
  }

  public String getRegex() {
    return regex;
  }

  public boolean isExactDate() {
    return exactDate;
  }
}
