// Part of the stand-in for the Paper server and API: settings kept as nested maps, addressed by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * "bee.cooldown-seconds" is the key cooldown-seconds in the section bee. A typed getter gives its
 * default when the value is absent or of another type.
 */
public abstract class FileConfiguration {

    protected final Map<String, Object> root = new LinkedHashMap<>();

    /** Writes the whole configuration as text. */
    public abstract String saveToString();

    /** Replaces the whole configuration with what the text holds. */
    public abstract void loadFromString(String contents);

    public Object get(String path) {
        Object current = root;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> section)) {
                return null;
            }
            current = section.get(part);
        }
        return current;
    }

    /**
     * Makes the sections on the way as needed; a null value removes the key.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(parts[parts.length - 1]);
        } else {
            section.put(parts[parts.length - 1], value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    /**
     * The list's items as text, or an empty list when the value is not a list.
     */
    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
