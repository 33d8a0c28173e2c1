package com.sylatro;

/**
 * Which player events grow the border; the listener checks it on each event.
 */
public enum TriggerMode {
    ADVANCEMENTS,  // Expand border when making advancements
    LEVELS,        // Expand border when reaching levels
    BOTH           // Expand border for both advancements and levels
}
