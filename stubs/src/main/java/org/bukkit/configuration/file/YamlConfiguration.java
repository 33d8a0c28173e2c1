// Part of the stand-in for the Paper server and API: a configuration read from and written to YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return root.isEmpty() ? "" : new Yaml(options).dump(root);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadFromString(String contents) {
        root.clear();
        Object loaded = new Yaml().load(contents);
        if (loaded instanceof Map<?, ?> map) {
            root.putAll((Map<String, Object>) map);
        }
    }

    /**
     * A missing, empty or unreadable file gives an empty configuration, as the game's does; only
     * an unreadable one is logged.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (NoSuchFileException e) {
            return config;
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("YamlConfiguration").warning("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
