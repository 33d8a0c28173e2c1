// Part of the stand-in for the Paper server and API: a block's state, as getState() gives it.
package org.bukkit.block;

public class BlockState {

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
