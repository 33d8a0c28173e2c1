// Part of the stand-in for the Paper server and API: a stack of items of one kind.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * A stack of amount 0 or less is empty and counts as AIR.
 */
public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;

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

    /**
     * Same kind, whatever the amount: such stacks merge in an inventory.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && getType() == other.getType();
    }

    @Override
    public ItemStack clone() {
        try {
            return (ItemStack) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }
}
