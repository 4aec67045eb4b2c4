/*
 * Runs the whole app under Robolectric with native graphics so views really draw. The app talks to
 * a local report server on a free port, the test waits a bounded time for two load broadcasts,
 * then dumps the visible texts of the window and writes a PNG of it. Results go only to standard
 * out and the target folder; nothing is asserted.
 */
package au.org.talraren.reportit.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.org.talraren.reportit.android.activities.MainActivity;
import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.server.ReportServer;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the host's part only. Starts the stand-in report server, points the API
 * setting at it, lets Robolectric create App and MainActivity from the manifest, waits for the data
 * load, prints the home screen's texts and saves a screenshot to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, which is read back with getPort.
        ReportServer server = ReportServer.start(0, Paths.get("src/main/assets/alldata.json"));
        System.setProperty("reportit.api.url", "http://127.0.0.1:" + server.getPort());

        // The data load announces its end twice: once for the bundled data, once for the download
        final AtomicInteger loads = new AtomicInteger();
        // Registered before the activity is built, so neither broadcast can go out before the
        // counter listens.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loads.incrementAndGet();
            }
        }, new IntentFilter(AppData.LOAD_ALL_DATA_FINISHED));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // Idling the main looper runs posted work so the broadcasts are delivered. The loop stops
        // after two, or after 30 seconds with whatever count was reached, and the test carries on
        // either way.
        while (loads.get() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Data loaded from " + BuildConfig.API_BASE_URL + "/v1/appdata: " + AppData.getInstance().locations.size()
                + " regions, " + AppData.getInstance().categories.size() + " hazard categories");

        // The decor view is the window's root, so both the text dump and the screenshot cover the
        // whole window.
        View root = activity.getWindow().getDecorView();
        System.out.println("Home screen:");
        printTexts(root);

        // Sized from the laid-out root; draw renders the view tree into the bitmap. PNG is
        // lossless, so the quality argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home-screen.png");
        server.stop();
    }

    /**
     * Depth first in layout order: a view that is not VISIBLE is skipped along with all its
     * children, and empty texts are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
