package au.org.talraren.reportit.android;

/**
 * Interface for callback for completion events.
 */
public interface OnCompletionHandler {

    /**
     * Carries no result or error; the caller learns only that the work ended.
     */
    void onComplete();

}
