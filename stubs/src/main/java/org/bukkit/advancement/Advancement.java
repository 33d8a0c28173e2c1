// Part of the stand-in for the Paper server and API: an advancement, known by its key, maybe with a display.
package org.bukkit.advancement;

import io.papermc.paper.advancement.AdvancementDisplay;

import org.bukkit.NamespacedKey;

public class Advancement {

    private final NamespacedKey key;
    private final AdvancementDisplay display;

    /**
     * A null display stands for an advancement that is never shown, such as a recipe unlock.
     */
    public Advancement(NamespacedKey key, AdvancementDisplay display) {
        this.key = key;
        this.display = display;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public AdvancementDisplay getDisplay() {
        return display;
    }
}
