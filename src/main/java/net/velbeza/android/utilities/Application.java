package net.velbeza.android.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Application Utility Class.
 */
public class Application extends android.app.Application {
    /**
     * Set in onCreate. Every static helper here and in Async and Device reads it, so none of them
     * may run before that.
     */
    public static Context CONTEXT;
    public static String VERSION;
    public static String REVISION;

    protected static boolean LOGGING_ENABLED;
    private static PackageInfo _packageInfo;
    private static Device _device;

    /**
     * Initializes basic application data.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Setup the context
        CONTEXT = Application.this.getApplicationContext();

        // Setup application information
        try {
            _packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION = _packageInfo.versionName;
            REVISION = ((Integer) _packageInfo.versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Setup device information
        _device = new Device();
    }

    /**
     * Returns the current package information.
     */
    public static PackageInfo getPackageInfo() {
        return _packageInfo;
    }

    /**
     * Returns the name of the app.
     *
     * @return App name
     */
    public static String getName() {
        // Depends on _packageInfo, so it needs a successful lookup in onCreate.
        return CONTEXT.getPackageManager().getApplicationLabel(_packageInfo.applicationInfo).toString();
    }

    // LOGGING

    /**
     * Easy logging.
     */
    public static void log(Object obj) {
        if (!LOGGING_ENABLED)
            return;

        Log.e(getName().toUpperCase(), obj == null ? "(null)" : obj.toString());
    }

    /**
     * Easy formatted logging.
     */
    public static void logf(String format, Object... args) {
        // The string is formatted before log() checks LOGGING_ENABLED, so the cost is paid even
        // when logging is off.
        log(String.format(format, args));
    }

    /**
     * Easy debug logging.
     */
    public static void logDebug(Object obj) {
        if (!LOGGING_ENABLED)
            return;

        Log.d(getName().toUpperCase(), obj == null ? "(null)" : obj.toString());
    }

    /**
     * Easy verbose logging.
     */
    public static void logVerbose(Object obj) {
        if (!LOGGING_ENABLED)
            return;

        Log.v(getName().toUpperCase(), obj == null ? "(null)" : obj.toString());
    }

    /**
     * Easy info logging.
     */
    public static void logInfo(Object obj) {
        if (!LOGGING_ENABLED)
            return;

        Log.i(getName().toUpperCase(), obj == null ? "(null)" : obj.toString());
    }

    /**
     * Easy warning logging.
     */
    public static void logWarning(Object obj) {
        if (!LOGGING_ENABLED)
            return;

        Log.w(getName().toUpperCase(), obj == null ? "(null)" : obj.toString());
    }

    /**
     * Easy error logging.
     */
    public static void logError(Object obj) {
        if (!LOGGING_ENABLED)
            return;

        Log.e(getName().toUpperCase(), obj == null ? "(null)" : obj.toString());
    }


    // WEBSERVICES

    /**
     * Returns the application's custom user agent. The string is compiled from app, device and other environmental
     * variables.
     *
     * @return The user agent string
     */
    public static String getUserAgent() {
        // app version and revision
        String version = VERSION;
        String revision = REVISION;

        // platform information
        String hw = (android.os.Build.MANUFACTURER != null
                ? StringUtils.toTitleCase(android.os.Build.MANUFACTURER)
                : "") + " "
                + android.os.Build.MODEL
                + ((android.os.Build.BRAND != null && !android.os.Build.BRAND.equalsIgnoreCase(android.os.Build.MANUFACTURER))
                ? " (" + StringUtils.toTitleCase(android.os.Build.BRAND) + ")"
                : "");
        String os_v = Build.VERSION.RELEASE;

        // size and scale
        float scale = Device.SCREEN_DENSITY;
        int width = Math.round(Device.SCREEN_WIDTH / scale);
        int height = Math.round(Device.SCREEN_HEIGHT / scale);

        return String.format("Report It/%s.%s (%s; Android %s; Scale %.2f; Size %dx%d)", version, revision, hw, os_v, scale, width, height);
    }


    // FILES

    /**
     * Returns the directory where to store any file you wish to keep between app sessions.
     */
    public static File getFilesDirectory() {
        // External storage is used only while it is mounted. Otherwise the internal directory is
        // used, so files written in one state are not found in the other.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return CONTEXT.getExternalFilesDir(null);
        return CONTEXT.getFilesDir();
    }

