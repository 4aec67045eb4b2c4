/*
 * Holds the app's shared hazard categories, locations and submitted reports in one lazily created
 * instance, and reports load progress to the rest of the app through broadcast intents.
 * loadAllData first parses cached or bundled JSON so the lists fill at once, then downloads fresh
 * data, caching and reparsing it on success. When cached or bundled data exists, listeners get
 * FINISHED twice per load: once after the local parse and once after the network reply. Submitted
 * reports come from SettingsManager, and each report's update() broadcasts the reports FINISHED
 * action again when its reply succeeds.
 */
package au.org.talraren.reportit.android.models;

import android.content.Intent;

import au.org.talraren.reportit.android.App;
import au.org.talraren.reportit.android.HttpClient;
import au.org.talraren.reportit.android.OnCompletionHandler;
import au.org.talraren.reportit.android.SettingsManager;
import au.org.talraren.reportit.android.utils.CacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.velbeza.android.utilities.http.JsonObjectResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;
import net.velbeza.android.utilities.json.JsonArray;
import net.velbeza.android.utilities.json.JsonObject;

public class AppData {

    /**
     * The same name is used for the written cache file and for the bundled asset that is read when
     * no cache file exists.
     */
    public static final String ALL_DATA_CACHE_NAME = "alldata.json";

    /**
     * These strings are used as bare Intent actions, so receivers register for them by action name
     * alone.
     */
    public static final String LOAD_ALL_DATA_BEGAN = "load_all_data_began";
    public static final String LOAD_ALL_DATA_FINISHED = "load_all_data_finished";

    public static final String LOAD_SUBMITTED_REPORTS_BEGAN = "load_submitted_reports_began";
    public static final String LOAD_SUBMITTED_REPORTS_FINISHED = "load_submitted_reports_finished";

    private static AppData sInstance;

    public ArrayList<HazardCategory> categories = new ArrayList<>();
    public ArrayList<HazardLocation> locations = new ArrayList<>();
    public ArrayList<Report> submittedReports = new ArrayList<>();

    public static AppData getInstance() {
        if (sInstance == null) {
            sInstance = new AppData();
        }
        return sInstance;
    }

    private AppData() { }

    /**
     * Starts both loads in turn; neither waits for the other, and their network replies arrive
     * independently.
     */
    public void refresh() {
        loadAllData();
        loadSubmittedReports();
    }

    public void loadAllData() {
        notifyChange(LOAD_ALL_DATA_BEGAN);

        // Returns the cache file if present, else the bundled asset, else null.
        Object cachedData = loadCachedDataWithFilename(ALL_DATA_CACHE_NAME);
        if (cachedData != null) {
            parseAllData(cachedData, new OnCompletionHandler() {
                @Override
                public void onComplete() {
                    notifyChange(LOAD_ALL_DATA_FINISHED);
                    // The download starts only after the local copy has been parsed and announced,
                    // so the screen can show old data while fresh data is fetched.
                    downloadAllData();
                }
            });
        } else {
            // With neither cache nor asset, the lists stay as they were until the network reply
            // arrives.
            downloadAllData();
        }
    }

    public void downloadAllData() {
        HttpClient.getInstance().getAppDataWithHandler(new JsonObjectResultHandler() {
            @Override
            public void onResult(Request request, Response response, JsonObject result,
                    net.velbeza.android.utilities.http.Error error) {
                if (error == null) {
                    // The cache is written before parsing, so the next launch starts from this
                    // copy.
                    cacheData(result, ALL_DATA_CACHE_NAME);
                    parseAllData(result, new OnCompletionHandler() {
                        @Override
                        public void onComplete() {
                            notifyChange(LOAD_ALL_DATA_FINISHED);
                        }
                    });
                } else {
                    // On failure the lists keep their earlier contents. FINISHED is still sent, so
                    // listeners waiting since BEGAN are released.
                    App.logError("Error: " + error);
                    notifyChange(LOAD_ALL_DATA_FINISHED);
                }
            }
        });
    }

    /**
     * Both lists are emptied and rebuilt from the "hazardCategories" and "hazardLocations" arrays
     * of a JsonObject. The handler runs synchronously before this method returns.
     */
    public void parseAllData(Object data, OnCompletionHandler completionHandler) {
        categories.clear();
        locations.clear();

        JsonObject result = (JsonObject) data;
        JsonArray categoryArray = result.getArray("hazardCategories");
        for (Object o : categoryArray) {
            HazardCategory category = new HazardCategory((JsonObject) o);
            categories.add(category);
        }
        JsonArray locationsArray = result.getArray("hazardLocations");
        for (Object o : locationsArray) {
            HazardLocation location = new HazardLocation((JsonObject) o);
            locations.add(location);
        }
        if (completionHandler != null) {
            completionHandler.onComplete();
        }
    }

    public void loadSubmittedReports() {
        notifyChange(LOAD_SUBMITTED_REPORTS_BEGAN);
        // This replaces the list reference, so code holding the old list does not see the new
        // reports. FINISHED is broadcast now, and again by each update() reply that succeeds.
        submittedReports = SettingsManager.getInstance().loadSubmittedReports();
        for (Report r : submittedReports) {
            r.update();
        }
        notifyChange(LOAD_SUBMITTED_REPORTS_FINISHED);
    }

    public void cacheData(JsonObject data, String name) {
        // save the data to a cache file in the background
        CacheUtils.SaveObjectTask task = new CacheUtils.SaveObjectTask(App.CONTEXT, data, name);
        task.execute();
    }

    /**
     * The intent carries no extras; receivers reread the public lists themselves.
     */
    public void notifyChange(String action) {
        Intent i = new Intent(action);
        App.CONTEXT.sendBroadcast(i);
    }

    public Object loadCachedDataWithFilename(String filename) {
        // try the cached file first
        Object dataObj = CacheUtils.readObjectFromFile(App.CONTEXT, filename);
        if (dataObj != null) {
            return dataObj;
        }

        // else load the bundled asset
        try {
            InputStream stream = App.CONTEXT.getAssets().open(filename);
            return JsonObject.fromInputStream(stream);
        } catch (IOException e) {
            App.logError("Error loading from assets. Path: " + filename + "\nError: " + e);
            return null;
        }
    }

    /**
     * Returns a new list of categories whose riskmanKey equals the given key exactly. Categories
     * with a null key are skipped. For example, key "A" matches only categories keyed "A".
     */
    public ArrayList<HazardCategory> getCategoriesForKey(String riskmanKey) {
        ArrayList<HazardCategory> list = new ArrayList<>();
        for (HazardCategory c : categories) {
            if (c.riskmanKey != null) {
                if (c.riskmanKey.compareTo(riskmanKey) == 0) {
                    list.add(c);
                }

            }
        }
        return list;
    }
}
