// Part of the stand-in for the Paper server and API: a player right-clicked a point on an entity, such as an armor stand.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {

    public PlayerInteractAtEntityEvent(Player player, Entity clicked) {
        super(player, clicked, EquipmentSlot.HAND);
    }
}
