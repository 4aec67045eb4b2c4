package au.org.talraren.reportit.android;

/**
 * Return true to stop the back press here. Return false to leave it to other handling.
 */
public interface OnBackPressedListener {

    /**
     * Method signature for handling of back-press.
     * @return true if this listener consumed the back press, otherwise false.
     */
    boolean backPressHandled();

}
