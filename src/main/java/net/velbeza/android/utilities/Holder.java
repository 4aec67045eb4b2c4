/*
 * A mutable box for one value, null until set, so final references captured by anonymous classes
 * can still receive a result.
 */
package net.velbeza.android.utilities;

public class Holder<T> {

    private T _value;

    public Holder() {
    }

    public Holder(T value) {
        _value = value;
    }

    public T getValue() {
        return _value;
    }

    public void setValue(T value) {
        _value = value;
    }

}
