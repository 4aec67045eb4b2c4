package au.org.talraren.reportit.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import au.org.talraren.reportit.android.activities.MainActivity;
import au.org.talraren.reportit.android.adapters.PagerAdapter;
import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.server.ReportServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: one stand-in report server for the run, fresh singletons, waiting and finding views. */
public final class Testing {
    public static ReportServer server;
    /** The file the server serves as appdata: a copy of the bundled asset. */
    public static Path serverData;

    /** Starts the server once, points the app at it and clears the app's singletons. */
    public static ReportServer setUp() throws IOException {
        if (server == null) {
            serverData = Files.createTempFile("appdata", ".json");
            server = ReportServer.start(0, serverData);
            System.setProperty("reportit.api.url", "http://127.0.0.1:" + server.getPort());
        }
        Files.copy(Paths.get("src/main/assets/alldata.json"), serverData, StandardCopyOption.REPLACE_EXISTING);
        for (Class<?> singleton : new Class<?>[] {AppData.class, Report.class, HttpClient.class, SettingsManager.class, PushNotificationManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "sInstance", null);
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, frames included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The controller of the activity startApp created last. */
    public static ActivityController<MainActivity> controller;

    public static MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Lets the device have Google Play services, so the app registers for push messages. */
    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Waits until the submitted reports are saved, then reads them back. */
    public static List<Report> savedReports(int count) {
        waitFor(() -> SettingsManager.getInstance().loadSubmittedReports().size() == count);
        return SettingsManager.getInstance().loadSubmittedReports();
    }

    public static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    /** The view of the wizard's current page. */
    public static View page(MainActivity activity) {
        ViewPager pager = pager(activity);
        return ((PagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Taps Continue (or Submit) at the foot of the wizard. */
    public static void next(MainActivity activity) {
        activity.findViewById(R.id.nav_frame).performClick();
        idle();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        idle();
    }

    /** Opens the wizard and fills every page up to Submit with a hazard at this location path. */
    public static void makeReport(MainActivity activity, String description, String... locations) {
        click(activity.findViewById(android.R.id.content), "Report a Hazard");
        for (String location : locations) {
            click(page(activity), location);
        }
        next(activity);
        type(page(activity), R.id.description_input, description);
        next(activity);
        next(activity);
        type(page(activity), R.id.name_input, "Sam Citizen");
        type(page(activity), R.id.phone_input, "(03) 9876 5432");
        type(page(activity), R.id.email_input, "sam@example.com");
        next(activity);
    }

    /** Makes a report, submits it without asking to be notified and closes the outcome dialog. */
    public static void submitReport(MainActivity activity, String description, String... locations) {
        makeReport(activity, description, locations);
        submit(activity, false);
        clickDialog("OK");
    }

    /** Taps Submit, answers the notification question and waits for the outcome dialog's title. */
    public static String submit(MainActivity activity, boolean notify) {
        next(activity);
        clickDialog(notify ? "Yes" : "No");
        waitFor(() -> !texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return texts(dialog.getWindow().getDecorView(), "Report Submitted").isEmpty() ? "Submission Failed" : "Report Submitted";
    }

    /** The shown views of a tree that are TextViews with this text. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    public static void click(View root, String text) {
        List<TextView> found = texts(root, text);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        View view = found.get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Clicks the button with this text in the dialog on top. */
    public static void clickDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), text);
    }
}
