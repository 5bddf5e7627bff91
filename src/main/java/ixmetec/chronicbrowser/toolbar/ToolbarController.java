/*
 * Sets up the activity's app bar and tab strip and keeps them in step with the current view. The
 * constructor finds the toolbar, the view icon and the date labels, makes the toolbar the support
 * action bar, builds one tab per view type and then attaches a selection listener. Selecting a tab
 * updates the icon, saves the current view to access history when there is a bookmark for it, and
 * asks the view switcher to show that view type. update() refreshes the date labels and icon from
 * outside, and focusOnTab() selects a tab with the listener detached so no view switch happens.
 * appProperties and tabLayout are static, so each new controller replaces the values that every
 * instance sees.
 */
package ixmetec.chronicbrowser.toolbar;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.IViewSwitcher;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.buttons.ButtonActions;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewState;
import ixmetec.chronicbrowser.viewstate.ViewType;

public class ToolbarController {

    /**
     * Static because the static addTab reads the language from it, so the constructor must assign
     * it before any tab is built.
     */
    private static AppProperties appProperties;

    /**
     * Static and replaced on each initializeTabs call, so it always points at the tab layout of
     * the most recently constructed controller.
     */
    private static TabLayout tabLayout;
    private IViewSwitcher viewSwitcher;

    private DatabaseFunctions databaseFunctions;
    private DateFormatterService dateFormatterService;
    private AccessHistoryService accessHistoryService;
    private CustomTabLayoutView textTab;

    private Activity context;
    private Toolbar appToolbar;
    private ImageView appbarIcon;
    private TextView appbarMonthDay;
    private TextView appbarYear;
    private TextView appbarYearAdditional;

    public ToolbarController(Activity context, IViewSwitcher viewSwitcher, AppProperties appProperties, DateFormatterService dateFormatterService,
                             AccessHistoryService accessHistoryService, DatabaseFunctions databaseFunctions) {

        this.context = context;
        this.viewSwitcher = viewSwitcher;
        // Assigned before initializeTabs runs, because getTabs calls addTab, which reads the
        // language through this field.
        ToolbarController.appProperties = appProperties;
        this.dateFormatterService = dateFormatterService;
        this.accessHistoryService = accessHistoryService;
        this.databaseFunctions = databaseFunctions;

        // Order matters: initToolbar sets appbarIcon, which the tab listener's updateIcon call
        // uses, and tabs must exist before the listener is attached.
        initToolbar();
        initializeTabs();
    }

    /**
     * The string resource name is the prefix plus the app language, e.g. "tab_chronology_" with a
     * language value "de" looks up "tab_chronology_de".
     */
    private static CustomTabLayoutView addTab(Activity context, ViewType viewType, String tabTitleId) {

        String tabItemText = ResourceHelper.getStringResourceByName(context, tabTitleId + appProperties.getAppLanguage());
        // Inflated with no parent, so the view gets its parent only when the tab layout takes it
        // as a tab's custom view.
        CustomTabLayoutView customTabLayoutView = (CustomTabLayoutView) context.getLayoutInflater().inflate(R.layout.toolbar_tab_item_layout, null);
        customTabLayoutView.setViewType(viewType);
        ((TextView) customTabLayoutView.findViewById(R.id.tab_item_text)).setText(tabItemText);

        return customTabLayoutView;
    }

