package au.org.talraren.reportit.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import au.org.talraren.reportit.android.activities.MainActivity;
import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.android.models.Report;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import net.velbeza.android.utilities.Async;

/**
 * Object for managing GCM push notification functionality.
 */
public class PushNotificationManager {

    /**
     * Every push reuses this ID, so a new notification replaces the previous one instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    private static PushNotificationManager sInstance;

    /**
     * Created on first call. Every later call returns the same manager.
     */
    public static PushNotificationManager getInstance() {

        if(sInstance == null) {
            sInstance = new PushNotificationManager();
        }

        return sInstance;

    }

    /**
     * Register device for push notifications.
     */
    public void registerForPushNotifications() {

        // This is null when nothing is stored or the stored version differs from App.VERSION. The
        // new ID is saved together with App.VERSION, so an app update forces re-registration.
        final String registrationID = getRegistrationId();

        //If an app update has occurred (including on first use), get a fresh registration ID
        if (registrationID == null || registrationID.isEmpty()) {

            //Attempt to register with Google Cloud Messaging
            Async.doOnBackgroundThread(new Async.Task() {

                @Override
                public void execute(Context ctx) {

                    try {

                        //Register device
                        String registrationId = GoogleCloudMessaging.getInstance(ctx).register(App.GCM_SENDER_ID);
                        App.logDebug("Device registered, registration ID=" + registrationId);

                        //Save the registration ID and app version to app settings
                        App.getSharedPreferences().edit()
                                .putString("PushNotificationRegistrationID", registrationId)
                                .putString("PushNotificationRegistrationVersion", App.VERSION)
                                .apply();

                    } catch (IOException ex) {

                        // Nothing is stored on failure, so the next call tries to register again.
                        App.logError("Error registering for GCM:" + ex.getMessage());

                    }

                }

            });

        }

    }


    /**
     * Get push notification registration ID.
     */
    public String getRegistrationId() {

        // Returns the stored ID only if the version stored with it equals App.VERSION. Otherwise
        // it returns null.
        String registrationID = null;

        SharedPreferences prefs = App.getSharedPreferences();

        //Check if there is any registration ID stored
        String oldRegistrationID = prefs.getString("PushNotificationRegistrationID", null);
        if (oldRegistrationID != null) {

            //If there is current registration ID stored, then check
            //  if app has changed version - most likely due to an update

            String oldVersion = prefs.getString("PushNotificationRegistrationVersion", null);
            // A missing stored version counts as a version change.
            if (oldVersion != null && oldVersion.equals(App.VERSION)) {
                registrationID = oldRegistrationID;
            } else {
                App.log("App version changed - need new push registration ID.");
            }

        }

        return registrationID;

    }


    /**
     * Shows the push message, then refreshes every submitted report, not only one named in the
     * bundle.
     */
    public void handleNewPushNotification(Bundle bundle) {

            NotificationManager mNotificationManager = (NotificationManager) App.CONTEXT.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent resultIntent = new Intent(App.CONTEXT, MainActivity.class);
            // All push extras go to MainActivity when the notification is tapped.
            resultIntent.putExtras(bundle);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent. Each push
            // replaces its extras with the newest ones.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(App.CONTEXT, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // A push without "message" shows empty text.
            String message = bundle.getString("message", "");

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.CONTEXT)
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(App.CONTEXT.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(App.getName())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true);

            mBuilder.setContentIntent(resultPendingIntent);

            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        //Sync notified reports - not using returned values of call
        for(Report report : AppData.getInstance().submittedReports) {
            report.update();
        }

    }

}
