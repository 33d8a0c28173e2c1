package com.sylatro;

/**
 * The unit the multiplier counts in; it also sets the starting border size.
 */
public enum ExpansionMode {
    BLOCK,  // Expand by blocks
    CHUNK   // Expand by chunks (16 blocks)
}
