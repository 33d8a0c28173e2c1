// Part of the stand-in for the Paper server and API: particle kinds, drawn only by the game client.
package org.bukkit;

public enum Particle {
    ENCHANT, HAPPY_VILLAGER, EXPLOSION_EMITTER, FIREWORK, TOTEM_OF_UNDYING, WITCH, END_ROD, HEART, ANGRY_VILLAGER,
    PORTAL, EXPLOSION, DUST, BLOCK, SMOKE, CLOUD, COMPOSTER;

    /** The colour and size of a DUST particle, for the client to draw. */
    public static class DustOptions {

        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
