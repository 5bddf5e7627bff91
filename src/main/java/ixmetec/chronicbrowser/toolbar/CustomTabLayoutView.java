package ixmetec.chronicbrowser.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ixmetec.chronicbrowser.viewstate.ViewType;

/**
 * The view of one tab in the toolbar; it knows which view the tab switches to.
 */
public class CustomTabLayoutView extends LinearLayout {

    private ViewType viewType;

    public CustomTabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }
}
