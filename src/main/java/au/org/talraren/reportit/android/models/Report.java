/*
 * A hazard report, used both as the shared draft being composed and as each submitted report kept
 * by SettingsManager. submit sends the draft, copies the server's id, history and media URLs into
 * it, saves it and detaches it from the singleton. update refetches the history, saves the report
 * again and broadcasts through AppData. The status, dates and colour are all derived from the
 * history sorted by date, so the newest entry decides the current state. The locations list is
 * read by position: region, then facility, then location.
 */
package au.org.talraren.reportit.android.models;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.org.talraren.reportit.android.Color;
import au.org.talraren.reportit.android.HttpClient;
import au.org.talraren.reportit.android.SettingsManager;
import au.org.talraren.reportit.android.models.History.HistoryStatus;
import au.org.talraren.reportit.android.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import net.velbeza.android.utilities.http.JsonArrayResultHandler;
import net.velbeza.android.utilities.http.JsonObjectResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;
import net.velbeza.android.utilities.json.JsonArray;
import net.velbeza.android.utilities.json.JsonObject;

/**
 * The singleton is the shared report being composed. reset() clears it for reuse but leaves
 * riskmanKey, notifySubmitter, status and both date fields unchanged.
 */
public class Report implements Serializable {

    // Singleton

    private static Report sInstance;

    /**
     * Lazily creates the draft. After a successful submit, this returns a fresh draft.
     */
    public static Report getInstance() {
        if (sInstance == null) {
            sInstance = new Report();
        }
        return sInstance;
    }

    public String uuid;
    public HazardCategory category;
    public HazardType type;
    public String hazardDescription;
    /**
     * A raw list whose entries are shown through toString. Index 0 is the region, 1 the facility
     * and 2 the location.
     */
    public ArrayList locations = new ArrayList<String>();
    public String locationDescription;
    public String name;
    public String phoneNumber;
    public String email;
    public ArrayList<Media> media = new ArrayList<Media>();
    /**
     * The date getters do not read these two fields; they derive their values from history
     * instead.
     */
    public Date dateSubmitted;
    public Date dateUpdated;
    public ArrayList<History> history = new ArrayList<History>();
    /**
     * getHistoryStatus ignores this field and reads the newest history entry.
     */
    public HistoryStatus status;
    /**
     * True from the start of update() until its reply arrives, whether that reply succeeds or
     * fails.
     */
    public boolean isUpdating;
    public boolean notifySubmitter = false;
    public String riskmanKey;

    /**
     * A Serializable class is needed here because the comparator is a field of a Serializable
     * report and is written along with it.
     */
    SerializableComparator _historyComparator = new SerializableComparator();

    // Methods

    public void submit(final JsonObjectResultHandler handler) {
        // The caller's handler runs on success and on failure, after any state changes below, so
        // it sees the new uuid and history.
        HttpClient.getInstance().submitReport(this, new JsonObjectResultHandler() {
            @Override
            public void onResult(Request request, Response response, JsonObject result,
                    net.velbeza.android.utilities.http.Error e) {
                if (e == null) {
                    uuid = result.getString("uid");
                    history.clear();
                    Iterator historyIterator = ((JsonArray)result.get("history")).iterator();
                    while (historyIterator.hasNext()) {
                        JsonObject thisObj = (JsonObject) historyIterator.next();
                        history.add(new History(thisObj));
                    }
                    JsonArray media = (JsonArray)result.get("media");
                    // Server media entries are matched to local ones by index. The i-th server
                    // entry's urlPath replaces the uri of the i-th local Media; entries with no
                    // urlPath keep their local uri.
                    for (int i=0;i<media.size();i++) {
                        JsonObject thisObj = media.getObject(i);
                        if (thisObj.getString("urlPath") != null) {
                            String mediaUrl = thisObj.getString("urlPath");
                            Report.this.media.get(i).uri = mediaUrl;
                        }
                    }
                    // The report is saved only after its id, history and media have been filled
                    // in.
                    SettingsManager.getInstance().addSubmittedReport(Report.this);
                    // The saved report stays its own object: the next getInstance() starts a new
                    // draft rather than reset() emptying this one.
                    if (sInstance == Report.this) {
                        sInstance = null;
                    }
                }
                handler.onResult(request, response, result, e);
            }
        });
    }

    /**
     * Replaces the history with the server's list, oldest first. A failed reply clears only
     * isUpdating and broadcasts nothing.
     */
    public void update() {
        isUpdating = true;
        HttpClient.getInstance().getUpdatedReport(this, new JsonArrayResultHandler() {
            @Override
            public void onResult(Request request, Response response, JsonArray result,
                    net.velbeza.android.utilities.http.Error e) {
                isUpdating = false;
                if (e == null) {
                    history.clear();
                    for (int i = 0;i<result.size();i++) {
                        JsonObject thisObj = (JsonObject)result.get(i);
                        history.add(new History(thisObj));
                    }
                    Collections.sort(history, _historyComparator);
                    // Passes the refreshed report to SettingsManager so that the stored copy
                    // carries the new history.
                    SettingsManager.getInstance().addSubmittedReport(Report.this);
                    AppData.getInstance().notifyChange(AppData.LOAD_SUBMITTED_REPORTS_FINISHED);
                }
            }
        });
    }

    /**
     * Thumbnails are deleted before the report is removed from the stored list.
     */
    public void archive() {
        clearCache();
        SettingsManager.getInstance().removeSubmittedReport(this);
    }

    /**
     * The lists are cleared in place, so code holding them sees them empty. The Media thumbnail
     * files are not deleted here; clearCache does that.
     */
    public void reset() {
        uuid = null;
        category = null;
        type = null;
        hazardDescription = null;
        locations.clear();
        locationDescription = null;
        name = null;
        phoneNumber = null;
        email = null;
        media.clear();
        history.clear();
    }

