// Part of the stand-in for the Paper server and API: a player placed a block, which already stands in the world.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event implements Cancellable {

    private final Block block;
    private final Player player;

    public BlockPlaceEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    /** The block placed. */
    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }
}
