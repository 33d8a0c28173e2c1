// Part of the stand-in for the Paper server and API: the state of a crop that grows through ages.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Ageable extends BlockData {

    private int age;

    public Ageable(Material material, int age) {
        super(material);
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    /**
     * Ages run from 0 to the maximum; any other is refused, as the game refuses it.
     */
    public void setAge(int age) {
        if (age < 0 || age > getMaximumAge()) {
            throw new IllegalArgumentException("Age " + age + " is outside 0.." + getMaximumAge());
        }
        this.age = age;
    }

    public int getMaximumAge() {
        return getMaterial().getMaximumAge();
    }
}
