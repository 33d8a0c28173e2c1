// Part of the stand-in for the Paper server and API: an event a handler may cancel; the stand-in then does nothing more.
package org.bukkit.event;

/**
 * Event holds the flag; an event that implements this one may be cancelled.
 */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
