// Part of the stand-in for the Paper server and API: a crafting recipe laid out as rows of letters.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * Each letter of the shape stands for one ingredient; a space, or a letter with none, for an empty
 * cell.
 */
public class ShapedRecipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] rows = new String[0];

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ItemStack getResult() {
        return result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        this.rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char letter, Material ingredient) {
        ingredients.put(letter, ingredient);
        return this;
    }

    /**
     * Host-side: whether a 3 x 3 grid, row by row, holds this shape at some place, with every other
     * cell empty.
     */
    public boolean matches(ItemStack[] grid) {
        int width = rows.length == 0 ? 0 : rows[0].length();
        for (int top = 0; top + rows.length <= 3; top++) {
            for (int left = 0; left + width <= 3; left++) {
                if (matchesAt(grid, top, left)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(ItemStack[] grid, int top, int left) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Material wanted = Material.AIR;
                if (row >= top && row < top + rows.length && column >= left && column < left + rows[row - top].length()) {
                    wanted = ingredients.getOrDefault(rows[row - top].charAt(column - left), Material.AIR);
                }
                ItemStack cell = grid[row * 3 + column];
                if ((cell == null ? Material.AIR : cell.getType()) != wanted) {
                    return false;
                }
            }
        }
        return true;
    }
}
