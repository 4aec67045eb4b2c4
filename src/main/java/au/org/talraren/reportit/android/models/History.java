/*
 * One status entry in a report's history, parsed from server JSON, with lookups that turn its
 * status into display text and a colour. Report sorts these entries by date and shows the newest
 * one as the current state.
 */
package au.org.talraren.reportit.android.models;

import au.org.talraren.reportit.android.App;
import au.org.talraren.reportit.android.Color;

import java.io.Serializable;
import java.util.Date;

import net.velbeza.android.utilities.json.JsonObject;

public class History implements Serializable {

    public enum HistoryStatus {
        REPORTED,
        REVIEWED,
        AWAITING_RESOLUTION,
        RESOLVED
    }

    public HistoryStatus status;
    public Date date;
    public String notes;

    public History(JsonObject obj) {
        // The server status is 1-based: 1 gives REPORTED and 4 gives RESOLVED. The enum order must
        // therefore stay in step with the server numbering.
        status = HistoryStatus.values()[obj.getInt("status") - 1];
        // The timestamp is in seconds; multiplying by 1000L gives milliseconds as a long. For
        // example, 90 becomes 90000.
        date = new Date((long) obj.getObject("timestamp").getInt("unixTime") * 1000L);
        notes = obj.getString("notes");
        App.logInfo(this.toString());
    }

    /**
     * The default branch returns the same text as REPORTED, matching Report's fallback when there
     * is no history.
     */
    public String getStatusString() {
        switch (status) {
            case REPORTED:
                return "Reported";
            case REVIEWED:
                return "Reviewed";
            case AWAITING_RESOLUTION:
                return "Awaiting Resolution";
            case RESOLVED:
                return "Resolved";
            default:
                return "Reported";
        }
    }

    /**
     * Colours come from the shared Color constants, so the status text and its colour stay paired
     * in Report's history view.
     */
    public int getStatusColor() {
        switch (status) {
            case REPORTED:
                return Color.reportedColor;
            case REVIEWED:
                return Color.reviewedColor;
            case AWAITING_RESOLUTION:
                return Color.awaitingResolutionColor;
            case RESOLVED:
                return Color.resolvedColor;
            default:
                return Color.reportedColor;
        }
    }

    @Override
    public String toString() {
        return "History{" +
                "getHistoryStatus=" + status +
                ", date=" + date +
                '}';
    }
}
