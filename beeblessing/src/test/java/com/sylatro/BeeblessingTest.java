/*
 * Runs the Beeblessing plugin end to end. start can write config.yml into a fresh plugin folder,
 * then builds a Server over that folder and loads the plugin. The helpers then place crops at Y
 * 64, storage blocks beside them and bees two blocks up. Nothing happens between server.tick
 * calls, so every growth, harvest and rest falls inside them. Assertions afterwards read block
 * ages and types, container slots, bee positions and messages. start must run first, because the
 * helpers use the world it sets.
 */
package com.sylatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.data.Ageable;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Bee;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Beeblessing as the server loads it, ticked by the stand-in's scheduler. Each test writes
 * the settings it needs into config.yml before the start, so that bees work at once.
 */
class BeeblessingTest {

    /** Bees work on every tick and finish growing at once. */
    private static final String QUICK = "bee:\n  growth-time-seconds: 0\ntask:\n  interval-ticks: 1\n";

    /**
     * JUnit gives each test a new directory, so no test sees another test's config.yml, and the
     * server takes that directory as its root.
     */
    @TempDir
    Path folder;

    private Server server;
    private World world;
    private Main plugin;

    /**
     * The file the plugin reads on enable and writes its defaults to.
     */
    private Path configFile() {
        return folder.resolve("plugins/Beeblessing/config.yml");
    }

