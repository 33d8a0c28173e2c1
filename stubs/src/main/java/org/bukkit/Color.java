// Part of the stand-in for the Paper server and API: an RGB colour.
package org.bukkit;

public final class Color {

    public static final Color RED = new Color(0xFF0000);
    public static final Color ORANGE = new Color(0xFFA500);
    public static final Color YELLOW = new Color(0xFFFF00);
    public static final Color GREEN = new Color(0x008000);
    public static final Color BLUE = new Color(0x0000FF);
    public static final Color PURPLE = new Color(0x800080);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }
}
