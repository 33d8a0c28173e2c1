// Part of the stand-in for the Paper server and API: a plugin's name and version, as getPluginMeta() gives them.
package io.papermc.paper.plugin.configuration;

public class PluginMeta {

    private final String name;
    private final String version;

    protected PluginMeta(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
