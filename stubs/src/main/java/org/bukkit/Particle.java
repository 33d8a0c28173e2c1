// Part of the stand-in for the Paper server and API: particle kinds, drawn only by the game client.
package org.bukkit;

public enum Particle {
    ENCHANT, HAPPY_VILLAGER, EXPLOSION_EMITTER, FIREWORK, TOTEM_OF_UNDYING, WITCH, END_ROD
}
