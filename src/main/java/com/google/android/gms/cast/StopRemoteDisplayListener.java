/*
 * Handles completion of a stop-remote-display task by passing a status message to the service's
 * zzeb, then always calls access$3100 with the service and null.
 */
package com.google.android.gms.cast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class StopRemoteDisplayListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    StopRemoteDisplayListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            this.service.zzeb("Unable to stop the remote display, result unsuccessful");
            // On failure, a Callbacks object held in zzeuw, if present, is told of a session error
            // with status 2202.
            if (this.service.zzeuw.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.service.zzeuw.get()).onRemoteDisplaySessionError(
                        new Status(2202));
            }
        } else {
            this.service.zzeb("remote display stopped");
        }
        CastRemoteDisplayLocalService.access$3100(this.service, null);
    }
}
