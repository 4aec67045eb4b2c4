/*
 * Drives whole user journeys through MainActivity under Robolectric. Each test checks both what
 * the screens show and what the report server received or served. Testing.setUp gives each test
 * the shared server, reset to the bundled data, and fresh singletons. Each test then starts the
 * app and fills the wizard through Testing helpers. It reads rows of the home list, AppData, the
 * stored list, and server.getReport by uuid. Network replies and saves finish after the taps that
 * cause them, so results are awaited with Testing.waitFor before they are checked.
 */
package au.org.talraren.reportit.android;

import static au.org.talraren.reportit.android.Testing.click;
import static au.org.talraren.reportit.android.Testing.makeReport;
import static au.org.talraren.reportit.android.Testing.submitReport;
import static au.org.talraren.reportit.android.Testing.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.org.talraren.reportit.android.activities.MainActivity;
import au.org.talraren.reportit.android.fragments.SubmitFragment;
import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.server.ReportServer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.velbeza.android.utilities.json.JsonArray;
import net.velbeza.android.utilities.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reports and hazard data through the app's screens, against the stand-in report server. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * The server returned by Testing.setUp; tests add history to it and read back what a report
     * sent.
     */
    private ReportServer server;
    /**
     * Set by each test from Testing.startApp; the helpers below find their views in it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Testing.setUp();
    }

    private View home() {
        // The activity's content frame, which holds whichever fragment is shown, the home list or
        // the report review.
        return activity.findViewById(android.R.id.content);
    }

    /** The text of a row of the home list: location, status and dates. */
    private View row(int position) {
        RecyclerView list = home().findViewById(android.R.id.list);
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so the
        // looper must run first; the Testing helpers idle after every tap.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The cast is unchecked, so id must name a TextView under root.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theBundledDataIsReplacedByTheDownloadAndCached() throws Exception {
        // The server serves the file at Testing.serverData, which setUp resets to the bundled
        // asset. Adding a third region there makes the download differ from what ships in the app.
        JsonObject data = JsonObject.fromBytes(Files.readAllBytes(Testing.serverData));
        JsonObject region = new JsonObject();
        region.put("id", 3);
        region.put("name", "Lakeside");
        region.put("riskmanKey", "LS-RISK");
        ((JsonArray<Object>) data.getArray("hazardLocations")).add(region);
        // The file is written before the app starts, so the first download already sees three
        // regions.
        Files.write(Testing.serverData, data.toBytes());

        // The regions there are each time the load announces its end: the bundled data, then the download
        List<Integer> regions = new ArrayList<>();
        // The receiver is registered before startApp so the broadcast for the bundled data is not
        // missed.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the region count at the moment of each broadcast, which tells the
                // bundled load apart from the download.
                regions.add(AppData.getInstance().locations.size());
            }
        }, new IntentFilter(AppData.LOAD_ALL_DATA_FINISHED));

        activity = Testing.startApp();
        Testing.waitFor(() -> regions.size() == 2);
        // There are two broadcasts, in this order: the bundled load gives 2 regions, then the
        // download gives 3.
        assertEquals(List.of(2, 3), regions);
        // The added region is appended at index 2, after the two bundled ones.
        assertEquals("Lakeside", AppData.getInstance().locations.get(2).name);

        // The download is also written to the cache file later than the broadcast, so the check
        // polls until the cache holds three regions.
        Testing.waitFor(() -> ((JsonObject) AppData.getInstance().loadCachedDataWithFilename(AppData.ALL_DATA_CACHE_NAME)).getArray("hazardLocations").size() == 3);
    }

    @Test
    public void aSubmittedReportIsListedAndSaved() {
        activity = Testing.startApp();
        makeReport(activity, "Water on the floor", "Northgate", "Northgate Hospital", "Ward 3A");
        // Answers No to the notification question and returns the title of the outcome dialog.
        assertEquals("Report Submitted", submit(activity, false));
        // Closing the dialog returns to the home list, whose first row is read next.
        Testing.clickDialog("OK");

        // The row shows the chosen path most specific first, one per line.
        assertEquals("Ward 3A\nNorthgate Hospital\nNorthgate", text(row(0), R.id.line_one));
        // The second line is the status, which reads Reported until the server adds history.
        assertEquals("Reported", text(row(0), R.id.line_two));
        // savedReports waits until one report is stored and reads it back from storage, not from
        // AppData.
        List<Report> saved = Testing.savedReports(1);
        assertEquals("Water on the floor", saved.get(0).hazardDescription);
        // The server holds the same description under the uuid the app stored, so both sides agree
        // on the uuid.
        assertEquals("Water on the floor", server.getReport(saved.get(0).uuid).get("hazardDescription"));
    }

    @Test
    public void aRefusedReportShowsTheFailureAndIsNotSaved() {
        activity = Testing.startApp();
        makeReport(activity, "Broken window", "Riverbend", "Riverbend Aged Care");
        // The app takes a blank name; the server refuses it
        Report.getInstance().name = "  ";
        assertEquals("Submission Failed", submit(activity, false));
        Testing.clickDialog("OK");

        // A refused report is not added to the list and gets no uuid.
        assertTrue(AppData.getInstance().submittedReports.isEmpty());
        assertEquals(null, Report.getInstance().uuid);
    }

    @Test
    public void aNewStatusShowsOnResumeAndTheReviewListsTheHistory() {
        activity = Testing.startApp();
        submitReport(activity, "Exposed wiring", "Northgate", "Northgate Community Health");
        Report report = AppData.getInstance().submittedReports.get(0);

        // Status 2 is added on the server only; the app learns of it on its next fetch.
        server.addHistory(report.uuid, 2, "Electrician booked");
        // The resume fetches the history, and the list shows it when it arrives
        Testing.controller.pause().resume();
        // There are two entries: the Reported entry from submission and the new one.
        Testing.waitFor(() -> report.history.size() == 2);
        // The report is updated in place when the history arrives; idling lets the list rebind the
        // row.
        Testing.idle();

        assertEquals("Reviewed", text(row(0), R.id.line_two));
        // The status label's background is tinted with the status colour through a SRC_ATOP
        // filter.
        assertEquals(new PorterDuffColorFilter(Color.reviewedColor, PorterDuff.Mode.SRC_ATOP), row(0).findViewById(R.id.line_two).getBackground().getColorFilter());

        // Tapping a row opens the report for review in SubmitFragment, in the same content frame.
        row(0).performClick();
        Testing.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SubmitFragment);
        // texts counts only shown views, so a single History heading means the section is visible.
        assertEquals(1, Testing.texts(home(), "History").size());
        String history = text(home(), R.id.status_value);
        // History is listed oldest first and ends with the notes of the newest entry.
        assertTrue(history, history.startsWith("Status: Reported"));
        assertTrue(history, history.contains("Status: Reviewed"));
        assertTrue(history, history.endsWith("Electrician booked"));
    }

    @Test
    public void twoReportsInOneSessionStayApart() {
        activity = Testing.startApp();
        submitReport(activity, "Water on the floor", "Northgate", "Northgate Hospital", "Ward 3A");
        // submitReport closes the outcome dialog, so the second run starts from the home list with
        // a new wizard.
        submitReport(activity, "Smoke alarm beeping", "Riverbend", "Riverbend Aged Care");

        assertEquals("Ward 3A\nNorthgate Hospital\nNorthgate", text(row(0), R.id.line_one));
        // Rows keep submission order, so the first report stays in row 0.
        assertEquals("Riverbend Aged Care\nRiverbend", text(row(1), R.id.line_one));
        List<Report> saved = Testing.savedReports(2);
        // Each wizard run gets its own uuid, so the second save does not replace the first.
        assertNotEquals(saved.get(0).uuid, saved.get(1).uuid);
        assertEquals("Water on the floor", saved.get(0).hazardDescription);
        assertEquals("Smoke alarm beeping", saved.get(1).hazardDescription);
    }

    @Test
    public void archivingTheOnlyReportBringsBackTheIntro() {
        activity = Testing.startApp();
        submitReport(activity, "Water on the floor", "Northgate", "Northgate Hospital", "Ward 3A");

        // A long press offers archiving, and Archive removes the report from the list.
        row(0).performLongClick();
        Testing.clickDialog("Archive");
        assertTrue(AppData.getInstance().submittedReports.isEmpty());
        // With the list empty, the home screen shows its intro again; texts counts only visible
        // views, so the intro is on screen.
        assertEquals(1, Testing.texts(home(), "Use this app to report anything unsafe or hazardous that you find at your Northgate facility. Read more...").size());
    }

    @Test
    public void aCategoryChosenAfterTheDescriptionIsSent() {
        activity = Testing.startApp();
        makeReport(activity, "Door left unlocked", "Northgate", "Northgate Community Health");
        // Page 1 is the info page, where makeReport already typed the description before the
        // category changes.
        Testing.pager(activity).setCurrentItem(1);
        ((Spinner) Testing.page(activity).findViewById(R.id.spinner_category)).setSelection(2);
        // Idling lets the selection be handled before the pager moves.
        Testing.idle();
        // Page 4 is the summary, which shows the category held by the report.
        Testing.pager(activity).setCurrentItem(4);
        Testing.idle();

        // For a Northgate facility the categories are Slip, Trip or Fall, Equipment and Security,
        // so index 2 is Security.
        assertEquals("Security", text(Testing.page(activity), R.id.category_value));
        submit(activity, false);
        // The server received the later choice, not the first category the info page set.
        assertEquals("Security", server.getReport(AppData.getInstance().submittedReports.get(0).uuid).get("hazardCategory"));
    }

    @Test
    public void onlyYesSendsThePushToken() {
        // With this package installed, the app registers for push messages when it starts.
        Testing.installPlayServices();
        activity = Testing.startApp();
        // Registration finishes after start, so the test waits for an id before submitting with
        // Yes.
        Testing.waitFor(() -> PushNotificationManager.getInstance().getRegistrationId() != null);
        makeReport(activity, "Water on the floor", "Northgate", "Northgate Hospital", "Ward 3A");
        submit(activity, true);

        Map<String, Object> received = server.getReport(AppData.getInstance().submittedReports.get(0).uuid);
        // Yes sends the registration id as submitterNotificationToken.
        assertEquals(PushNotificationManager.getInstance().getRegistrationId(), received.get("submitterNotificationToken"));
        Testing.clickDialog("OK");

        // "No" after a "Yes" that failed
        makeReport(activity, "Broken window", "Riverbend", "Riverbend Aged Care");
        // The next report is refused with Yes chosen, so a token goes with a report that never
        // lands.
        Report.getInstance().name = "  ";
        assertEquals("Submission Failed", submit(activity, true));
        Testing.clickDialog("OK");
        // Restoring a name resubmits the same report from the summary, which is still open after
        // the failure dialog.
        Report.getInstance().name = "Sam Citizen";
        assertEquals("Report Submitted", submit(activity, false));
        // The refused report was never added, so the successful one sits at index 1. No leaves the
        // token out even after the failed Yes.
        assertEquals(null, server.getReport(AppData.getInstance().submittedReports.get(1).uuid).get("submitterNotificationToken"));
    }
}
