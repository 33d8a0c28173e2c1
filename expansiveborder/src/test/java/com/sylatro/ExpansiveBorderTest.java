/*
 * Checks the ExpansiveBorder plugin through its /eborder command, dispatched as the console or as
 * players, and through level-change and advancement events fired by hand. Results are read from
 * the world border's size and centre, player positions, messages and the saved border-config.yml.
 * startServer can run again on the same folder after shutdown, which shows that settings and an
 * active game survive a restart.
 */
package com.sylatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import io.papermc.paper.advancement.AdvancementDisplay;
import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.WorldBorder;
import org.bukkit.advancement.Advancement;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ExpansiveBorder as the server loads it, from plugin.yml, on the stand-in server.
 */
class ExpansiveBorderTest {

    @TempDir
    Path folder;

    private Server server;
    private CommandSender console;
    private WorldBorder border;

    @BeforeEach
    void start() {
        startServer();
    }

    /**
     * Also re-reads console and border, since after a restart the old objects belong to the
     * shut-down server.
     */
    private void startServer() {
        server = new Server(folder.toFile());
        server.loadPlugin(new File("target/classes"));
        console = server.getConsoleSender();
        border = server.getWorlds().get(0).getWorldBorder();
    }

    /** Runs the command and returns only what it answered. */
    private List<String> run(CommandSender sender, String line) {
        // Messages already sent are skipped by counting them first, and the slice is copied so
        // later messages do not change the result.
        int before = sender.getMessages().size();
        server.dispatchCommand(sender, line);
        return List.copyOf(sender.getMessages().subList(before, sender.getMessages().size()));
    }

    private void levelUp(Player player, int from, int to) {
        server.getPluginManager().callEvent(new PlayerLevelChangeEvent(player, from, to));
    }

    @Test
    void startCentresASmallBorderOnSpawnAndStopRestoresIt() {
        Player player = server.addPlayer("Alex");
        player.teleport(new Location(server.getWorlds().get(0), 300, 80, -40));
        border.setSize(5000);

        run(console, "eborder start");
        // Start shrinks the border to 1 block and centres it on 0, 0, 0, whatever its size was
        // before.
        assertEquals(1, border.getSize());
        assertEquals(new Location(server.getWorlds().get(0), 0, 0, 0), border.getCenter());
        // An empty column falls back to Y 70, one above it to stand on.
        assertEquals(new Location(server.getWorlds().get(0), 0, 71, 0), player.getLocation());
        assertEquals(List.of("Game is already active!"), run(console, "eborder start"));

        run(console, "eborder stop");
        // Stop puts back the 5000 the border had before start.
        assertEquals(5000, border.getSize());
        assertEquals(List.of("Game is not active!"), run(console, "eborder stop"));

        run(console, "eborder expansion chunk");
        run(console, "eborder start");
        // In chunk mode the starting border is 16 blocks across.
        assertEquals(16, border.getSize());
    }

    @Test
    void settingsAreSavedAtOnceAndReadByTheNextEnable() throws Exception {
        assertEquals(List.of("Expansion mode set to: CHUNK"), run(console, "eborder expansion CHUNK"));
        assertEquals(List.of("Trigger mode set to: LEVELS"), run(console, "eborder mode levels"));
        assertEquals(List.of("Multiplier set to: 3"), run(console, "eborder multiplier 3"));
        // Each setting is written to border-config.yml at once, before any shutdown.
        String saved = Files.readString(folder.resolve("plugins/ExpansiveBorder/border-config.yml"));
        assertTrue(saved.contains("expansion-mode: CHUNK") && saved.contains("multiplier: 3"), saved);

        server.shutdown();
        startServer();
        List<String> status = run(console, "eborder status");
        assertTrue(status.containsAll(List.of("Expansion Mode: CHUNK", "Trigger Mode: LEVELS", "Multiplier: 3")));
    }

    @Test
    void badValuesGetTheirAnswers() {
        assertEquals(List.of("Invalid expansion mode! Use: block or chunk"), run(console, "eborder expansion huge"));
        assertEquals(List.of("Invalid trigger mode! Use: advancements, levels, or both"), run(console, "eborder mode kills"));
        assertEquals(List.of("Usage: /eborder multiplier <amount>"), run(console, "eborder multiplier"));
        assertEquals(List.of("Multiplier must be at least 1!"), run(console, "eborder multiplier 0"));
        assertEquals(List.of("Invalid number!"), run(console, "eborder multiplier abc"));
        // None of the rejected values was stored, so the multiplier is still 1.
        assertTrue(run(console, "eborder status").contains("Multiplier: 1"));
    }

    @Test
    void statusShowsTheRealBorderSize() {
        border.setSize(1234);
        // The size is read from the world border itself and printed as a double, 1234.0.
        assertEquals(List.of("=== ExpansiveBorder Status ===", "Game Active: No", "Expansion Mode: BLOCK",
                "Trigger Mode: BOTH", "Multiplier: 1", "Current Border Size: 1234.0 blocks"), run(console, "eborder status"));
    }

