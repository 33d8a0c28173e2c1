// Part of the stand-in for the Paper server and API: a player known by UUID, online or not.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {

    private final UUID uniqueId;
    private final String name;

    OfflinePlayer(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    /** The name, or null for a player this server has never seen. */
    public String getName() {
        return name;
    }
}
