/*
 * Persists contact details and arbitrary keyed string and boolean values in the default shared
 * preferences. It also keeps AppData's submitted-reports list in step with a cached file. Adding
 * or removing a report changes the in-memory list and then saves it on a background task.
 * loadSubmittedReports reads the file back and returns an empty list when nothing was read. One
 * instance is created lazily.
 */
package au.org.talraren.reportit.android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.android.utils.CacheUtils;

import java.util.ArrayList;

public class SettingsManager {

    private static final String REPORTS_FILENAME = "submitted_reports";

    private static final String NAME_KEY = "contact_name";
    private static final String PHONE_KEY = "phone";
    private static final String EMAIL_KEY = "email";

    private static SettingsManager sInstance;

    public static SettingsManager getInstance() {

        if(sInstance == null) {
            sInstance = new SettingsManager();
        }

        return sInstance;

    }

    private SettingsManager() {

    }

    /**
     * Uses the default preferences file, separate from App.getSharedPreferences, so these keys
     * never mix with the stored push registration values.
     */
    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.CONTEXT);
    }


    public void setStringValue(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously, but the new value is readable immediately.
        editor.apply();
    }


    public String getStringValue(String key) {
        // Returns null for a key that was never set.
        return getSharedPreferences().getString(key, null);
    }


    public void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    public boolean getBooleanValue(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }


    public void setName(String name) {
        setStringValue(NAME_KEY, name);
    }

    public String getName() {
        return getStringValue(NAME_KEY);
    }


    public void setPhoneNumber(String phoneNumber) {
        setStringValue(PHONE_KEY, phoneNumber);
    }

    public String getPhoneNumber() {
        return getStringValue(PHONE_KEY);
    }


    public void setEmail(String email) {
        setStringValue(EMAIL_KEY, email);
    }

    public String getEmail() {
        return getStringValue(EMAIL_KEY);
    }


    /**
     * Replace-or-append by uuid. For example, with [A, B] and a report carrying B's uuid, the list
     * becomes [A, B'] and keeps its size of 2. The loop does not stop at a match, so every entry
     * with that uuid is replaced. The list is saved whether or not the report was new.
     */
    public void addSubmittedReport(Report report) {

        boolean shouldAdd = true;

        for(int i = 0; i < AppData.getInstance().submittedReports.size(); i++) {

            //Check if report already exists within list
            if(AppData.getInstance().submittedReports.get(i).uuid.equals(report.uuid)) {
                AppData.getInstance().submittedReports.set(i, report);
                shouldAdd = false;
            }

        }

        if(shouldAdd) {
            AppData.getInstance().submittedReports.add(report);
        }

        saveSubmittedReports();

    }


    public void removeSubmittedReport(Report report) {

        // Removes only the first match. The break is needed because removing from the list during
        // a for-each would throw ConcurrentModificationException on the next step. Nothing is
        // saved when no uuid matches.
        for(Report removal : AppData.getInstance().submittedReports) {

            if(removal.uuid.equals(report.uuid)) {
                AppData.getInstance().submittedReports.remove(removal);
                saveSubmittedReports();
                break;
            }

        }

    }

    public ArrayList<Report> loadSubmittedReports() {

        // The unchecked cast assumes the file holds the list written by saveSubmittedReports. A
        // null result is treated as no saved reports.
        ArrayList<Report> reports = (ArrayList<Report>) CacheUtils.readObjectFromFile(App.CONTEXT, REPORTS_FILENAME);

        App.logInfo("loadSubmittedReports called.. Reports size " + (reports == null ? 0 : reports.size()));

        if(reports != null) {

            for(Report report : reports) {
                App.logInfo(report.toString());
            }

        }

        return reports == null ? new ArrayList<Report>() : reports;

    }

    public void saveSubmittedReports() {

        // Passes AppData's list itself to the background save task, under the same filename that
        // loadSubmittedReports reads.
        new CacheUtils.SaveObjectTask(App.CONTEXT, AppData.getInstance().submittedReports, REPORTS_FILENAME).execute();

    }


}
