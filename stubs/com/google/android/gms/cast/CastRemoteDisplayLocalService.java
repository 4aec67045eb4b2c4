/*
 * STAND-IN for the part of the cast library's CastRemoteDisplayLocalService that
 * StopRemoteDisplayListener uses. The served play-services-cast names these members otherwise, and
 * its access$ methods are synthetic, so they are written out here.
 */
package com.google.android.gms.cast;

import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public class CastRemoteDisplayLocalService {

    private static final String TAG = "CastRemoteDisplay";

    /** The callbacks told of session errors. */
    WeakReference<Callbacks> zzeuw = new WeakReference<>(null);

    /** The display being stopped, cleared once the stop completes. */
    private Object zzeux;

    /** Logs a message of the remote display session. */
    void zzeb(String message) {
        Log.d(TAG, message);
    }

    static void access$3100(CastRemoteDisplayLocalService service, Object display) {
        service.zzeux = display;
    }

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status status);
    }
}
