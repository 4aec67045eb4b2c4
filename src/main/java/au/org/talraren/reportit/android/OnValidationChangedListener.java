package au.org.talraren.reportit.android;

/**
 * Interface for notification of view validation status change.
 */
public interface OnValidationChangedListener {

    /**
     * Called to notify listeners of validation state changes.
     */
    void onValidationChanged();

}
