/*
 * Checked IOException subtype that callers throw or catch for invalid JSON text.
 */
package net.velbeza.android.utilities.json;

import java.io.IOException;

public final class MalformedJsonException extends IOException {

    private static final long serialVersionUID = 1;

    public MalformedJsonException(final String msg) {
        super(msg);
    }

}
