// Part of the stand-in for the Paper server and API: the kinds of value kept in persistent data.
package org.bukkit.persistence;

/**
 * Each kind is known by the Java class of its values.
 */
public final class PersistentDataType<T> {

    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Boolean> BOOLEAN = new PersistentDataType<>(Boolean.class);

    private final Class<T> valueClass;

    private PersistentDataType(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    /** The value as this kind, or null when it is of another kind. */
    T cast(Object value) {
        return valueClass.isInstance(value) ? valueClass.cast(value) : null;
    }
}
