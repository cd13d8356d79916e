package eu.welsara.welsara.extension;

/**
 * Carries a value that may be null through streams that do not accept null.
 */
public class ValueHolder<T> {
    private T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public T getValue() {
        return get();
    }

    public void set(T value) {
        this.value = value;
    }

    public boolean isEmpty() {
        return value == null;
    }
}
