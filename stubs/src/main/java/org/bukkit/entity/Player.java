// Part of the stand-in for the Paper server and API: an online player, who also sends commands.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * Chat messages and action bars both land in getMessages(). The UUID comes from the name, as on a
 * server without sign-in.
 */
public class Player extends HumanEntity implements CommandSender {

    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;
    private boolean sneaking;

    public Player(String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * An operator has every permission; anyone else has the ones given.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    /** Host-side: makes the player an operator or takes it away. */
    public void setOp(boolean op) {
        this.op = op;
    }

    /** Host-side: gives the player one permission. */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /** Online from the moment the server adds the player. */
    public boolean isOnline() {
        return true;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    /** Host-side: the player starts or stops sneaking; the game's event is fired apart. */
    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }

    public void sendActionBar(Component message) {
        sendMessage(message);
    }

    /** Sounds belong to the game client, so the stand-in plays nothing. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}
