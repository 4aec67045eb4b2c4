/*
 * Checks the app's static helpers in isolation under Robolectric, using the application context.
 * It covers MediaUtils paths, names, sizes and new image files, and CacheUtils saving and reading
 * objects. It also covers TimeUtils relative dates, ImageLoader's guard against views rebound to
 * other media, and BitmapUtils shrinking JPEG data to a size limit. No server or activity is
 * started. Background work, such as the cache save and image loading, is awaited with
 * Testing.waitFor, which runs the main looper while it polls.
 */
package au.org.talraren.reportit.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.widget.ImageView;

import au.org.talraren.reportit.android.models.Media;
import au.org.talraren.reportit.android.utils.BitmapUtils;
import au.org.talraren.reportit.android.utils.CacheUtils;
import au.org.talraren.reportit.android.utils.ImageLoader;
import au.org.talraren.reportit.android.utils.MediaUtils;
import au.org.talraren.reportit.android.utils.TimeUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's media, cache, time and image helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The application context, whose files directory holds both the test files and the cached
     * objects.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mediaPathsNamesAndSizes() throws Exception {
        File photo = new File(context.getFilesDir(), "photo.jpg");
        // Writes 1536 zero bytes; only the size matters for what follows.
        Files.write(photo.toPath(), new byte[1536]);

        assertEquals(photo.getPath(), MediaUtils.getPathFromUri(context, Media.MediaType.PHOTO, "file://" + photo.getPath()));
        assertEquals(photo.getPath(), MediaUtils.getPathFromUri(context, Media.MediaType.PHOTO, photo.getPath()));
        // A content URI with nothing behind it in this environment gives null, and so does a null
        // URI.
        assertNull(MediaUtils.getPathFromUri(context, Media.MediaType.VIDEO, "content://media/external/video/media/7"));
        assertNull(MediaUtils.getPathFromUri(context, Media.MediaType.PHOTO, null));

        assertEquals("photo.jpg", MediaUtils.getFileNameFromPath(photo.getPath()));
        // 1536 / 1024 = 1.5, which is shown in KB to one decimal.
        assertEquals("1.5 KB", MediaUtils.getFileSizeFromPath(photo.getPath()));
        // Files.write truncates, so each write sets the size anew.
        Files.write(photo.toPath(), new byte[500]);
        // Below 1024 bytes, the size is shown in whole bytes.
        assertEquals("500 B", MediaUtils.getFileSizeFromPath(photo.getPath()));
        Files.write(photo.toPath(), new byte[2 * 1024 * 1024 + 200 * 1024]);
        // 2 MB plus 200 KB is 2306048 bytes, and 2306048 / 1048576 ≈ 2.197, shown rounded as 2.2
        // MB.
        assertEquals("2.2 MB", MediaUtils.getFileSizeFromPath(photo.getPath()));
        // A missing file gives null rather than 0 B.
        assertNull(MediaUtils.getFileSizeFromPath(new File(context.getFilesDir(), "gone.jpg").getPath()));

        // The new file is made in the app's external Pictures directory, where WizardTest's camera
        // test finds it.
        File made = MediaUtils.createImageFile(context);
        assertEquals(context.getExternalFilesDir("Pictures"), made.getParentFile());
        assertTrue(made.getName().endsWith(".jpg"));
    }

    @Test
    public void cachedObjectsReadBackAndBadFilesReadAsNull() throws Exception {
        List<String> saved = new ArrayList<>(List.of("a", "b"));
        // The read is polled, since the stored file may appear only after execute returns.
        new CacheUtils.SaveObjectTask(context, saved, "list").execute();
        Testing.waitFor(() -> CacheUtils.readObjectFromFile(context, "list") != null);
        // The object read back equals the saved list, element by element.
        assertEquals(saved, CacheUtils.readObjectFromFile(context, "list"));

        assertNull(CacheUtils.readObjectFromFile(context, "never-saved"));
        // Three bytes that are no valid serialized object; reading them gives null instead of
        // throwing.
        Files.write(new File(context.getFilesDir(), "broken").toPath(), new byte[] {1, 2, 3});
        assertNull(CacheUtils.readObjectFromFile(context, "broken"));
    }

    @Test
    public void relativeDatesTakeThePrefixAndOptionallyTheTime() {
        long twoDaysAgo = System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS;
        // The prefix is prepended as given, so its trailing space separates it from the relative
        // text.
        assertEquals("Reported 2 days ago", TimeUtils.getRelativeDate(context, twoDaysAgo, "Reported ", false));
        String withTime = TimeUtils.getRelativeDate(context, twoDaysAgo, "", true);
        // With the time asked for, ", " and a time follow; only the start is checked because the
        // clock time varies.
        assertTrue(withTime, withTime.startsWith("2 days ago, "));
    }

    @Test
    public void aViewReboundToOtherMediaKeepsWhatItShows() {
        // Points at a file that does not exist, yet the load still ends with a drawable on the
        // matching view.
        Media missing = new Media(Media.MediaType.PHOTO, new File(context.getFilesDir(), "gone.jpg").getPath());
        ImageView rebound = new ImageView(context);
        // The tag names the media a view is bound to, and this view is bound to other media.
        rebound.setTag(new Media(Media.MediaType.PHOTO, "other.jpg"));
        ImageView own = new ImageView(context);
        own.setTag(missing);

        // Both loads start before either is awaited, so their results arrive later.
        new ImageLoader().loadBitmap(context, missing, rebound);
        new ImageLoader().loadBitmap(context, missing, own);
        // Once the matching view has its drawable, the rebound view is checked: a result for media
        // it no longer shows is not set on it.
        Testing.waitFor(() -> own.getDrawable() != null);
        assertNull(rebound.getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jpegDataIsLoweredUntilItFits() {
        int[] noise = new int[300 * 300];
        // Random pixels compress poorly, so the full JPEG is large enough to need lowering; seed 1
        // gives the same pixels on every run.
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        Bitmap bitmap = Bitmap.createBitmap(noise, 300, 300, Bitmap.Config.ARGB_8888);

        // Integer.MAX_VALUE as the limit lets the data at quality 0.9 fit at once, which gives the
        // full size.
        int full = BitmapUtils.jpegImageData(bitmap, Integer.MAX_VALUE, 0.9f).length;
        // Halving the limit forces the data to shrink until it is at most half as large.
        byte[] fitted = BitmapUtils.jpegImageData(bitmap, full / 2, 0.9f);
        assertTrue(fitted.length <= full / 2);
        // FF D8 is the JPEG start-of-image marker, so the result is still JPEG data.
        assertEquals((byte) 0xff, fitted[0]);
        assertEquals((byte) 0xd8, fitted[1]);
    }
}
