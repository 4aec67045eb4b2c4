/*
 * Exception for failed HTTP operations that carries an integer code and a mutable map of extra
 * details.
 */
package net.velbeza.android.utilities.http;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class Error extends Exception {

    public static final String DESCRIPTION_KEY = "Description";

    /**
     * Callers in this package store the HTTP status when a response exists, otherwise -1.
     */
    private int _code;
    private Map<String, Object> _userInfo = new HashMap<String, Object>();

    public Error(Throwable throwable, int code) {
        super(throwable);

        _code = code;
    }

    public int getCode() {
        return _code;
    }

    public Map<String, Object> getUserInfo() {
        return _userInfo;
    }

    @Override
    public String getMessage() {
        // A Description entry overrides the wrapped throwable's message; its value must be a
        // String or the cast throws.
        if (_userInfo != null && _userInfo.containsKey(DESCRIPTION_KEY)) {
            return (String) _userInfo.get(DESCRIPTION_KEY);
        } else {
            return super.getMessage();
        }
    }
}