    @Test
    void helpAndPermission() {
        List<String> help = run(console, "eborder");
        assertEquals("=== ExpansiveBorder Commands ===", help.get(0));
        assertEquals(7, help.size());
        // An unknown subcommand gets the same 7-line help as no subcommand.
        assertEquals(help, run(console, "eborder dance"));

        Player player = server.addPlayer("Steve");
        assertEquals(List.of("You don't have permission to use this command!"), run(player, "eborder start"));
        player.addPermission("expansiveborder.admin");
        assertEquals(help, run(player, "eborder"));
    }

    @Test
    void tabCompletionFiltersByWhatIsTyped() {
        var command = server.getPlugins().get(0).getCommand("eborder");
        assertEquals(List.of("start", "stop", "status"), command.tabComplete(console, "eborder", new String[] {"st"}));
        assertEquals(List.of("advancements", "levels", "both"), command.tabComplete(console, "eborder", new String[] {"mode", ""}));
        // Matching ignores case, so C still offers chunk.
        assertEquals(List.of("chunk"), command.tabComplete(console, "eborder", new String[] {"expansion", "C"}));
        assertEquals(List.of(), command.tabComplete(console, "eborder", new String[] {"status", ""}));
    }

    @Test
    void risingLevelsGrowTheBorderDuringAGame() {
        Player alex = server.addPlayer("Alex");
        Player steve = server.addPlayer("Steve");
        levelUp(alex, 0, 1);
        // With no game started, a level up leaves the border at its initial size.
        assertEquals(59999968, border.getSize());

        run(console, "eborder multiplier 2");
        run(console, "eborder start");
        levelUp(alex, 4, 5);
        // Start set the border to 1, and one level at multiplier 2 adds 2, giving 3.
        assertEquals(3, border.getSize());
        String notice = "Alex expanded the border by 2 blocks by reaching level 5";
        assertEquals(notice, alex.getMessages().get(alex.getMessages().size() - 1));
        assertEquals(notice, steve.getMessages().get(steve.getMessages().size() - 1));

        levelUp(alex, 5, 3);
        run(console, "eborder expansion chunk");
        levelUp(steve, 1, 2);
        // The drop from 5 to 3 changed nothing. In chunk mode one level adds 16 times 2, which is
        // 32, so 3 becomes 35.
        assertEquals(35, border.getSize());

        run(console, "eborder mode advancements");
        levelUp(steve, 2, 3);
        // In advancements mode, levels no longer count.
        assertEquals(35, border.getSize());
    }

    @Test
    void advancementsGrowTheBorderByTitleOrKey() {
        Player alex = server.addPlayer("Alex");
        run(console, "eborder start");
        server.getPluginManager().callEvent(new PlayerAdvancementDoneEvent(alex,
                new Advancement(new NamespacedKey("minecraft", "story/mine_stone"), null)));
        // An advancement with no display adds 1 to the border of 1 and is named from its key, with
        // the slash shown as > and the underscore as a space.
        assertEquals(2, border.getSize());
        assertTrue(alex.getMessages().contains("Alex expanded the border by 1 block by completing: story > mine stone"));

        server.getPluginManager().callEvent(new PlayerAdvancementDoneEvent(alex, new Advancement(
                new NamespacedKey("minecraft", "story/smelt_iron"), new AdvancementDisplay(Component.text("Acquire Hardware")))));
        assertTrue(alex.getMessages().contains("Alex expanded the border by 1 block by completing: Acquire Hardware"));

        server.getPluginManager().callEvent(new PlayerAdvancementDoneEvent(alex,
                new Advancement(new NamespacedKey("minecraft", "recipes/misc/charcoal"), null)));
        // smelt_iron raised the border to 3, and the recipe advancement leaves it there.
        assertEquals(3, border.getSize());

        run(console, "eborder mode levels");
        server.getPluginManager().callEvent(new PlayerAdvancementDoneEvent(alex,
                new Advancement(new NamespacedKey("minecraft", "story/root"), null)));
        // In levels mode, advancements no longer count.
        assertEquals(3, border.getSize());
    }

    @Test
    void aGameSurvivesARestart() {
        border.setSize(800);
        run(console, "eborder start");
        // The game is active, with 800 as the size the border had before start.
        server.shutdown();

        startServer();
        assertTrue(run(console, "eborder status").contains("Game Active: Yes"));
        levelUp(server.addPlayer("Alex"), 0, 1);
        // The new server's border is the game's full size again; the level adds one block to it.
        assertEquals(59999969, border.getSize());
        run(console, "eborder stop");
        // Stop after the restart still restores the 800 from before the game, so that size was
        // kept across the shutdown.
        assertEquals(800, border.getSize());
    }
}
