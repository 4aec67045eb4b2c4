/*
 * Serializer that sends a JsonObject or JsonArray as the request body and labels it with the JSON
 * content type, keeping the header handling of the base class.
 */
package net.velbeza.android.utilities.http;

import net.velbeza.android.utilities.json.JsonArray;
import net.velbeza.android.utilities.json.JsonObject;

@SuppressWarnings("unused")
public class JsonRequestSerializer extends RequestSerializer {

    public JsonRequestSerializer() {
        super();
    }

    @Override
    public byte[] getBody(Object parameters) {
        byte[] body;

        // Null gives an empty body; any other type, including a Map that the base class would
        // form-encode, throws a RuntimeException.
        if (parameters == null) {
            body = new byte[0];
        } else if (parameters instanceof JsonObject) {
            body = ((JsonObject) parameters).toBytes();
        } else if (parameters instanceof JsonArray) {
            body = ((JsonArray) parameters).toBytes();
        } else {
            throw new RuntimeException("Invalid top-level JSON type in supplied parameters (must be a JsonObject or JsonArray).");
        }

        return body;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

}
