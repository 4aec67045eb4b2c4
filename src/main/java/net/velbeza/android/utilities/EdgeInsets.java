/*
 * Holds four integer insets in top, left, bottom, right order with value semantics: equals and
 * hashCode compare all four fields. It can travel through an Android Parcel or Java serialization.
 * In the Parcel form, writeToParcel writes the four ints, and CREATOR reads them back in the same
 * order into a fresh zero instance through readFromParcel.
 */
package net.velbeza.android.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EdgeInsets implements Parcelable, Serializable {

    /**
     * Shared all-zero instance built by the no-argument constructor; its fields are public and
     * assignable like any other instance's.
     */
    public static final EdgeInsets ZERO = new EdgeInsets();

    public int top;
    public int left;
    public int bottom;
    public int right;

    public EdgeInsets() {
        this.left = this.right = this.top = this.bottom = 0;
    }

    public EdgeInsets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;

        if (other != null && other instanceof EdgeInsets) {
            EdgeInsets otherEdgeInsets = (EdgeInsets) other;

            if (otherEdgeInsets.top == this.top
                    && otherEdgeInsets.left == this.left
                    && otherEdgeInsets.bottom == this.bottom
                    && otherEdgeInsets.right == this.right) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in the same order equals compares them, e.g. (1, 2,
        // 3, 4) gives ((1*31+2)*31+3)*31+4 = 31810, so equal insets always hash alike.
        return ((this.top * 31 + this.left) * 31 + this.bottom) * 31 + this.right;
    }

    @Override
    public String toString() {
        return "EdgeInsets(" + this.top + ", " + this.left + ", " + this.bottom + ", " + this.right + ")";
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match readFromParcel exactly (top, left, bottom, right); changing
        // one side alone would swap values after unparceling.
        out.writeInt(this.top);
        out.writeInt(this.left);
        out.writeInt(this.bottom);
        out.writeInt(this.right);
    }

    public void readFromParcel(Parcel in) {
        this.top = in.readInt();
        this.left = in.readInt();
        this.bottom = in.readInt();
        this.right = in.readInt();
    }

    public static final Parcelable.Creator<EdgeInsets> CREATOR =
            new Parcelable.Creator<EdgeInsets>() {

                @Override
                public EdgeInsets createFromParcel(Parcel in) {
                    // Starts from zeros and lets readFromParcel fill the fields, so the Parcel
                    // must hold four ints here.
                    EdgeInsets result = new EdgeInsets();

                    result.readFromParcel(in);

                    return result;
                }

                @Override
                public EdgeInsets[] newArray(int num) {
                    return new EdgeInsets[num];
                }

            };
}
