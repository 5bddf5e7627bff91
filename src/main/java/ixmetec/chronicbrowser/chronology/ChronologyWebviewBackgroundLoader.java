/*
 * Loads one entity's wiki text on a background thread and hands it to the adapter's loaded on the
 * main thread. Missing, null or empty input makes doInBackground return null. onPostExecute then
 * substitutes a fresh WikiText built from the stored entity, so loaded never receives null.
 */
package ixmetec.chronicbrowser.chronology;

import android.os.AsyncTask;

import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextLoader;

public class ChronologyWebviewBackgroundLoader extends AsyncTask<WikiText, Void, WikiText> {
    private final WikiTextLoader wikiTextLoader;
    private ChronologyViewAdapter chronologyViewAdapter;
    private ChronologyViewAdapter.ChronologyEventHolder chronologyEventHolder;
    private HistoryEntity historyEntity;

    public ChronologyWebviewBackgroundLoader(ChronologyViewAdapter chronologyViewAdapter, WikiTextLoader wikiTextLoader, ChronologyViewAdapter.ChronologyEventHolder chronologyEventHolder, HistoryEntity historyEntity) {
        this.chronologyViewAdapter = chronologyViewAdapter;
        this.wikiTextLoader = wikiTextLoader;
        this.chronologyEventHolder = chronologyEventHolder;
        this.historyEntity = historyEntity;
    }

    @Override
    protected WikiText doInBackground(WikiText... wikiTexts) {
        if (wikiTexts == null || wikiTexts.length < 1)
            return null;
        WikiText param = wikiTexts[0];
        if (param == null)
            return null;
        WikiText wikiText = wikiTextLoader.loadWikiText(param);
        // Section 0 is selected before returning, matching what loaded does.
        if (!wikiText.isEmpty()) {
            wikiText.setSelectedSectionIndex(0);
            return wikiText;
        }
        return null;
    }

    @Override
    protected void onPostExecute(WikiText wikiText) {
        chronologyViewAdapter.loaded(chronologyEventHolder, wikiText != null ? wikiText : new WikiText(historyEntity));

    }
}
