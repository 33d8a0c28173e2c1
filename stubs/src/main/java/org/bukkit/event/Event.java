// Part of the stand-in for the Paper server and API: the base of every event.
package org.bukkit.event;

/**
 * Holds the cancelled flag that every Cancellable event shares.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
