/*
 * Parses a raw HTTP result as a JsonObject inside a task given to Async.doOnBackgroundThread, then
 * calls the typed onResult from a task given to Async.doOnMainThread. Holder objects move the
 * parsed object and the possibly replaced error out of the try block into the inner anonymous
 * task, which can capture only final references.
 */
package net.velbeza.android.utilities.http;

import android.content.Context;

import net.velbeza.android.utilities.Async;
import net.velbeza.android.utilities.Holder;
import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("unused")
public abstract class JsonObjectResultHandler extends ResultHandler {

    @Override
    protected void onResult(final Request request, final Response response,
            final byte[] result, final Error error) {
        Async.doOnBackgroundThread(new Async.Task() {
            @Override
            public void execute(Context context) {
                // Left empty, so if parsing throws, the subclass receives a null object.
                final Holder<JsonObject> jsonHolder = new Holder<JsonObject>();
                final Holder<Error> errorHolder = new Holder<Error>(error);

                try {
                    // Null or empty bytes give a null object and no error.
                    jsonHolder.setValue(result != null && result.length > 0 ? JsonObject.fromBytes(result) : null);
                } catch (Exception e) {
                    // The incoming error takes priority; a parse exception is wrapped with code -1
                    // only when no error was given.
                    if (errorHolder.getValue() == null) {
                        errorHolder.setValue(new Error(e, -1));
                    }
                }

                Async.doOnMainThread(context, new Async.Task() {
                    @Override
                    public void execute(Context context) {
                        JsonObjectResultHandler.this.onResult(request, response, jsonHolder.getValue(), errorHolder.getValue());
                    }
                });
            }
        });
    }

    public abstract void onResult(Request request, Response response, JsonObject result, Error error);

}