    /**
     * With null, no file is written and the plugin creates its own. Otherwise the parent folders
     * are made first, since Files.writeString does not create them. The file must be in place
     * before loadPlugin because the settings are read on enable.
     */
    private void start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        server = new Server(folder.toFile());
        world = server.getWorlds().get(0);
        plugin = (Main) server.loadPlugin(new File("target/classes"));
    }

    private Block crop(int x, int z, Material type, int age) {
        world.setBlockData(x, 64, z, new Ageable(type, age));
        return world.getBlockAt(x, 64, z);
    }

    private int age(Block block) {
        return ((Ageable) block.getBlockData()).getAge();
    }

    /**
     * Centred in the column at Y 66. A bee sent to work is moved to Y 65, straight above its crop,
     * which is how working and the growth test tell that it started.
     */
    private Bee bee(int x, int z) {
        return world.spawn(new Location(world, x + 0.5, 66, z + 0.5), Bee.class);
    }

    private Container storage(int x, int z, Material type) {
        Block block = world.getBlockAt(x, 64, z);
        block.setType(type);
        return (Container) block.getState();
    }

    @Test
    void theFirstStartWritesEveryKeyAndAFileMissingKeysGetsThem() throws Exception {
        start(null);
        YamlConfiguration written = YamlConfiguration.loadConfiguration(configFile().toFile());
        for (String key : List.of("bee.cooldown-seconds", "bee.growth-time-seconds", "bee.detection-radius",
                "bee.detection-radius-vertical", "bee.max-bees-per-chunk", "bee.scan-retry-seconds",
                "particles.enabled", "particles.growth-particles", "particles.completion-particles",
                "harvest.enabled", "harvest.storage-priority", "harvest.storage-search-radius",
                "task.interval-ticks", "performance.max-scans-per-cycle")) {
            assertTrue(written.contains(key), key);
        }
        server.shutdown();

        List<String> warnings = new ArrayList<>();
        // Attached before the second start, so warnings logged while the config loads are caught.
        Logger.getLogger("Beeblessing").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Only two keys, one with an unknown storage name, so the merge has to keep existing
        // values, add the missing ones and drop the bad entry.
        Files.writeString(configFile(), "bee:\n  cooldown-seconds: 7\nharvest:\n  storage-priority: [barrel, crate]\n");
        start(null);
        YamlConfiguration merged = YamlConfiguration.loadConfiguration(configFile().toFile());
        assertEquals(7, merged.getInt("bee.cooldown-seconds", 0));
        // growth-time-seconds was absent, so its default of 5 was written in.
        assertEquals(5, merged.getInt("bee.growth-time-seconds", 0));
        // crate matches no Material, so only BARREL is parsed and a warning is logged.
        assertEquals(List.of(Material.BARREL), plugin.getConfigManager().getHarvestStorageMaterials());
        assertTrue(warnings.contains("Invalid storage type in config: crate"), warnings.toString());
    }

    @Test
    void beesGrowEachKindOfCropToItsMaximumAgeThenRest() throws Exception {
        start(QUICK + "harvest:\n  enabled: false\n");
        int x = 0;
        for (Material type : List.of(Material.WHEAT, Material.CARROTS, Material.POTATOES, Material.BEETROOTS,
                Material.NETHER_WART, Material.COCOA, Material.SWEET_BERRY_BUSH, Material.PUMPKIN_STEM,
                Material.MELON_STEM)) {
            // Each crop starts at age 1 with its bee two blocks off in Z. x moves 40 per kind, so
            // every pair has chunks of its own.
            Block crop = crop(x, 0, type, 1);
            Bee bee = bee(x, 2);
            server.tick(1);
            // With growth-time-seconds 0, one tick takes the crop from age 1 to the maximum for
            // its kind.
            assertEquals(((Ageable) crop.getBlockData()).getMaximumAge(), age(crop), type.name());
            assertEquals(new Location(world, x + 0.5, 65, 0.5), bee.getLocation());
            x += 40;
        }

        // The bee that grew the wheat rests for cooldown-seconds and leaves a new crop alone.
        Block unripe = crop(0, 4, Material.WHEAT, 0);
        server.tick(5);
        assertEquals(0, age(unripe));
    }

    @Test
    void caneBambooAndCactusShorterThanThreeGrowOneBlock() throws Exception {
        start(QUICK);
        world.getBlockAt(0, 64, 0).setType(Material.SUGAR_CANE);
        world.getBlockAt(0, 65, 0).setType(Material.SUGAR_CANE);
        bee(0, 2);
        server.tick(1);
        assertEquals(Material.SUGAR_CANE, world.getType(0, 66, 0));

        // The cane is now three blocks high, so a fresh bee leaves it as it is.
        bee(0, 3);
        // Y 67 stays air: a column already three high gets no more.
        server.tick(1);
        assertEquals(Material.AIR, world.getType(0, 67, 0));

        world.getBlockAt(100, 64, 0).setType(Material.CACTUS);
        bee(100, 2);
        server.tick(1);
        assertEquals(Material.CACTUS, world.getType(100, 65, 0));

        // Bamboo grows a stalk; its age, the stalk's thickness, stays.
        world.getBlockAt(200, 64, 0).setType(Material.BAMBOO);
        bee(200, 2);
        server.tick(1);
        assertEquals(Material.BAMBOO, world.getType(200, 65, 0));
        assertEquals(0, age(world.getBlockAt(200, 64, 0)));
    }

    @Test
    void beesHarvestRipeCropsIntoTheFirstStorageByPriority() throws Exception {
        // The chest at X 2 is nearer the wheat than the barrel at X 6, yet BARREL comes first in
        // the list, so list order outweighs distance.
        start(QUICK + "harvest:\n  storage-priority: [BARREL, CHEST]\n");
        Container chest = storage(2, 0, Material.CHEST);
        Container barrel = storage(6, 0, Material.BARREL);
        Block wheat = crop(0, 0, Material.WHEAT, 7);
        bee(0, 2);
        server.tick(1);
        assertEquals(0, age(wheat));
        assertEquals(Material.WHEAT, barrel.getInventory().getItem(0).getType());
        assertNull(chest.getInventory().getItem(0));

        // The carrots at X 100 have no storage block near them and are left ripe.
        Block lonely = crop(100, 0, Material.CARROTS, 7);
        bee(100, 2);
        server.tick(1);
        assertEquals(7, age(lonely));
    }

    @Test
    void harvestDisabledLeavesRipeCropsAlone() throws Exception {
        start(QUICK + "harvest:\n  enabled: false\n");
        Container chest = storage(2, 0, Material.CHEST);
        Block wheat = crop(0, 0, Material.WHEAT, 7);
        bee(0, 2);
        server.tick(3);
        assertEquals(7, age(wheat));
        assertNull(chest.getInventory().getItem(0));
    }

    /** Counts the bees sent to work: each stands over its crop. */
    private long working(List<Bee> bees) {
        // Freshly spawned bees are at Y 66, so only a bee that has been moved over a crop counts.
        return bees.stream().filter(bee -> bee.getLocation().getY() == 65).count();
    }

    @Test
    void perChunkAndPerCycleLimitsBoundTheBeesStartingWork() throws Exception {
        // A growth time of 1000 seconds keeps every crop growing for the whole test, so a bee that
        // starts work stays at Y 65.
        start("bee:\n  growth-time-seconds: 1000\n  max-bees-per-chunk: 1\ntask:\n  interval-ticks: 1\n"
                + "performance:\n  max-scans-per-cycle: 2\n");
        // Three bees stand in chunk 0, 0 over three crops in chunk 1, 0.
        List<Bee> sameChunk = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            crop(20 + i, 0, Material.WHEAT, 0);
            sameChunk.add(bee(8 + i, 0));
        }
        // Three ticks are three cycles, yet only one of the bees from chunk 0, 0 has started, so
        // the per-chunk limit of 1 holds across cycles.
        server.tick(3);
        assertEquals(1, working(sameChunk));
        // After chunk 0, 0 unloads, the next tick starts exactly one more of the two waiting bees.
        world.unloadChunk(0, 0);
        server.tick(1);
        assertEquals(2, working(sameChunk));

        // Three bees in three chunks of their own: two scans a cycle.
        List<Bee> apart = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            crop(200 + 40 * i, 0, Material.WHEAT, 0);
            apart.add(bee(200 + 40 * i, 2));
        }
        // X 200, 240 and 280 fall in chunks 12, 15 and 17, so the per-chunk limit does not bind.
        // One tick starts two of the three bees because max-scans-per-cycle is 2.
        server.tick(1);
        assertEquals(2, working(apart));
    }

    @Test
    void theCommandShowsTheVersionAndReloadRereadsTheFile() throws Exception {
        start(QUICK + "harvest:\n  enabled: false\n");
        var console = server.getConsoleSender();
        server.dispatchCommand(console, "beeblessing");
        assertEquals(List.of("Beeblessing v1.0.0", "Use /beeblessing reload to reload the configuration"), console.getMessages());

        Player player = server.addPlayer("Alex");
        server.dispatchCommand(player, "beeblessing reload");
        assertEquals(List.of("You don't have permission to reload the configuration!"), player.getMessages());

        Container chest = storage(2, 0, Material.CHEST);
        Block wheat = crop(0, 0, Material.WHEAT, 7);
        bee(0, 2);
        server.tick(2);
        assertEquals(7, age(wheat));
        // Edits only the file on disk, so reload has to reread it for harvest to turn on.
        Files.writeString(configFile(), Files.readString(configFile()).replace("enabled: false", "enabled: true"));
        player.setOp(true);
        server.dispatchCommand(player, "beeblessing reload");
        // Index 1, since the refusal from the first attempt is still at index 0.
        assertEquals("Beeblessing configuration reloaded!", player.getMessages().get(1));
        server.tick(1);
        assertEquals(0, age(wheat));
        assertEquals(Material.WHEAT, chest.getInventory().getItem(0).getType());
    }

    @Test
    void disablingStopsTheTask() throws Exception {
        // The plugin is disabled before the crop and bee exist. Five ticks then leave the wheat at
        // age 0, showing that no scheduled task outlives the disable.
        start(QUICK);
        server.shutdown();
        Block wheat = crop(0, 0, Material.WHEAT, 0);
        bee(0, 2);
        server.tick(5);
        assertEquals(0, age(wheat));
    }
}
