/*
 * Callback that reports the outcome of an operation through a single exception argument.
 */
package au.org.talraren.reportit.android.models;

public interface EmptyResultHandler {
    void onResult(Exception exception);
}
