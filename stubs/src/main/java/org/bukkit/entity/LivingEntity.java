// Part of the stand-in for the Paper server and API: an entity with health that can be hurt and die.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

/**
 * Starts at 20 health, the MAX_HEALTH; at 0 it is dead.
 */
public class LivingEntity extends Entity {

    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private double health = 20;
    private boolean ai = true;

    protected LivingEntity(Location location) {
        super(location);
    }

    protected LivingEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }

    public double getHealth() {
        return health;
    }

    /**
     * Health past the maximum is refused, as the game refuses it.
     */
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue());
        }
        this.health = health;
    }

    public void damage(double amount) {
        health = Math.max(0, health - amount);
    }

    @Override
    public boolean isDead() {
        return health <= 0;
    }

    /** Only MAX_HEALTH is kept. */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    /** Picking items up is the game's own behaviour, not rebuilt here, so this keeps nothing. */
    public void setCanPickupItems(boolean pickup) {
    }

    public boolean hasAI() {
        return ai;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }
}
