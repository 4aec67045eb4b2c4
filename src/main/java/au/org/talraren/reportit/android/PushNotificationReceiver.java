package au.org.talraren.reportit.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's messages and hands their extras to PushNotificationManager.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationManager.getInstance().handleNewPushNotification(intent.getExtras());
    }

}
