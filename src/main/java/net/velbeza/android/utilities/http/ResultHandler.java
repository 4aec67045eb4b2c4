/*
 * Base callback for finished requests: success brings the raw body with a null error, and failure
 * brings a null body with an Error.
 */
package net.velbeza.android.utilities.http;

@SuppressWarnings("unused")
public abstract class ResultHandler {

    protected abstract void onResult(Request request, Response response, byte[] result, Error error);

}
