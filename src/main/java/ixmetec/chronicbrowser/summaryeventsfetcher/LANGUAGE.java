/*
 * Lists six wiki language codes plus the extra value ALL.
 */
package ixmetec.chronicbrowser.summaryeventsfetcher;

public enum LANGUAGE {
  EN,DE,FR,ES,IT,RU,ALL
}