    private void createTabs() {

        // Tabs are added in list order, which sets their left-to-right order in the strip.
        for (View tabView : getTabs()) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
        }
    }

    private TextView getAppbarYear() {

        TextView appbarYear = context.findViewById(R.id.appbar_yearonly);
        // The cast assumes the activity implements ButtonActions; if it does not, tapping the
        // label throws ClassCastException.
        appbarYear.setOnClickListener(view -> ((ButtonActions) context).showCalendar());
        return appbarYear;
    }

    private TextView getAppbarYearAdditional() {

        TextView appbarYear = context.findViewById(R.id.appbar_yearadditional);
        appbarYear.setOnClickListener(view -> ((ButtonActions) context).showCalendar());

        return appbarYear;
    }

    private int getDrawableFromViewType(ViewType viewType) {
        switch (viewType) {
            case WORLDMAP:
                return R.drawable.ic_map;
            case CHRONOLOGY:
                return R.drawable.ic_chronology;
            case TEXTVIEWER:
                return R.drawable.ic_book;
            default:
            // default falls through to TIMELINE, so any view type without its own case gets the
            // timeline icon.
            case TIMELINE:
                return R.drawable.ic_timeline;
        }
    }

    private TextView getMonthDay() {

        TextView appbarMonthDay = context.findViewById(R.id.appbar_monthday);
        appbarMonthDay.setOnClickListener(view -> ((ButtonActions) context).showCalendar());

        return appbarMonthDay;
    }

    private List<CustomTabLayoutView> getTabs() {

        List<CustomTabLayoutView> views = new ArrayList<>();

        views.add(addTab(context, ViewType.TIMELINE, "tab_timeline_"));

        // The map tab appears only when the version supports a map and the map tables exist, so
        // there are three or four tabs. Positions shift by one, which is why focusOnTab matches
        // tabs by view type, not by index.
        if (VersionService.hasMap() && databaseFunctions.mapTablesExists())
            views.add(addTab(context, ViewType.WORLDMAP, "tab_worldmap_"));

        views.add(addTab(context, ViewType.CHRONOLOGY, "tab_chronology_"));

        textTab = addTab(context, ViewType.TEXTVIEWER, "tab_text_");
        views.add(textTab);

        return views;
    }

    private void initToolbar() {

        // Sets a process-wide AppCompat flag that allows vector drawables to be loaded from
        // resources, such as the view icons set by updateIcon.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        appToolbar = context.findViewById(R.id.app_toolbar);

        appbarIcon = context.findViewById(R.id.current_view_icon);
        appbarYear = getAppbarYear();
        appbarYearAdditional = getAppbarYearAdditional();
        appbarMonthDay = getMonthDay();

        ((AppCompatActivity) context).setSupportActionBar(appToolbar);
        // The menu is inflated straight onto the toolbar after it has become the support action
        // bar.
        appToolbar.inflateMenu(R.menu.main_menu);
    }

    private void initializeTabs() {

        tabLayout = context.findViewById(R.id.myTabLayout);
        createTabs();

        // Attached only after the tabs exist. TabLayout selects the first tab added to an empty
        // layout, and because no listener is attached yet, startup causes no view switch and no
        // history entry.
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    private void updateIcon(ViewType viewType) {

        int drawable = getDrawableFromViewType(viewType);
        appbarIcon.setImageResource(drawable);
    }

    /**
     * Select the given tab without triggering any View
     * switches.
     */
    public void focusOnTab(ViewType viewType) {

        // Detached so that select() below does not run onTabSelected, which would record history
        // and switch views. It is reattached at the end.
        tabLayout.removeOnTabSelectedListener(tabListener);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // If no tab has this view type, such as WORLDMAP when the map tab was left out,
            // nothing is selected.
            if (((CustomTabLayoutView) tabLayout.getTabAt(i).getCustomView()).getViewType() == viewType)
                tabLayout.getTabAt(i).select();
        }

        tabLayout.addOnTabSelectedListener(tabListener);
    }

    public void hideDateField() {
        // INVISIBLE rather than GONE keeps the labels' space, so the toolbar layout does not
        // shift.
        appbarYear.setVisibility(View.INVISIBLE);
        appbarYearAdditional.setVisibility(View.INVISIBLE);
        appbarMonthDay.setVisibility(View.INVISIBLE);
    }

    public void showDateField() {
        appbarYear.setVisibility(View.VISIBLE);
        appbarYearAdditional.setVisibility(View.VISIBLE);
        appbarMonthDay.setVisibility(View.VISIBLE);
    }

    public void update(HistoryDate currentDate, ViewState currentView) {

        String year;
        String yearAdditional;
        String monthDay;

        // With a null date the labels keep their previous text, but the title is still cleared and
        // the icon still updated.
        if (currentDate != null) {
            int currYear = currentDate.getYear();

            // The sign is dropped and the era goes in the separate label, e.g. year -44 shows "44"
            // here and getBcOnly(-44) in appbarYearAdditional.
            year = String.valueOf(Math.abs(currYear));
            appbarYear.setText(year);

            yearAdditional = dateFormatterService.getBcOnly(currYear);
            appbarYearAdditional.setText(yearAdditional);

            monthDay = dateFormatterService.getMonthDayOnly(currentDate, appProperties.getAppLanguage());
            appbarMonthDay.setText(monthDay);
        }

        // Cleared so the support action bar shows no title or subtitle text beside the custom date
        // labels.
        appToolbar.setTitle("");
        appToolbar.setSubtitle("");

        ViewType viewType = currentView.getViewType();
        updateIcon(viewType);
    }

    /**
     * A field initializer, so it runs before the constructor body and already exists when
     * initializeTabs attaches it.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            ViewType viewType = ((CustomTabLayoutView) tab.getCustomView()).getViewType();
            updateIcon(viewType);
            // The bookmark is taken before switchTo, so the history records the view being left.
            // The cast requires the activity to be an InteractActivityNew.
            Bookmark bookmark = ((InteractActivityNew) context).getCurrentViewAsBookmark();
            if (bookmark != null)
                accessHistoryService.rememberView(bookmark);

            // Each known type switches to the same type, and any other value leaves the current
            // view in place.
            switch (viewType) {
                case CHRONOLOGY:
                    viewSwitcher.switchTo(ViewType.CHRONOLOGY);
                    break;
                case TEXTVIEWER:
                    viewSwitcher.switchTo(ViewType.TEXTVIEWER);
                    break;
                case WORLDMAP:
                    viewSwitcher.switchTo(ViewType.WORLDMAP);
                    break;
                case TIMELINE:
                    viewSwitcher.switchTo(ViewType.TIMELINE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };
}
