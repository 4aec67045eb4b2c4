/*
 * Starts the whole app through the Testing helpers and checks what a user sees: the intro text and
 * report button, the help screen and its Up arrow, push registration with and without Google Play
 * services, and a push message that becomes a notification whose tap opens the matching saved
 * report.
 */
package au.org.talraren.reportit.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import au.org.talraren.reportit.android.activities.MainActivity;
import au.org.talraren.reportit.android.fragments.HelpFragment;
import au.org.talraren.reportit.android.fragments.MainFragment;
import au.org.talraren.reportit.android.fragments.SubmitFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used both as the expected intro text and as the tap target that opens help.
     */
    private static final String INTRO = "Use this app to report anything unsafe or hazardous that you find at your Northgate facility. Read more...";

    @Before
    public void setUp() throws Exception {
        Testing.setUp();
    }

    @Test
    public void startsOnTheIntroWithItsReportButton() {
        MainActivity activity = Testing.startApp();
        View content = activity.findViewById(android.R.id.content);

        // Exactly one view carries the intro, and the report button is both visible and labelled.
        assertEquals(1, Testing.texts(content, INTRO).size());
        assertEquals(View.VISIBLE, content.findViewById(R.id.btn_report).getVisibility());
        assertEquals(1, Testing.texts(content, "Report a Hazard").size());
    }

    @Test
    public void readMoreOpensTheHelpAndUpReturns() {
        MainActivity activity = Testing.startApp();
        // The intro text ends in "Read more...", and tapping it must replace the content with
        // HelpFragment.
        Testing.click(activity.findViewById(android.R.id.content), INTRO);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HelpFragment);
        String help = ((TextView) activity.findViewById(R.id.help_text)).getText().toString();
        assertTrue(help.contains("To make a report"));

        // Up must return to MainFragment; idling lets the fragment transaction finish before the
        // check.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Testing.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MainFragment);
    }

    @Test
    public void withPlayServicesTheAppRegistersForPushMessages() {
        Testing.installPlayServices();
        Testing.startApp();
        // Registration runs in the background, hence the wait; the ID must begin with the app's
        // sender ID followed by a colon.
        Testing.waitFor(() -> PushNotificationManager.getInstance().getRegistrationId() != null);
        assertTrue(PushNotificationManager.getInstance().getRegistrationId().startsWith(App.GCM_SENDER_ID + ":"));

        // A token stored by another version of the app is not used
        App.getSharedPreferences().edit().putString("PushNotificationRegistrationVersion", "2.4.1").commit();
        assertNull(PushNotificationManager.getInstance().getRegistrationId());
    }

    @Test
    public void withoutPlayServicesTheAppSaysSoAndDoesNotRegister() throws Exception {
        Testing.startApp();
        // A missing Google Play services is reported in a dialog. After a short sleep and an idle
        // to let any background work finish, no registration ID may have been saved.
        assertFalse(Testing.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Google Play services").isEmpty());
        Thread.sleep(200);
        Testing.idle();
        assertNull(App.getSharedPreferences().getString("PushNotificationRegistrationID", null));
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheReport() {
        MainActivity activity = Testing.startApp();
        Testing.submitReport(activity, "Water on the floor", "Northgate", "Northgate Hospital", "Ward 3A");
        // The uid of the only saved report ties the push message to that report.
        String uid = Testing.savedReports(1).get(0).uuid;

        // As the push service sends it
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(BuildConfig.APPLICATION_ID)
                .putExtra("message", "Your report has been reviewed")
                .putExtra("report_uid", uid);
        // Broadcast to the whole app, then idled so the receiver's work and the notification are
        // complete before the checks.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        Testing.idle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(PushNotificationManager.NOTIFICATION_ID);
        assertEquals("Your report has been reviewed", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's saved intent is launched as a new MainActivity, which must open that
        // report's SubmitFragment. The location field lists location, facility and region on
        // separate lines, most specific first.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Testing.idle();
        assertTrue(opened.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SubmitFragment);
        assertEquals("Ward 3A\nNorthgate Hospital\nNorthgate", ((TextView) opened.findViewById(R.id.location_value)).getText().toString());

        // The same intent with an unknown uid must fall back to the home screen.
        tap.putExtra("report_uid", "no-such-report");
        MainActivity unknown = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Testing.idle();
        assertTrue(unknown.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MainFragment);
    }
}