    /**
     * Returns the directory where to store temporary files, cache and the likes.
     */
    public static File getCacheDirectory() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return CONTEXT.getExternalCacheDir();
        return CONTEXT.getCacheDir();
    }

    /**
     * Takes ownership of the stream and closes it on every path. The buffer is sized from
     * available() and filled by one read() call. A null stream or a failed read gives null.
     */
    private static byte[] readBytes(InputStream stream) {
        if (stream == null)
            return null;

        byte[] bytes = null;

        try {
            bytes = new byte[stream.available()];
            stream.read(bytes);
            stream.close();
        } catch (Exception e) {
            bytes = null;
            try {
                stream.close();
            } catch (Exception e2) {
            }
        }

        return bytes;
    }

    /**
     * Closes the stream on every path. A stream that cannot be decoded gives a null bitmap.
     */
    private static Bitmap getBitmap(InputStream stream) {
        if (stream == null)
            return null;

        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Exception e) {
            try {
                stream.close();
            } catch (Exception e2) {
            }
        }

        return bitmap;
    }

    /**
     * Reads data from a file and returns the bytes.
     *
     * @param path     Path
     * @param fileName File name
     * @return Bytes
     */
    public static byte[] readFile(File path, String fileName) {
        // A missing or unreadable file is logged and gives null rather than throwing.
        try {
            return readBytes(new FileInputStream(new File(path, fileName)));
        } catch (Exception e) {
            logf("App.readFile() exception for file named %s: %s", path + "/" + fileName, e.toString());
        }

        return null;
    }

    /**
     * Writes bytes to a file if possible. If not it will be silently discarded.
     *
     * @param path     Path
     * @param fileName File name
     * @param bytes    Bytes
     */
    public static void writeFile(File path, String fileName, byte[] bytes) {
        // Any existing file with this name is replaced. Failures are only logged.
        try (FileOutputStream stream = new FileOutputStream(new File(path, fileName))) {
            stream.write(bytes);
            stream.flush();
        } catch (Exception e) {
            logf("App.writeFile() exception for file named %s: %s", path + "/" + fileName, e.toString());
        }
    }

    /**
     * Reads data from an image file and returns the bitmap.
     *
     * @param path     Path
     * @param fileName File name
     * @return Bitmap
     */
    public static Bitmap getBitmap(File path, String fileName) {
        try {
            return getBitmap(new FileInputStream(new File(path, fileName)));
        } catch (Exception e) {
            logf("App.getBitmap() exception for file named %s: %s", path + "/" + fileName, e.toString());
        }

        return null;
    }

    // ASSETS

    /**
     * Checks whether the application contains an asset with the supplied name.
     *
     * @param asset Asset name
     * @return TRUE if this is the case
     */
    public static boolean containsAsset(String asset) {
        // Only whether open() succeeds is checked.
        try {
            CONTEXT.getResources().getAssets().open(asset).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads data from an asset and returns the bytes.
     *
     * @param asset Asset name
     * @return Bytes
     */
    public static byte[] readAssetBytes(String asset) {
        try {
            return readBytes(CONTEXT.getAssets().open(asset));
        } catch (Exception e) {
            logf("App.readAssetBytes() exception for asset named %s: %s", asset, e.toString());
        }

        return null;
    }

    /**
     * Reads data from an asset and returns the image bitmap.
     *
     * @param asset Asset name
     * @return Bitmap
     */
    public static Bitmap getAssetBitmap(String asset) {
        try {
            return getBitmap(CONTEXT.getAssets().open(asset));
        } catch (Exception e) {
            logf("App.getAssetBitmap() exception for asset named %s: %s", asset, e.toString());
        }

        return null;
    }


    // RESOURCES

    /**
     * Returns the drawable resource ID for a resource with the supplied name.
     *
     * @param resourceName Resource name
     * @return Resource ID
     */
    public static int getDrawableResourceID(String resourceName) {
        return getDrawableResourceID(resourceName, CONTEXT.getPackageName());
    }

    /**
     * Returns the drawable resource ID for a resource with the supplied name and package.
     *
     * @param resourceName Resource name
     * @param packageName  Package name
     * @return Resource ID
     */
    public static int getDrawableResourceID(String resourceName, String packageName) {
        // getIdentifier returns 0 when no drawable of that name exists.
        return CONTEXT.getResources().getIdentifier(resourceName, "drawable", packageName);
    }


    // SOUND FEEDBACK

    /**
     * Plays a default click sound.
     */
    public static void playClickSound() {
        ((AudioManager) CONTEXT.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
