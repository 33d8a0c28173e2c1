// Part of the stand-in for the Paper server and API: a player started or stopped sneaking.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleSneakEvent extends PlayerEvent {

    private final boolean sneaking;

    public PlayerToggleSneakEvent(Player player, boolean sneaking) {
        super(player);
        this.sneaking = sneaking;
    }

    /** Whether the player is starting to sneak: the state the toggle leads to. */
    public boolean isSneaking() {
        return sneaking;
    }
}
