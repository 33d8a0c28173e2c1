// Part of the stand-in for the Paper server and API: the base of every event.
package org.bukkit.event;

public abstract class Event {
}
