/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package au.org.talraren.reportit.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "au.org.talraren.reportit.android.permission.C2D_MESSAGE";
  }
}
