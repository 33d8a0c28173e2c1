// Part of the stand-in for the Paper server and API: marks a class that holds event handlers.
package org.bukkit.event;

public interface Listener {
}
