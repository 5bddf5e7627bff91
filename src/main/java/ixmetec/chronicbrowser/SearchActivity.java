/*
 * Lets the user type a search, pick one of three search modes and start it with the button or with
 * the keyboard. The results go into a list, one row per result. A tapped row leads through
 * chooseResult, which may first ask whether to use the timeline or the map, to returnResult, which
 * sets the result code and the wiki id extra and closes the activity.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.search.SearchMode;
import ixmetec.chronicbrowser.search.SearchResult;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Full-text search over the titles and article texts of the database. A chosen result goes back
 * to MainActivity with its "wikiid", as the result code SHOW_EVENT_IN_TIMELINE or, for a result
 * with a place on a map build, SHOW_EVENT_ON_MAP when the map is chosen.
 */
public class SearchActivity extends Activity {

    public static final String EXTRA_WIKIID = "wikiid";

    private EditText searchText;
    private RadioGroup searchModeGroup;
    /**
     * Kept in the same order as the adapter rows, so a tapped row's position indexes this list
     * directly; each search replaces it as a whole.
     */
    private List<SearchResult> searchResults = new ArrayList<>();
    private ArrayAdapter<String> resultsAdapter;
    private TextView searchInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        searchText = findViewById(R.id.search_text);
        searchModeGroup = findViewById(R.id.search_mode);
        searchInfo = findViewById(R.id.search_info);
        Button searchStart = findViewById(R.id.search_start);
        ListView resultsList = findViewById(R.id.search_results);

        searchText.setHint(translate("search_hint_"));
        searchStart.setText(translate("search_start_"));
        ((TextView) findViewById(R.id.search_mode_subject)).setText(translate("search_subject_"));
        ((TextView) findViewById(R.id.search_mode_firsttext)).setText(translate("search_firsttext_"));
        ((TextView) findViewById(R.id.search_mode_fulltext)).setText(translate("search_fulltext_"));

        resultsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        resultsList.setAdapter(resultsAdapter);
        resultsList.setOnItemClickListener((parent, view, position, id) -> chooseResult(searchResults.get(position)));

        searchStart.setOnClickListener(view -> search());
        // Starts a search on the keyboard's search action or on an Enter key-down, and consumes
        // that event; any other action is passed on by returning false.
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                search();
                return true;
            }
            return false;
        });
    }

    private String translate(String prefix) {
        return ResourceHelper.getStringResourceByName(this, prefix + AppProperties.getInstance().getAppLanguage());
    }

    /**
     * When no button is checked (-1) or the id is neither of the other two, the mode falls back to
     * SUBJECT.
     */
    private SearchMode getSearchMode() {
        int checked = searchModeGroup.getCheckedRadioButtonId();
        if (checked == R.id.search_mode_firsttext)
            return SearchMode.FIRSTTEXT;
        if (checked == R.id.search_mode_fulltext)
            return SearchMode.FULLTEXT;
        return SearchMode.SUBJECT;
    }

    /**
     * Searches the database for the entered text and lists the results as "date: title".
     */
    void search() {
        String search = searchText.getText().toString().trim();
        // Input that is empty after trimming runs no query and leaves the previous results and
        // their count on screen.
        if (search.isEmpty())
            return;
        searchResults = ChronicaApplication.getInstance().getDatabaseFunctions().getSearchResults(search, getSearchMode());
        resultsAdapter.clear();
        for (SearchResult searchResult : searchResults) {
            // Underscores in names become spaces for display, so "Thirty_Years_War" is listed as
            // "Thirty Years War".
            resultsAdapter.add(searchResult.getDatum() + ": " + searchResult.getName().replace("_", " "));
        }
        // Shows the number of hits, or the translated no-results text when the list is empty.
        searchInfo.setText(searchResults.isEmpty() ? translate("search_noresults_") : String.valueOf(searchResults.size()));
    }

    /**
     * A result with a place is shown on the map or in the timeline, as the user picks; other
     * results go to the timeline.
     */
    private void chooseResult(SearchResult searchResult) {
        // The choice dialog appears only when the result has a valid place and this build has a
        // map. Index 1 means the map because the targets list the timeline first.
        if (searchResult.isValidLocation() && VersionService.hasMap()) {
            String[] targets = {translate("tab_timeline_"), translate("tab_worldmap_")};
            new AlertDialog.Builder(this)
                    .setTitle(searchResult.getName().replace("_", " "))
                    .setItems(targets, (dialog, which) -> returnResult(searchResult,
                            which == 1 ? ActivityResultType.SHOW_EVENT_ON_MAP : ActivityResultType.SHOW_EVENT_IN_TIMELINE))
                    .show();
        } else {
            returnResult(searchResult, ActivityResultType.SHOW_EVENT_IN_TIMELINE);
        }
    }

    private void returnResult(SearchResult searchResult, ActivityResultType resultType) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_WIKIID, searchResult.getWikiid());
        // The result code is the enum's ordinal, so the receiver must compare ordinals, and
        // reordering ActivityResultType's constants changes the codes.
        setResult(resultType.ordinal(), intent);
        finish();
    }
}
