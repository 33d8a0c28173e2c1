/*
 * Handles the /eborder admin command and its tab completion. onCommand checks the admin permission
 * first, then dispatches on the first argument (case-insensitive) to a handler. Each handler
 * either toggles the game through the plugin or changes a setting on the shared BorderConfig,
 * whose setters write the file at once. Every branch returns true, so the server never prints the
 * command's usage line itself; bad input gets a red message instead. Status reads live values from
 * the plugin, the config and the first loaded world's border, so it shows the same state the
 * listener acts on.
 */
package com.sylatro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class BorderCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Owner of the game state; starting, stopping and the active flag all live there.
     */
    private final ExpansiveBorder plugin;
    /**
     * Same BorderConfig instance the listener reads, so a change made here affects the next border
     * expansion without any reload.
     */
    private final BorderConfig config;
    
    public BorderCommand(ExpansiveBorder plugin, BorderConfig config) {
        this.plugin = plugin;
        this.config = config;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked first, so a sender lacking the permission sees only this message, even for an
        // empty or unknown subcommand.
        if (!sender.hasPermission("expansiveborder.admin")) {
            sender.sendMessage(Component.text("You don't have permission to use this command!", NamedTextColor.RED));
            return true;
        }
        
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        
        // Lower-casing makes "START" and "Start" match too; anything unmatched, such as "reset",
        // falls through to the help text.
        switch (args[0].toLowerCase()) {
            case "start":
                return handleStart(sender);
            case "stop":
                return handleStop(sender);
            case "expansion":
                // The second argument is only checked for presence here; its value is validated
                // inside each handler, and any arguments beyond the second are ignored.
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /eborder expansion [block|chunk]", NamedTextColor.RED));
                    return true;
                }
                return handleExpansion(sender, args[1]);
            case "mode":
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /eborder mode [advancements|levels|both]", NamedTextColor.RED));
                    return true;
                }
                return handleMode(sender, args[1]);
            case "multiplier":
                if (args.length < 2) {
                    sender.sendMessage(Component.text("Usage: /eborder multiplier <amount>", NamedTextColor.RED));
                    return true;
                }
                return handleMultiplier(sender, args[1]);
            case "status":
                return handleStatus(sender);
            default:
                sendHelp(sender);
                return true;
        }
    }
    
    private boolean handleStart(CommandSender sender) {
        // Checked here as well as in startGame so the sender gets a yellow notice instead of a
        // silent no-op; the broadcast below only happens on a real start.
        if (plugin.isGameActive()) {
            sender.sendMessage(Component.text("Game is already active!", NamedTextColor.YELLOW));
            return true;
        }
        
        plugin.startGame();
        sender.sendMessage(Component.text("Game started! World border has been reset.", NamedTextColor.GREEN));
        Bukkit.broadcast(Component.text("ExpansiveBorder game has started!", NamedTextColor.GOLD));
        return true;
    }
    
    private boolean handleStop(CommandSender sender) {
        // Mirrors handleStart: stopping an inactive game only informs the sender and restores
        // nothing.
        if (!plugin.isGameActive()) {
            sender.sendMessage(Component.text("Game is not active!", NamedTextColor.YELLOW));
            return true;
        }
        
        plugin.stopGame();
        sender.sendMessage(Component.text("Game stopped!", NamedTextColor.GREEN));
        Bukkit.broadcast(Component.text("ExpansiveBorder game has stopped!", NamedTextColor.GOLD));
        return true;
    }
    
    /**
     * Changing the mode mid-game does not resize the border; it only changes how much each later
     * trigger adds. For example, multiplier 2 goes from 2 to 32 blocks per trigger after switching
     * to chunk.
     */
    private boolean handleExpansion(CommandSender sender, String mode) {
        switch (mode.toLowerCase()) {
            case "block":
                config.setExpansionMode(ExpansionMode.BLOCK);
                sender.sendMessage(Component.text("Expansion mode set to: BLOCK", NamedTextColor.GREEN));
                return true;
            case "chunk":
                config.setExpansionMode(ExpansionMode.CHUNK);
                sender.sendMessage(Component.text("Expansion mode set to: CHUNK", NamedTextColor.GREEN));
                return true;
            default:
                sender.sendMessage(Component.text("Invalid expansion mode! Use: block or chunk", NamedTextColor.RED));
                return true;
        }
    }
    
    /**
     * Takes effect on the next level or advancement event, since the listener reads the trigger
     * mode on every event.
     */
    private boolean handleMode(CommandSender sender, String mode) {
        switch (mode.toLowerCase()) {
            case "advancements":
                config.setTriggerMode(TriggerMode.ADVANCEMENTS);
                sender.sendMessage(Component.text("Trigger mode set to: ADVANCEMENTS", NamedTextColor.GREEN));
                return true;
            case "levels":
                config.setTriggerMode(TriggerMode.LEVELS);
                sender.sendMessage(Component.text("Trigger mode set to: LEVELS", NamedTextColor.GREEN));
                return true;
            case "both":
                config.setTriggerMode(TriggerMode.BOTH);
                sender.sendMessage(Component.text("Trigger mode set to: BOTH", NamedTextColor.GREEN));
                return true;
            default:
                sender.sendMessage(Component.text("Invalid trigger mode! Use: advancements, levels, or both", NamedTextColor.RED));
                return true;
        }
    }
    
    private boolean handleMultiplier(CommandSender sender, String multiplierStr) {
        try {
            // parseInt rejects decimals like "1.5" and values beyond int range like "99999999999"
            // with NumberFormatException, and both are reported as "Invalid number!". A leading
            // plus, as in "+3", parses to 3.
            int multiplier = Integer.parseInt(multiplierStr);
            // Zero and negatives are refused here, so BorderConfig's own clamp to 1 is never
            // reached from this command.
            if (multiplier < 1) {
                sender.sendMessage(Component.text("Multiplier must be at least 1!", NamedTextColor.RED));
                return true;
            }
            config.setMultiplier(multiplier);
            sender.sendMessage(Component.text("Multiplier set to: " + multiplier, NamedTextColor.GREEN));
            return true;
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text("Invalid number!", NamedTextColor.RED));
            return true;
        }
    }
    
    private boolean handleStatus(CommandSender sender) {
        sender.sendMessage(Component.text("=== ExpansiveBorder Status ===", NamedTextColor.GOLD));
        // isGameActive is read twice, once for the text and once for its colour.
        sender.sendMessage(Component.text("Game Active: ", NamedTextColor.YELLOW)
                .append(Component.text(plugin.isGameActive() ? "Yes" : "No", plugin.isGameActive() ? NamedTextColor.GREEN : NamedTextColor.RED)));
        sender.sendMessage(Component.text("Expansion Mode: ", NamedTextColor.YELLOW)
                .append(Component.text(config.getExpansionMode().name(), NamedTextColor.AQUA)));
        sender.sendMessage(Component.text("Trigger Mode: ", NamedTextColor.YELLOW)
                .append(Component.text(config.getTriggerMode().name(), NamedTextColor.AQUA)));
        sender.sendMessage(Component.text("Multiplier: ", NamedTextColor.YELLOW)
                .append(Component.text(String.valueOf(config.getMultiplier()), NamedTextColor.AQUA)));
        
        // Get current border size
        org.bukkit.World world = Bukkit.getWorlds().get(0);
        // Uses the first world in the server's list, the same world the listener expands and
        // startGame resets. The size is a double, so it prints as e.g. "16.0 blocks".
        org.bukkit.WorldBorder border = world.getWorldBorder();
        sender.sendMessage(Component.text("Current Border Size: ", NamedTextColor.YELLOW)
                .append(Component.text(border.getSize() + " blocks", NamedTextColor.AQUA)));
        
        return true;
    }
    
    /**
     * Also shown when no arguments or an unknown subcommand are given.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Component.text("=== ExpansiveBorder Commands ===", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/eborder start", NamedTextColor.YELLOW)
                .append(Component.text(" - Start the game", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/eborder stop", NamedTextColor.YELLOW)
                .append(Component.text(" - Stop the game", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/eborder expansion [block|chunk]", NamedTextColor.YELLOW)
                .append(Component.text(" - Set expansion mode", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/eborder mode [advancements|levels|both]", NamedTextColor.YELLOW)
                .append(Component.text(" - Set trigger mode", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/eborder multiplier <amount>", NamedTextColor.YELLOW)
                .append(Component.text(" - Set expansion multiplier", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/eborder status", NamedTextColor.YELLOW)
                .append(Component.text(" - Show current status", NamedTextColor.GRAY)));
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // args holds the words typed so far, the last possibly empty, so length 1 means the
        // subcommand itself is being typed.
        if (args.length == 1) {
            completions.addAll(Arrays.asList("start", "stop", "expansion", "mode", "multiplier", "status"));
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("expansion")) {
                completions.addAll(Arrays.asList("block", "chunk"));
            } else if (args[0].equalsIgnoreCase("mode")) {
                completions.addAll(Arrays.asList("advancements", "levels", "both"));
            } else if (args[0].equalsIgnoreCase("multiplier")) {
                // These are only suggestions; handleMultiplier accepts any integer of at least 1.
                completions.addAll(Arrays.asList("1", "2", "4", "8", "16"));
            }
        }
        
        // Filter based on what the player has typed
        String partial = args[args.length - 1].toLowerCase();
        // Case-insensitive prefix match on the last word: typing "st" keeps start, stop and
        // status, and an empty last word keeps them all. A third or later word always yields an
        // empty list.
        completions.removeIf(s -> !s.toLowerCase().startsWith(partial));
        
        return completions;
    }
}
