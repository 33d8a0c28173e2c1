// Part of the stand-in for the Paper server and API: an event a handler may cancel; the stand-in then does nothing more.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
