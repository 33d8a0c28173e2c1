// Part of the stand-in for the Paper server and API: one entity is about to hurt another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * The game's own reaction, the damage itself, is not rebuilt.
 */
public class EntityDamageByEntityEvent extends Event implements Cancellable {

    private final Entity damager;
    private final Entity entity;
    private final double damage;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, double damage) {
        this.damager = damager;
        this.entity = entity;
        this.damage = damage;
    }

    public Entity getDamager() {
        return damager;
    }

    /** The entity hurt. */
    public Entity getEntity() {
        return entity;
    }
}
