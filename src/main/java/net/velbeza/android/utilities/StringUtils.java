/*
 * Two static string helpers: one joins any iterable's elements with a separator, and one
 * upper-cases the first letter of each space-separated word.
 */
package net.velbeza.android.utilities;

import java.util.Iterator;

public abstract class StringUtils {

    public static String join(Iterable<? extends Object> values, String separator) {
        // A null or empty iterable yields the empty string; null elements appear as "null", e.g.
        // [1, null] joined with ", " gives "1, null".
        String result = "";

        if (values != null) {
            Iterator it = values.iterator();

            if (it.hasNext()) {
                StringBuilder sb = new StringBuilder(String.valueOf(it.next()));

                while (it.hasNext()) {
                    sb.append(separator).append(it.next());
                }

                result = sb.toString();
            }
        }

        return result;
    }

    public static String toTitleCase(String value) {
        if (value == null) {
            return null;
        }

        boolean capitalize = true;
        StringBuilder sb = new StringBuilder();

        // Only the first character at the start or after a space separator goes through
        // Character.toTitleCase, so other letters keep their case: "hELLO wORLD" becomes "HELLO
        // WORLD"; tabs do not start a new word.
        for (char c: value.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                capitalize = true;
            } else if (capitalize) {
                c = Character.toTitleCase(c);
                capitalize = false;
            }

            sb.append(c);
        }

        return sb.toString();
    }

}
