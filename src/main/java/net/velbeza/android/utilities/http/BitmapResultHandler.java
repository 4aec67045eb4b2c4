/*
 * Turns a raw HTTP result into a Bitmap for subclasses. The bytes are decoded inside a task given
 * to Async.doOnBackgroundThread, and that task then schedules the typed onResult through
 * Async.doOnMainThread, passing the same request, response and error along.
 */
package net.velbeza.android.utilities.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.velbeza.android.utilities.Async;

@SuppressWarnings("unused")
public abstract class BitmapResultHandler extends ResultHandler {

    @Override
    protected void onResult(final Request request, final Response response,
            final byte[] result, final Error error) {
        Async.doOnBackgroundThread(new Async.Task() {
            @Override
            public void execute(Context context) {
                // Null or empty bytes skip decoding and give a null bitmap; bytes BitmapFactory
                // cannot decode also give null, and no Error is added in either case.
                final Bitmap bitmap = result != null && result.length > 0 ?
                        BitmapFactory.decodeByteArray(result, 0, result.length) : null;

                Async.doOnMainThread(context, new Async.Task() {
                    @Override
                    public void execute(Context context) {
                        BitmapResultHandler.this.onResult(request, response, bitmap, error);
                    }
                });
            }
        });
    }

    public abstract void onResult(Request request, Response response, Bitmap result, Error error);

}
