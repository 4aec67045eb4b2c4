/*
 * Checks the model rules the screens rely on. A History entry decodes its status and time from
 * JSON, and a Report takes its status, submission date and location text from its history and
 * location path. SettingsManager keeps AppData's list of submitted reports, replacing entries by
 * uuid and storing them. Each test starts with Testing.setUp, which clears the app's singletons so
 * reports from earlier tests are gone.
 */
package au.org.talraren.reportit.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.android.models.History;
import au.org.talraren.reportit.android.models.Report;

import java.util.List;

import net.velbeza.android.utilities.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of reports, their history and the saved list. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Before
    public void setUp() throws Exception {
        Testing.setUp();
    }

    /**
     * Builds an entry from the JSON shape the server sends: a numeric status, a timestamp object
     * holding unixTime in seconds, and notes.
     */
    private static History history(int status, long unixTime) {
        return new History(JsonObject.fromString("{\"status\":" + status + ",\"timestamp\":{\"unixTime\":" + unixTime + "},\"notes\":\"n\"}"));
    }

    @Test
    public void historyStatusesAndTheLatestEntry() {
        History resolved = history(4, 1700000000);
        assertEquals(History.HistoryStatus.RESOLVED, resolved.status);
        // The timestamp is in seconds and the date is in milliseconds, so 1700000000 s becomes
        // 1700000000000 ms.
        assertEquals(1700000000000L, resolved.date.getTime());
        assertEquals("Resolved", resolved.getStatusString());
        assertEquals(Color.resolvedColor, resolved.getStatusColor());
        // A status past the known ones fails while indexing, with ArrayIndexOutOfBoundsException,
        // rather than decoding to some default.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> history(5, 0));

        Report report = new Report();
        // With no history entries at all, the report still reads as Reported.
        assertEquals("Reported", report.getStatusString());
        report.history.add(history(3, 1700000300));
        report.history.add(history(1, 1700000000));
        // The entries go in newest first. The status follows the later stamp (status 3 at
        // 1700000300), while the submission date is the earlier one, 1700000000 s.
        assertEquals("Awaiting Resolution", report.getStatusString());
        assertEquals(1700000000000L, report.getDateSubmitted().getTime());
    }

    @Test
    public void locationsReadMostSpecificFirst() {
        Report report = new Report();
        report.locationDescription = "Bed 3";
        // With no location path, the placeholder text still gets the free-text description after "
        // - ".
        assertEquals("No Location Provided - Bed 3", report.getLocationString());
        report.locations.addAll(List.of("Northgate", "Northgate Hospital", "Ward 3A"));
        // The path is stored region first and shown most specific first, one per line, with the
        // description joined to the last line. The region is the first entry and the location is
        // the last.
        assertEquals("Ward 3A\nNorthgate Hospital\nNorthgate - Bed 3", report.getLocationString());
        assertEquals("Northgate", report.getRegion());
        assertEquals("Ward 3A", report.getLocation());
    }

    @Test
    public void aSavedReportWithTheSameUuidIsReplacedInPlace() {
        Report first = new Report();
        first.uuid = "a";
        Report second = new Report();
        second.uuid = "b";
        Report firstAgain = new Report();
        firstAgain.uuid = "a";

        SettingsManager.getInstance().addSubmittedReport(first);
        SettingsManager.getInstance().addSubmittedReport(second);
        SettingsManager.getInstance().addSubmittedReport(firstAgain);
        // The third add carries uuid a again, so it replaces the first report at index 0 instead
        // of growing the list to three.
        assertEquals(2, AppData.getInstance().submittedReports.size());
        assertSame(firstAgain, AppData.getInstance().submittedReports.get(0));

        // Removal does not need the same object: the stored one is firstAgain, yet passing first
        // drops it.
        SettingsManager.getInstance().removeSubmittedReport(first);
        assertEquals(List.of(second), AppData.getInstance().submittedReports);
        // The stored copy is polled for rather than read once, so a save that completes after the
        // call still passes.
        Testing.waitFor(() -> SettingsManager.getInstance().loadSubmittedReports().size() == 1
                && "b".equals(SettingsManager.getInstance().loadSubmittedReports().get(0).uuid));
    }
}
