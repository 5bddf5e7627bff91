/*
 * Runs MainActivity under Robolectric and drives each job through the same calls a tap would
 * reach: menu items, dialog buttons, back presses and activity methods. Every test starts the
 * activity anew through startController, which clears the chosen entity and lists and waits for
 * the timeline's events, so no chosen event leaks between tests. HistoryState holds the current
 * and selected entity that views, bookmarks and back history read. The tests check results there,
 * in the ViewFlipper's shown child and in the intents the activity started.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;

import ixmetec.chronicbrowser.bookmark.BookmarkService;
import ixmetec.chronicbrowser.error.ErrorActivity;
import ixmetec.chronicbrowser.helpers.EmailHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.info.InfoDialog;
import ixmetec.chronicbrowser.languageDialog.TestVersionStartDialog;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewType;
import ixmetec.chronicbrowser.worldmap.MapData;

/**
 * The app's own jobs beside browsing, each started from MainActivity with the sample content
 * installed: bookmarks, info, contact, back history and the last state, the crash report, the
 * test start dialog with wipe, and the demo's masking and buy link.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private StandIns standIns;
    private Thread.UncaughtExceptionHandler handlerBefore;

    @Before
    public void setUp() throws IOException {
        // Kept so tearDown can restore it, because starting MainActivity installs the app's own
        // default handler, which the crash test calls.
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        standIns = StandIns.start();
        standIns.install();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
        // The handler is restored before StandIns stops, so the next test starts with the handler
        // this one found.
        standIns.stop();
    }

    private static MainActivity start() {
        return startController().get();
    }

    private static ActivityController<MainActivity> startController() {
        // Clears the chosen entity and lists so that no state from an earlier test or start
        // carries into this one.
        StandIns.resetChosenEntityAndLists();
        ActivityController<MainActivity> controller = StandIns.startMainActivity();
        // Waits until the timeline's events are loaded, then idles 300 ms so that work posted
        // after loading has run before the test acts.
        StandIns.waitFor("the timeline's events", () -> !HistoryData.getEventsIntimeline().isEmpty());
        StandIns.idleFor(300);
        return controller;
    }

    private static void menu(MainActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        // Calls the handler with the toolbar's own menu item, as a tap would, then idles so that
        // dialogs and started intents are in place.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(itemId));
        StandIns.idleFor(100);
    }

    private static int shownView(MainActivity activity) {
        // Tests compare this index with a ViewType ordinal, so the flipper's children follow
        // ViewType order.
        return ((ViewFlipper) activity.findViewById(R.id.history_view_flipper)).getDisplayedChild();
    }

    private static int storedBookmarks() {
        // A fresh BookmarkService reads back from preferences, so the count is of bookmarks
        // stored, not of rows a dialog lists.
        return new BookmarkService(ChronicaApplication.getInstance().getPreferenceService(), AppProperties.getInstance())
                .loadBookmarks().getAllBookmarks().size();
    }

    @Test
    public void aRotationKeepsTheShownViewAndTheCurrentEvent() {
        ActivityController<MainActivity> controller = startController();
        MainActivity activity = controller.get();
        HistoryEntity theses = HistoryData.getEvent("Ninety-five Theses");
        // Only the current entity is set, and the rotation must keep it in HistoryState.
        activity.setCurrentHistoryEntity(theses);
        activity.switchTo(ViewType.WORLDMAP);
        StandIns.idleFor(300);
        View mapBefore = activity.findViewById(R.id.worldmapview);
        // Switching to landscape and passing the new configuration recreates the activity, so the
        // old map view must then differ from the new one.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        StandIns.idleFor(500);
        assertNotSame("the views are built anew", mapBefore, activity.findViewById(R.id.worldmapview));
        assertEquals(ViewType.WORLDMAP.ordinal(), shownView(activity));
        // Uses assertSame because the same entity object, not just an equal one, is expected back
        // in HistoryState.
        assertSame(theses, HistoryState.getCurrentObject());
    }

    @Test
    public void bookmarksAreAddedListedOpenedAndDeleted() {
        MainActivity activity = start();
        HistoryEntity theses = HistoryData.getEvent("Ninety-five Theses");
        activity.setSelectedHistoryEntity(theses);
        activity.setCurrentHistoryEntity(theses);

        menu(activity, R.id.app_bar_bookmark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("bookmark dialog shown", dialog.isShowing());
        // Adds a bookmark for the current event, which the dialog's list then shows as its single
        // row.
        dialog.findViewById(R.id.add_bookmark).performClick();
        ListView list = dialog.findViewById(R.id.bookmarks_list);
        assertEquals("the added bookmark is listed", 1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ninety-five Theses", ((TextView) row.findViewById(R.id.bookmark_row_title)).getText().toString());
        assertEquals("the bookmark is stored", 1, storedBookmarks());

        // another event is chosen; opening the bookmark returns to the bookmarked one
        HistoryEntity other = HistoryData.getEvent("Battle of Marathon");
        activity.setSelectedHistoryEntity(other);
        activity.setCurrentHistoryEntity(other);
        activity.switchTo(ViewType.CHRONOLOGY);
        // Clicks the row taken from the first dialog; it opens the timeline at the bookmarked
        // event even though another event is now current.
        row.performClick();
        StandIns.idleFor(200);
        assertEquals("the bookmark opens the timeline", ViewType.TIMELINE.ordinal(), shownView(activity));
        assertEquals("the bookmark opens its event", "Ninety-five Theses", HistoryState.getCurrentOrSelected().getWikiId());

        menu(activity, R.id.app_bar_bookmark);
        list = ShadowDialog.getLatestDialog().findViewById(R.id.bookmarks_list);
        // The trash can on the first row deletes the bookmark from both the list and the stored
        // preferences.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bookmark_trashcan).performClick();
        assertEquals("the deleted bookmark is gone", 0, list.getAdapter().getCount());
        assertEquals("the deleted bookmark is no longer stored", 0, storedBookmarks());

        // on the map with nothing chosen, the bookmark keeps the date and the map position
        activity.switchTo(ViewType.WORLDMAP);
        HistoryState.setCurrentObject(null);
        menu(activity, R.id.app_bar_bookmark);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_bookmark).performClick();
        assertEquals("the map bookmark is stored", 1, storedBookmarks());
    }

    @Test
    public void infoShowsVersionAndSourceAndContactStartsAnEmail() {
        MainActivity activity = start();
        menu(activity, R.id.app_bar_menuitem_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue("info dialog", info instanceof InfoDialog);
        String version = ((TextView) info.findViewById(R.id.about_version)).getText().toString();
        // The version line must end with the source type in parentheses.
        assertTrue(version, version.startsWith("Version: ") && version.endsWith("(" + AppProperties.getInstance().getSourceType() + ")"));

        menu(activity, R.id.app_bar_menuitem_contact);
        // The contact item shows no dialog; it starts a plain-text send intent addressed to
        // EmailHelper.SUPPORT_ADDRESS.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(EmailHelper.SUPPORT_ADDRESS, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("text/plain", mail.getType());
    }

    @Test
    public void backReturnsToThePreviousViewAndExitKeepsTheViewForTheNextStart() {
        MainActivity activity = start();
        HistoryEntity theses = HistoryData.getEvent("Ninety-five Theses");
        activity.setSelectedHistoryEntity(theses);
        activity.setCurrentHistoryEntity(theses);
        // the second tap on an event opens its text
        activity.showCurrentSelectedEntityInTextviewer();
        StandIns.idleFor(200);
        assertEquals(ViewType.TEXTVIEWER.ordinal(), shownView(activity));

        // Back leaves the text viewer for the view and event shown before it.
        activity.onBackPressed();
        StandIns.idleFor(200);
        assertEquals("back returns to the timeline", ViewType.TIMELINE.ordinal(), shownView(activity));
        assertEquals("back returns to the event", theses, HistoryState.getCurrentOrSelected());

        // no more history: back asks to exit; yes keeps the current view
        HistoryEntity landing = HistoryData.getEvent("First Moon landing");
        activity.setSelectedHistoryEntity(landing);
        activity.setCurrentHistoryEntity(landing);
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button finishes the activity, and the restart below checks that the view
        // and event were saved.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.idleFor(100);
        assertTrue("exit ends the activity", activity.isFinishing());

        // A new start must restore the timeline and the landing event that were saved at exit.
        MainActivity restarted = start();
        assertEquals("the next start opens the saved view", ViewType.TIMELINE.ordinal(), shownView(restarted));
        assertEquals("the next start opens the saved event", "First Moon landing", HistoryState.getCurrentOrSelected().getWikiId());
    }

    /** Blocks System.exit, so that the paths that end the process can run in the test. */
    @SuppressWarnings("removal")
    private static class NoExit extends SecurityManager {
        /**
         * Allows every permission check, so that this manager blocks only exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing here turns System.exit into an exception that unwinds to the test's catch
            // instead of ending the JVM.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtExceptionOpensTheErrorReportWhichIsSentByEmail() {
        MainActivity activity = start();
        // Calls the installed default handler directly, as the runtime would for an uncaught
        // exception; it should start ErrorActivity with the message in the error extra.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken view"));
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getStringExtra("error").contains("broken view"));

        ErrorActivity errorActivity = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        // The button is looked up by its resource name through getIdentifier.
        Button report = errorActivity.findViewById(errorActivity.getResources().getIdentifier("senderror", "id", errorActivity.getPackageName()));
        // The manager is installed only around the click and removed in finally, so no other code
        // runs under it.
        System.setSecurityManager(new NoExit());
        try {
            report.performClick();
        } catch (SecurityException expected) {
            // the report button ends the process after starting the mail
        } finally {
            System.setSecurityManager(null);
        }
        // The mail intent was started before exit was attempted, so it is still queued on the
        // activity's shadow.
        Intent mail = shadowOf(errorActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("broken view"));
    }

    @Test
    public void theTestStartDialogSetsTheChosenTypeAndWipesWithTheLicenceCheckInForce() {
        MainActivity activity = start();
        AppProperties appprop = AppProperties.getInstance();
        // a test build starts with its test app type, and MainActivity then shows the dialog
        appprop.resetProperties(VersionService.getTestVersionAppType(), "en");
        // Resetting to the test app type is what makes isTestVersion true here.
        assertTrue(VersionService.isTestVersion());
        new TestVersionStartDialog(activity, activity, appprop).showDialog();
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.languageOk).getRootView();
        // The loop picks the spinner entry labelled Production Test, and the assertions below
        // expect it to set AppType.MAP_TEST.
        Spinner versions = view.findViewById(R.id.versionSpinner);
        for (int i = 0; i < versions.getCount(); i++)
            if (versions.getItemAtPosition(i).toString().equals("Production Test"))
                versions.setSelection(i);
        ((CheckBox) view.findViewById(R.id.checklicence)).setChecked(true);
        ((CheckBox) view.findViewById(R.id.arrangetimeline)).setChecked(true);
        ((CheckBox) view.findViewById(R.id.wipedata)).setChecked(true);
        // Confirming applies the type, licence check, timeline arranging and wipe together, then
        // idles for the wipe and the load that follows it.
        view.findViewById(R.id.languageOk).performClick();
        StandIns.idleFor(500);

        assertEquals(AppType.MAP_TEST, appprop.getAppType());
        // The licence checkbox is read back as isBsipro.
        assertTrue(appprop.isBsipro());
        assertTrue(appprop.getTimelineArrangerConfig().isArrangeTimeline());
        // The wipe removes the version file.
        assertFalse("the data is wiped", VersionService.doesVersionFileExist(appprop));
        // the download that follows the wipe waits for the licence, which is refused
        String notLicensed = ixmetec.chronicbrowser.helpers.ResourceHelper.getStringResourceByName(activity, "notlicensed_en");
        // The refusal is shown as an alert whose message begins with the notlicensed_en string.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(notLicensed));
        assertFalse("nothing is downloaded", VersionService.doesVersionFileExist(appprop));
    }

    @Test
    public void theDemoMasksContentOutsideItsYearsAndOffersTheFullVersion() {
        MainActivity activity = start();
        // as the test start dialog does for another type: properties reset, then the module loads
        AppProperties.getInstance().resetProperties(AppType.MAP_DEMO, "en");
        // a demo build has storage of its own, without the full build's timeline cache
        new java.io.File(AppProperties.getInstance().getDatabasePath(), "timelinecache.ready").delete();
        // The event list is emptied so that the waitFor below sees the demo's events only after
        // loadModule has reloaded them.
        HistoryData.setEvents(new ArrayList<>());
        activity.loadModule();
        StandIns.waitFor("the demo's events", () -> HistoryData.getEvent("Battle of Marathon") != null);
        StandIns.idleFor(300);
        Event marathon = (Event) HistoryData.getEvent("Battle of Marathon");
        // An event outside the demo's years stays in the data but cannot be clicked.
        assertFalse("out of the demo years", marathon.isClickable());

        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        AutoCompleteTextView searchField = toolbar.getMenu().findItem(R.id.app_bar_search).getActionView()
                .findViewById(androidx.appcompat.R.id.search_src_text);
        // Typing into the search view's text field fills its suggestion adapter, which is read
        // once it has rows.
        searchField.setText("marathon");
        StandIns.waitFor("search suggestions", () -> searchField.getAdapter().getCount() > 0);
        String row = StandIns.texts(searchField.getAdapter().getView(0, null, toolbar));
        // The suggestion row shows the masked title in place of the event's name.
        assertTrue("masked title: " + row, row.contains("?????? ?? ????????") && !row.contains("Marathon"));

        activity.setCurrentHistoryEntity(marathon);
        StandIns.idleFor(200);
        activity.switchTo(ViewType.TEXTVIEWER);
        // A long idle lets the text viewer load its page into the WebView before it is read.
        StandIns.idleFor(1000);
        ViewGroup textPage = (ViewGroup) ((ViewFlipper) activity.findViewById(R.id.history_view_flipper)).getChildAt(ViewType.TEXTVIEWER.ordinal());
        android.webkit.WebView textView = StandIns.findAll(textPage, android.webkit.WebView.class).get(0);
        String html = shadowOf(textView).getLastLoadDataWithBaseURL().data;
        // Takes the text from the first paragraph on and strips the tags, so the page's head does
        // not count.
        String text = html.substring(html.indexOf("<p>")).replaceAll("<[^>]*>", "");
        // The body must hold question marks and no letter from a to z in either case.
        assertTrue("fake text: " + text, text.contains("?????") && !text.matches("(?s).*[a-zA-Z].*"));
        View action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull("the buy snackbar", action);
        // The snackbar's action opens the store page of the full MAP app through ACTION_VIEW.
        action.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("market://details?id=ixmetec." + AppType.MAP.getPackagesSuffix(), play.getDataString());
        // the about dialog keeps its privacy link beside the full-version links
        menu(activity, R.id.app_bar_menuitem_info);
        assertEquals("Privacy policy", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.about_privacy_policy)).getText().toString());

        // a map site has no date of its own: the shown date decides, here one within the demo's years
        activity.setDate(new HistoryDate(1700, 1, 1));
        // The site is selected rather than made current, and showCurrentSelectedEntityInTextviewer
        // opens it.
        HistoryState.setSelectedObject(MapData.getFirstSiteByWikiId("Rome"));
        activity.showCurrentSelectedEntityInTextviewer();
        StandIns.idleFor(1000);
        html = shadowOf(textView).getLastLoadDataWithBaseURL().data;
        // The site's text is loaded unmasked because 1700 lies within the demo's years.
        assertTrue("the site's text: " + html, html.contains("Rome is a city"));
    }
}
