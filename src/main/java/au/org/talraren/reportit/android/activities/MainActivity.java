/*
 * Hosts the app's fragments in the window content container, starting with MainFragment and
 * swapping in a SubmitFragment when the activity is started, or started again, with a "report_uid"
 * extra that matches a submitted report. onCreate starts crash reporting when enabled, records the
 * extra, registers a receiver that refreshes MainFragment when data loads finish, starts an
 * AppData refresh and registers for push. onNewIntent only records the extra; onResume acts on it
 * once and then clears the flag. Back presses go first to an optional, weakly held listener, and
 * Play Services is checked on create and on every resume.
 */
package au.org.talraren.reportit.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import au.org.talraren.reportit.android.App;
import au.org.talraren.reportit.android.BuildConfig;
import au.org.talraren.reportit.android.OnBackPressedListener;
import au.org.talraren.reportit.android.PushNotificationManager;
import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.fragments.MainFragment;
import au.org.talraren.reportit.android.fragments.SubmitFragment;
import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.android.models.Report;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code handed to the Play Services error dialog, which the activity receives back with
     * that dialog's result.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set whenever an intent arrives with extras and reset at the end of every onResume, so a
     * report is opened at most once per delivered intent.
     */
    private boolean _showReport;
    private String _uuid;

    private BroadcastReceiver _receiver;

    /**
     * Held weakly so a registered fragment can be garbage collected without calling
     * clearBackPressedListener first; a reference that has been cleared counts as no listener.
     */
    private WeakReference<OnBackPressedListener> _listenerWeakReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (BuildConfig.APP_CENTER_ENABLED) {
            AppCenter.start(getApplication(), "YOUR_APP_CENTER_SECRET", Crashes.class);
        }
        else if (BuildConfig.APP_CENTER_ENABLED) {
            AppCenter.start(getApplication(), "YOUR_APP_CENTER_SECRET", Analytics.class, Crashes.class);
        }

        // Any extras set the flag, even when there is no report_uid key; onResume also requires a
        // non-empty _uuid before it acts.
        if (getIntent().getExtras() != null) {
            _uuid = getIntent().getExtras().getString("report_uid");
            _showReport = true;
        }

        setContentView(R.layout.activity_main);
        swapFragments(MainFragment.newInstance(), false);

        // Looks in the same container that swapFragments replaces into, so only MainFragment is
        // refreshed and any other fragment on screen is left alone.
        _receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only trigger update if main fragment is in view
                if (getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MainFragment) {
                    ((MainFragment)getSupportFragmentManager().findFragmentById(android.R.id.content)).updateViews();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("load_all_data_finished");
        filter.addAction(AppData.LOAD_SUBMITTED_REPORTS_FINISHED);
        registerReceiver(_receiver, filter);

        AppData.getInstance().refresh();

        // When services are unavailable, checkPlayServices has already shown a dialog or finished
        // the activity; here only push registration is skipped.
        if (checkPlayServices()) {
            PushNotificationManager.getInstance().registerForPushNotifications();
        }
        else {
            App.logInfo("No valid Google Play Services APK found.");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // onResume runs after this, so the recorded uid is acted on there; the activity's stored
        // intent is not replaced.
        if (intent.getExtras() != null) {
            _uuid = intent.getExtras().getString("report_uid");
            _showReport = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The result is ignored here; the call is made for its dialog-or-finish side effect.
        checkPlayServices();

        // Check if we were opened with a report uid, then update all submitted reports
        if (_showReport && _uuid != null && _uuid.length() != 0) {
            // Only show the report if no other fragment than the main one is displayed
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Null covers a resume before the initial fragment transaction has been committed,
            // since commit is asynchronous.
            if (fragment == null || fragment instanceof MainFragment) {
                // Try to get an existing Report with matching uid
                Report report = null;
                // Only reports already in submittedReports can be opened; if no uid matches,
                // nothing is shown, and because the flag is cleared below, the uid is not tried
                // again on a later resume.
                for (Report r : AppData.getInstance().submittedReports) {
                    if (r.uuid.equals(_uuid)) {
                        report = r;
                        break;
                    }
                }

                if (report != null) {
                    App.logInfo("Swapping to report fragment");
                    // Added to the back stack so that Back returns to MainFragment.
                    swapFragments(SubmitFragment.newInstance("Review", report), true);
                }
            }
        }
        else {
            App.logInfo(String.format("Show report: %s, uuid: %s", _showReport, _uuid));
        }

        // Runs on every resume, whether or not a report was opened.
        for (Report report : AppData.getInstance().submittedReports) {
            report.update();
        }

        _showReport = false;
    }

    @Override
    protected void onDestroy() {
        // Guards against onCreate having stopped before the receiver was assigned.
        if (_receiver != null) {
            unregisterReceiver(_receiver);
        }

        super.onDestroy();
    }

//===============================================================================================//
// PUBLIC METHODS
//===============================================================================================//

    public void setOnBackPressListener(OnBackPressedListener listener) {
        // Replaces any earlier listener; only one listener is consulted at a time.
        _listenerWeakReference = new WeakReference<>(listener);
    }

    public void clearBackPressedListener() {
        if (_listenerWeakReference != null) {
            _listenerWeakReference.clear();
        }

        _listenerWeakReference = null;
    }

    public void swapFragments(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // replace removes whatever fragment is in the content container before adding the new one;
        // without the back stack entry, the old fragment cannot be returned to.
        transaction.replace(android.R.id.content, fragment);

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

//===============================================================================================//
// OVERRIDE METHODS
//===============================================================================================//

    @Override
    public void onBackPressed() {
        // Default back handling runs when there is no listener, when it has been collected, or
        // when its backPressHandled returns false.
        if (_listenerWeakReference == null || _listenerWeakReference.get() == null || !_listenerWeakReference.get().backPressHandled()) {
            super.onBackPressed();
        }
    }

//===============================================================================================//
// UTILITY METHODS
//===============================================================================================//

    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A user-recoverable error shows the platform dialog and
        // keeps the activity open; any other error finishes the activity. Both of these cases
        // return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else {
                App.logDebug("This device is not supported.");
                finish();
            }

            return false;
        }

        return true;
    }
}
