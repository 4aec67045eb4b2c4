/*
 * Callback receiving the index of the page that became selected.
 */
package au.org.talraren.reportit.android;

public interface OnPageSelectedListener {

    void onPageSelected(int position);

}
