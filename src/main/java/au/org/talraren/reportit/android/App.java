package au.org.talraren.reportit.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.velbeza.android.utilities.Application;

/**
 * Class extending Application, which allows shared functionality (such as static constants) to be
 * easily accessed across the app.
 */
public class App extends Application {

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static PackageInfo _packageInfo = null;

    /**
     * Init object for application.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        LOGGING_ENABLED = true;

        try {

            // If this lookup fails, _packageInfo stays null and VERSION and REVISION are left
            // unset, so getName cannot be used.
            _packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            VERSION = _packageInfo.versionName;
            // The integer versionCode is stored as text, so 143 becomes "143".
            REVISION = Integer.valueOf(_packageInfo.versionCode).toString();

        }
        catch (PackageManager.NameNotFoundException e) {
            //Should never happen, we're asking for info for the package we're running in
        }

    }


    /**
     * Short-hand method for getting the human-usable name of the current application.
     */
    public static String getName() {

        // Works only after onCreate has set _packageInfo. The result is the user-visible label.
        return CONTEXT.getPackageManager().getApplicationLabel(_packageInfo.applicationInfo).toString();

    }


    /**
     * Private shared preferences file named after the application.
     */
    public static SharedPreferences getSharedPreferences() {

        // The file name is the app label, so changing the label switches to a new, empty
        // preferences file.
        return CONTEXT.getSharedPreferences(App.getName(), Context.MODE_PRIVATE);

    }

}
