// Part of the stand-in for the Paper server and API: the attributes of living entities.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
