// Part of the stand-in for the Paper server and API: what a plugin's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.yaml.snakeyaml.Yaml;

/**
 * Name, version, main class and the commands with their usage. getPluginMeta() and
 * getDescription() both give this one object.
 */
public class PluginDescriptionFile extends PluginMeta {

    private final String main;
    private final Map<String, String> commandUsages = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream pluginYml) {
        this(new Yaml().<Map<String, Object>>load(pluginYml));
    }

    @SuppressWarnings("unchecked")
    private PluginDescriptionFile(Map<String, Object> yml) {
        super(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")));
        this.main = String.valueOf(yml.get("main"));
        Map<String, Object> commands = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        commands.forEach((command, settings) -> {
            Object usage = settings instanceof Map<?, ?> map ? map.get("usage") : null;
            commandUsages.put(command.toLowerCase(), usage == null ? "" : usage.toString());
        });
    }

    public String getMain() {
        return main;
    }

    /**
     * Each command's name, lower case, with its usage text.
     */
    public Map<String, String> getCommandUsages() {
        return commandUsages;
    }
}
