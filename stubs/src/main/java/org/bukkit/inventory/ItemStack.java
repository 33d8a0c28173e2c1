// Part of the stand-in for the Paper server and API: a stack of items of one kind.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A stack of amount 0 or less is empty and counts as AIR.
 */
public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return amount > 0 ? type : Material.AIR;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /**
     * A copy of the meta, a new empty one when the stack has none; null for an empty stack.
     */
    public ItemMeta getItemMeta() {
        if (getType() == Material.AIR) {
            return null;
        }
        return meta != null ? meta.clone() : new ItemMeta();
    }

    /** Stores a copy, so later changes to the meta given do not reach the stack. */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /**
     * Same kind and same meta, whatever the amount: such stacks merge in an inventory.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && getType() == other.getType() && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }
}
