/*
 * Declares one no-argument callback, pageDeselected, for implementers to receive.
 */
package au.org.talraren.reportit.android.views;

public interface PageDeselectedListener {
    public void pageDeselected();
}
