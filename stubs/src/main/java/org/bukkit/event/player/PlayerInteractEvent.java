// Part of the stand-in for the Paper server and API: a player clicked air or a block with the main hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

/**
 * The item is the live stack in the player's hand, or null when the hand is empty.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final Action action;
    private final ItemStack item;

    public PlayerInteractEvent(Player player, Action action) {
        super(player);
        this.action = action;
        ItemStack held = player.getInventory().getItemInMainHand();
        this.item = held.getType().isAir() ? null : held;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }
}
