// Part of the stand-in for the Paper server and API: how an advancement is shown, by its title.
package io.papermc.paper.advancement;

import net.kyori.adventure.text.Component;

public class AdvancementDisplay {

    private final Component title;

    public AdvancementDisplay(Component title) {
        this.title = title;
    }

    public Component title() {
        return title;
    }
}
