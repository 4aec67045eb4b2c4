/*
 * Parses a raw HTTP result as a JsonArray inside a task given to Async.doOnBackgroundThread, then
 * calls the typed onResult from a task given to Async.doOnMainThread. Two Holder objects carry the
 * parsed value and the possibly replaced error from the try block into the inner anonymous task,
 * which can only capture final references.
 */
package net.velbeza.android.utilities.http;

import android.content.Context;

import net.velbeza.android.utilities.Async;
import net.velbeza.android.utilities.Holder;
import net.velbeza.android.utilities.json.JsonArray;

@SuppressWarnings("unused")
public abstract class JsonArrayResultHandler<T> extends ResultHandler {

    @Override
    protected void onResult(final Request request, final Response response,
            final byte[] result, final Error error) {
        Async.doOnBackgroundThread(new Async.Task() {
            @Override
            public void execute(Context context) {
                // Starts empty, so a parse exception leaves the delivered result null.
                final Holder<JsonArray<T>> jsonHolder = new Holder<JsonArray<T>>();
                final Holder<Error> errorHolder = new Holder<Error>(error);

                try {
                    // Null or empty bytes give a null array without an error.
                    jsonHolder.setValue(result != null && result.length > 0 ? JsonArray.<T> fromBytes(result) : null);
                } catch (Exception e) {
                    // An error already passed in is kept; a parse failure becomes an Error with
                    // code -1 only when there was none.
                    if (errorHolder.getValue() == null) {
                        errorHolder.setValue(new Error(e, -1));
                    }
                }

                Async.doOnMainThread(context, new Async.Task() {
                    @Override
                    public void execute(Context context) {
                        JsonArrayResultHandler.this.onResult(request, response, jsonHolder.getValue(), errorHolder.getValue());
                    }
                });
            }
        });
    }

    public abstract void onResult(Request request, Response response, JsonArray<T> result, Error error);

}
