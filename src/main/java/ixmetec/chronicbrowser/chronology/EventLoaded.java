/*
 * Callback the adapter implements to receive a holder's loaded text.
 */
package ixmetec.chronicbrowser.chronology;

import ixmetec.chronicbrowser.textviewer.WikiText;

public interface EventLoaded {
    void loaded(ChronologyViewAdapter.ChronologyEventHolder chronologyEventHolder, WikiText wikiText);
}