    public void clearCache() {
        for (Media m : media) {
            m.clearCache();
        }
    }

    /**
     * Sorts history in place, oldest first, and returns the last entry, which is the newest.
     * Returns null when there is no history.
     */
    public History latestHistory() {
        if (history.size() > 0) {
            Collections.sort(history, _historyComparator);
            if (history.size() != 0) {
                return history.get(history.size() - 1);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * After the in-place sort, the first entry is the oldest, so its date counts as the submission
     * date.
     */
    public Date getDateSubmitted() {
        if (history.size() > 0) {
            Collections.sort(history, _historyComparator);
            return history.get(0).date;
        } else {
            return null;
        }
    }

    public Date getDateUpdated() {
        History latestHistory = latestHistory();
        if (latestHistory == null) {
            return null;
        }
        return latestHistory.date;
    }

    /**
     * With no history, the report counts as REPORTED. This matches the "Reported" text and
     * reportedColor fallbacks below.
     */
    public HistoryStatus getHistoryStatus() {
        History latestHistory = latestHistory();
        if (latestHistory != null) {
            return latestHistory.status;
        } else {
            return HistoryStatus.REPORTED;
        }
    }

    public String getStatusString() {
        History latestHistory = latestHistory();
        if (latestHistory != null) {
            return latestHistory.getStatusString();
        } else {
            return "Reported";
        }
    }

    public int getStatusColor() {
        History latestHistory = latestHistory();
        if (latestHistory != null) {
            return latestHistory.getStatusColor();
        } else {
            return Color.reportedColor;
        }
    }

    public void setRiskmanKey(@NonNull String key) {
        this.riskmanKey = key;
    }

    @Nullable
    public String getRiskmanKey() {
        return riskmanKey;
    }

    @Nullable
    public String getRegion() {

        if (locations.size() > 0) {
            return locations.get(0).toString();
        }
        return null;
    }

    @Nullable
    public String getFacility() {
        if (locations.size() > 1) {
            return locations.get(1).toString();
        }

        return  null;
    }

    @Nullable
    public String getLocation() {
        if (locations.size() > 2) {
            return locations.get(2).toString();
        }

        return null;
    }

    @Nullable
    public String getSpecificLocation() {
        return locationDescription;
    }

    /**
     * Lists the locations from last to first, one per line, and adds the description to the final
     * line. For example, ["North","Main","Ward 3"] with the description "Bed 4" gives "Ward
     * 3\nMain\nNorth - Bed 4". With no locations, the result starts with "No Location Provided".
     */
    public String getLocationString() {
        StringBuilder returnString = new StringBuilder();
        for (int i=locations.size()-1;i>=0;i--) {
            returnString.append(locations.get(i));
            if (i != 0) {
                returnString.append("\n");
            }
        }
        if (locations.size() == 0) {
            returnString.append("No Location Provided");
        }
        if (locationDescription != null) {
            if (locationDescription.length() != 0) {
                returnString.append(" - ");
                returnString.append(locationDescription);
            }
        }

        return returnString.toString();
    }

    /**
     * Looks up the categories in AppData whose key equals this report's key. Returns true as soon
     * as one of them has at least one hazard type.
     */
    public boolean hasHazardTypes() {
        ArrayList<HazardCategory> matchingCategories = AppData.getInstance().getCategoriesForKey(getRiskmanKey());

        // check if any category has child HazardTypes
        for (HazardCategory categoryToTest : matchingCategories) {
            if (categoryToTest.types.size() > 0) {
                return true;
            }
        }

        // no hazards have child types
        return false;
    }

    /**
     * Builds one block per history entry, oldest first. Each block has the status in bold and
     * coloured, then a tab-indented relative date, then the notes when they are non-empty.
     */
    public SpannableStringBuilder getHistoryString(Context context) {
        SpannableStringBuilder returnString = new SpannableStringBuilder();
        Collections.sort(history, _historyComparator);
        for (History h : history) {
            returnString.append("Status: ");
            SpannableString statusText = new SpannableString(h.getStatusString());
            statusText.setSpan(new ForegroundColorSpan(h.getStatusColor()), 0, statusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setSpan(new StyleSpan(Typeface.BOLD), 0, statusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            returnString.append(statusText).append("\n\t\t")
            .append(TimeUtils.getRelativeDate(context, h.date.getTime(), "", true));
            if (h.notes != null) {
                if (h.notes.length() != 0) {
                    returnString.append("\n\t\t").append(h.notes);
                }
            }
            // The entry is compared by identity with the last element, so a blank line separates
            // blocks but none follows the final one.
            if (h != history.get(history.size()-1)) {
                returnString.append("\n\n");
            }
        }
        return returnString;
    }

    // Utility

    @Override
    public String toString() {
        return "Report{" +
                "uuid='" + uuid + '\'' +
                ", category='" + category + '\'' +
                ", type='" + type + '\'' +
                ", hazardDescription='" + hazardDescription + '\'' +
                ", locations=" + locations +
                ", name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", email='" + email + '\'' +
                ", dateSubmitted=" + dateSubmitted +
                ", dateUpdated=" + dateUpdated +
                ", history=" + history +
                ", getHistoryStatus=" + status +
                ", isUpdating=" + isUpdating +
                '}';
    }

    /**
     * Orders entries by ascending date, which puts the oldest first and the newest last.
     */
    class SerializableComparator implements Serializable, Comparator<History> {
        @Override
        public int compare(History history, History t1) {
            return history.date.compareTo(t1.date);
        }
    }
}
