// Part of the stand-in for the Paper server and API: sounds, played only by the game client.
package org.bukkit;

public enum Sound {
    UI_TOAST_CHALLENGE_COMPLETE, ENTITY_PLAYER_LEVELUP, ENTITY_RABBIT_AMBIENT, ENTITY_FIREWORK_ROCKET_BLAST,
    ENTITY_BEE_POLLINATE, ENTITY_BEE_LOOP, ENTITY_BEE_HURT
}
