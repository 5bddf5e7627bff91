/*
 * Contract for turning one input string into a replaced string.
 */
package ixmetec.chronicbrowser.summaryeventsfetcher;

public interface Replacer {


  String replace(String input);
}
