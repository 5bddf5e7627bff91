package ixmetec.chronicbrowser.toolbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.worldmap.MapData;

/**
 * The quick search of the toolbar: a SearchView whose drop-down lists the entries of a
 * QuicksearchAdapter. A chosen entry is handed to the activity.
 */
public class ArrayAdapterSearchView extends SearchView {

    private final SearchAutoComplete searchAutoComplete;

    public ArrayAdapterSearchView(Context context) {
        this(context, null);
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchAutoComplete = findViewById(androidx.appcompat.R.id.search_src_text);
        // The adapter's filter starts at three letters.
        searchAutoComplete.setThreshold(3);
    }

    /**
     * Takes the search view of the menu item and fills its drop-down with the loaded events,
     * phases, map themes and summary events. The activity must be an InteractActivityNew.
     */
    public static ArrayAdapterSearchView getSearchView(MenuItem searchItem, Activity activity) {
        ArrayAdapterSearchView searchView = (ArrayAdapterSearchView) searchItem.getActionView();
        InteractActivityNew interactActivity = (InteractActivityNew) activity;
        QuicksearchAdapter adapter = new QuicksearchAdapter(activity, HistoryData.getEvents(),
                HistoryData.getPhases(), MapData.getThemes(), HistoryData.getSummaryEvents());
        adapter.setInteractActivityNew(interactActivity);
        searchView.setAdapter(adapter);
        searchView.setOnItemClickListener((parent, view, position, id) ->
                interactActivity.quickSearchItemClicked(adapter.getItem(position).getHistoryEntity()));
        return searchView;
    }

    public void setAdapter(QuicksearchAdapter adapter) {
        searchAutoComplete.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        searchAutoComplete.setOnItemClickListener(listener);
    }
}
