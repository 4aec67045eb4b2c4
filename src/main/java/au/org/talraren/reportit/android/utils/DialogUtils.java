/*
 * Builds and shows the app's alert dialogs with fixed titles and texts, each method creating,
 * configuring and showing its dialog in one call. A button given a null listener only closes the
 * dialog. Two of the dialogs cannot be cancelled. The capture dialog puts a two-row list in place
 * of a message, and a tap on a row closes the dialog before the row is passed to the caller.
 */
package au.org.talraren.reportit.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import au.org.talraren.reportit.android.App;
import au.org.talraren.reportit.android.OnPickerDialogItemClicked;
import au.org.talraren.reportit.android.adapters.DialogListAdapter;
import au.org.talraren.reportit.android.models.Media;

/**
 * The app's dialogs. Each listener runs on the dialog's confirming button.
 */
public class DialogUtils {

    /**
     * Only Archive runs the listener; Cancel, Back or a tap outside close the dialog without it.
     */
    public static void showArchiveDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("Archive Report")
                .setMessage("Remove this report from your list?")
                .setPositiveButton("Archive", listener)
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Informational only: OK just closes it.
     */
    public static void showValidationDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Not cancellable, so Back and outside taps are ignored and the dialog ends only through Yes
     * or No, each with its own listener.
     */
    public static void showNotifySubmitterDialog(Context context, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(context)
                .setTitle("Notifications")
                .setMessage("Would you like to be notified when the status of this report changes?")
                .setPositiveButton("Yes", yesListener)
                .setNegativeButton("No", noListener)
                .setCancelable(false)
                .show();
    }

    /**
     * The success flag picks both the title and the message. Not cancellable, so the dialog closes
     * only through OK, which runs okListener.
     */
    public static void showReportSubmittedDialog(Context context, boolean success, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(success ? "Report Submitted" : "Submission Failed")
                .setMessage(success ? "Thank you, your report has been submitted." : "Your report could not be submitted. Please check your connection and try again.")
                .setPositiveButton("OK", okListener)
                .setCancelable(false)
                .show();
    }

    public static void showCloseReportDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("Cancel Report")
                .setMessage("Are you sure you want to cancel this report?")
                .setPositiveButton("Yes", listener)
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Row 0 captures with the camera, row 1 picks from the gallery.
     */
    public static void showCaptureDialog(Context context, final Media.MediaType type, final OnPickerDialogItemClicked listener) {
        // Any type other than PHOTO is treated as video for the title and the first row.
        boolean photo = type == Media.MediaType.PHOTO;
        String[] choices = {photo ? "Take Photo" : "Record Video", "Choose from Gallery"};

        // Created but not shown yet, so the list can be attached with setView and the click
        // callback can refer to this same dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(photo ? "Add Photo" : "Add Video")
                .setNegativeButton("Cancel", null)
                .create();

        ListView list = new ListView(context);
        list.setAdapter(new DialogListAdapter(context, choices, new DialogListAdapter.ListCallbacks() {
            @Override
            public void onListItemClicked(View view, int position) {
                // Dismissed before calling out, so whatever the listener opens does not sit under
                // this dialog; the listener receives the media type with the tapped row index.
                dialog.dismiss();
                listener.onItemClick(type, position);
            }
        }));

        dialog.setView(list);
        dialog.show();
    }

    /**
     * Photo for PHOTO, Video for any other type; the message uses the lowercase form, e.g. "Remove
     * this video from the report?".
     */
    public static void showRemoveMediaDialog(Context context, Media.MediaType type, DialogInterface.OnClickListener listener) {
        String name = type == Media.MediaType.PHOTO ? "Photo" : "Video";

        new AlertDialog.Builder(context)
                .setTitle("Remove " + name)
                .setMessage("Remove this " + name.toLowerCase() + " from the report?")
                .setPositiveButton("Remove", listener)
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The app's display name is placed in the Settings path. OK runs the listener, but the dialog
     * is cancellable, so Back closes it without the listener.
     */
    public static void showCameraPermissionDeniedDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("Camera Access Denied")
                .setMessage("To take photos of a hazard, allow camera access in Settings > Apps > " + App.getName() + " > Permissions.")
                .setPositiveButton("OK", listener)
                .show();
    }

    public static void showStoragePermissionDeniedDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("Gallery Access Denied")
                .setMessage("To add photos from your gallery, allow storage access in Settings > Apps > " + App.getName() + " > Permissions.")
                .setPositiveButton("OK", listener)
                .show();
    }

    /**
     * OK runs the listener; Cancel closes the dialog without it.
     */
    public static void showVideoQualityDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("Record Video")
                .setMessage("Videos are recorded at low quality and can be up to 30 seconds long.")
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .show();
    }
}
