package ixmetec.chronicbrowser.chronology;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import ixmetec.chronicbrowser.textviewer.WikiText;

/**
 * This View is with position of the corresponding view. This is needed since the view must be put in the
 * correct Holder and we need the possibility to scroll webView back.
 */
public class ChronoWebView extends WebView {

    private WikiText wikiText;
    private int index;

    public ChronoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts at -1 until setPosition assigns a row, so getIndex returns -1 for a view that has
        // not been placed yet.
        index = -1;
    }

    public int getIndex() {
        return index;
    }

    public void setPosition(int index) {
        this.index = index;
    }

    public void setWikiText(WikiText wikiText) {
        this.wikiText = wikiText;
    }
}
