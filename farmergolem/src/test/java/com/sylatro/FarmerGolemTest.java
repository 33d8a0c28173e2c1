/*
 * Checks the crop golem plugin end to end. start makes a fresh server per test, loads the plugin
 * and adds a player. The helpers then lay hay, pumpkins, aged crops and chests at height 64 around
 * the origin, and each test advances time with server.tick and reads block ages, the golem's
 * position and AI, chest slots and dropped items. The helpers depend on that order, because
 * placePumpkin fires its event to whatever listeners the loaded plugin registered. Every
 * coordinate is an offset from the golem built at 0.5, 64, 0.5.
 */
package com.sylatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs FarmerGolem as the server loads it, with block placing fired as the game fires it and the
 * farming task ticked once a second (20 ticks).
 */
class FarmerGolemTest {

    @TempDir
    Path folder;

    private Server server;
    private World world;
    private Player player;

    @BeforeEach
    void start() {
        // Making the server also makes it Bukkit's current one, so a new instance per test keeps
        // static calls away from an earlier test's worlds. The temporary folder holds the plugin's
        // data folder.
        server = new Server(folder.toFile());
        world = server.getWorlds().get(0);
        // The plugin and its plugin.yml must already be compiled into target/classes; otherwise
        // loadPlugin throws IllegalArgumentException and every test fails in setup.
        server.loadPlugin(new File("target/classes"));
        player = server.addPlayer("Alex");
    }

    /** Places a carved pumpkin on top of the column at x, z, as a player does. */
    private void placePumpkin(int x, int y, int z) {
        Block pumpkin = world.getBlockAt(x, y, z);
        // The pumpkin is in the world before the event fires, as when the game reports a
        // placement, so the listener sees the finished pattern.
        pumpkin.setType(Material.CARVED_PUMPKIN);
        server.getPluginManager().callEvent(new BlockPlaceEvent(pumpkin, player));
    }

    /** A golem built from two hay blocks at 0, 64, 0 and 0, 65, 0. */
    private IronGolem buildGolem() {
        world.getBlockAt(0, 64, 0).setType(Material.HAY_BLOCK);
        world.getBlockAt(0, 65, 0).setType(Material.HAY_BLOCK);
        placePumpkin(0, 66, 0);
        // Throws IndexOutOfBoundsException when the pattern made no golem, so a test using this
        // fails here rather than later.
        return world.getEntitiesByClass(IronGolem.class).get(0);
    }

    private Block crop(int x, int z, Material type, int age) {
        world.setBlockData(x, 64, z, new Ageable(type, age));
        return world.getBlockAt(x, 64, z);
    }

    private int age(Block block) {
        return ((Ageable) block.getBlockData()).getAge();
    }

    private Inventory chest(int x, int z) {
        Block block = world.getBlockAt(x, 64, z);
        block.setType(Material.CHEST);
        return ((Container) block.getState()).getInventory();
    }

    @Test
    void aPumpkinOnTwoHayBlocksBecomesACropGolem() {
        IronGolem golem = buildGolem();
        for (int y = 64; y <= 66; y++) {
            assertEquals(Material.AIR, world.getType(0, y, 0));
        }
        assertEquals(new Location(world, 0.5, 64, 0.5), golem.getLocation());
        assertEquals("§6Crop Golem", PlainTextComponentSerializer.plainText().serialize(golem.customName()));
        assertTrue(golem.isCustomNameVisible() && golem.isPlayerCreated() && golem.isPersistent());
        assertEquals(List.of("✨ You have created a Crop Golem! It will help tend to your crops."), player.getMessages());
    }

    @Test
    void aPumpkinOnOneHayBlockOnStoneOrRefusedStaysAPumpkin() {
        world.getBlockAt(10, 64, 0).setType(Material.STONE);
        world.getBlockAt(10, 65, 0).setType(Material.HAY_BLOCK);
        placePumpkin(10, 66, 0);
        world.getBlockAt(20, 64, 0).setType(Material.HAY_BLOCK);
        world.getBlockAt(20, 65, 0).setType(Material.STONE);
        placePumpkin(20, 66, 0);
        assertEquals(Material.CARVED_PUMPKIN, world.getType(10, 66, 0));
        assertEquals(Material.CARVED_PUMPKIN, world.getType(20, 66, 0));
        assertTrue(world.getEntitiesByClass(IronGolem.class).isEmpty());

        // Another plugin, such as a protected area's, refuses the placing.
        world.getBlockAt(30, 64, 0).setType(Material.HAY_BLOCK);
        world.getBlockAt(30, 65, 0).setType(Material.HAY_BLOCK);
        Block pumpkin = world.getBlockAt(30, 66, 0);
        pumpkin.setType(Material.CARVED_PUMPKIN);
        BlockPlaceEvent refused = new BlockPlaceEvent(pumpkin, player);
        refused.setCancelled(true);
        server.getPluginManager().callEvent(refused);
        assertEquals(Material.HAY_BLOCK, world.getType(30, 64, 0));
        assertTrue(world.getEntitiesByClass(IronGolem.class).isEmpty());
    }

    @Test
    void theGolemHarvestsTheNearestRipeCropAndStoresTheYield() {
        IronGolem golem = buildGolem();
        Block wheat = crop(3, 0, Material.WHEAT, 7);
        Block potatoes = crop(-8, 0, Material.POTATOES, 7);
        Block unripe = crop(0, 2, Material.CARROTS, 6);
        Inventory chest = chest(0, -6);

        // Wheat at distance 3 and potatoes at 8 are both ripe at age 7, the maximum, but the
        // carrots at distance 2 are only at 6. The nearest ripe crop is therefore the wheat, and
        // after the first tick the golem stands centred on it at 3.5, 64, 0.5.
        server.tick(1);
        assertEquals(wheat.getLocation().add(0.5, 0, 0.5), golem.getLocation());
        server.tick(20);
        // By tick 21 the wheat has been cut and is back at age 0, while the other two crops are
        // untouched.
        assertEquals(0, age(wheat));
        assertEquals(7, age(potatoes));
        assertEquals(6, age(unripe));

        server.tick(60);
        assertEquals(Material.WHEAT, chest.getItem(0).getType());
        assertEquals(Material.WHEAT_SEEDS, chest.getItem(1).getType());
        // Deposited, the golem rests: from its next run its AI is off and the ripe potatoes wait.
        server.tick(20);
        assertFalse(golem.hasAI());
        server.tick(100);
        assertEquals(7, age(potatoes));
    }

    @Test
    void whatDoesNotFitStaysCarried() {
        buildGolem();
        crop(3, 0, Material.WHEAT, 7);
        Inventory chest = chest(0, -6);
        // Every slot holds dirt except slot 5, which holds 63 wheat, so the chest has room for
        // exactly one more wheat and none for the seeds.
        for (int slot = 0; slot < chest.getSize(); slot++) {
            chest.setItem(slot, new ItemStack(Material.DIRT, 64));
        }
        chest.setItem(5, new ItemStack(Material.WHEAT, 63));

        server.tick(81);
        assertEquals(64, chest.getItem(5).getAmount());
        assertEquals(Material.DIRT, chest.getItem(6).getType());
        // Nothing is dropped on the ground, so the rest of the yield stays with the golem.
        assertTrue(world.getEntitiesByClass(Item.class).isEmpty());
    }

    @Test
    void withNoChestTheGolemRestsAfterTheHarvest() {
        IronGolem golem = buildGolem();
        Block wheat = crop(3, 0, Material.WHEAT, 7);
        server.tick(21);
        assertEquals(0, age(wheat));
        server.tick(20);
        assertFalse(golem.hasAI());
        assertTrue(world.getEntitiesByClass(Item.class).isEmpty());
    }

    @Test
    void aGolemStrayingPastTwelveBlocksIsBroughtBack() {
        IronGolem golem = buildGolem();
        Location made = golem.getLocation();
        golem.teleport(made.clone().add(20, 0, 0));
        server.tick(1);
        assertTrue(golem.getLocation().distance(made) <= 12);

        // distance throws IllegalArgumentException for points in two worlds, so passing this also
        // proves the golem was brought back to the first world.
        golem.teleport(new Location(server.addWorld("world_nether"), 0, 64, 0));
        server.tick(20);
        assertTrue(golem.getLocation().distance(made) <= 12);
    }

    @Test
    void aGolemNearTheEdgeTakesOnlyCropsInsideItsArea() {
        IronGolem golem = buildGolem();
        // The golem now stands at 10.5, 64, 0.5. The wheat at 22 is about 12 blocks from it but 22
        // from where it was built. The wheat at -4 is about 4 from the building point but 14 from
        // the golem. The harvest therefore shows the area is centred on the building point.
        golem.teleport(golem.getLocation().add(10, 0, 0));
        Block outside = crop(22, 0, Material.WHEAT, 7);
        Block inside = crop(-4, 0, Material.WHEAT, 7);
        server.tick(21);
        assertEquals(0, age(inside));
        assertEquals(7, age(outside));
    }

    @Test
    void disablingStopsTheTaskAndForgetsTheGolems() {
        buildGolem();
        Block wheat = crop(3, 0, Material.WHEAT, 7);
        // shutdown runs onDisable, and sixty more ticks leave the ripe wheat uncut, so no farming
        // task outlives the plugin.
        server.shutdown();
        server.tick(60);
        assertEquals(7, age(wheat));
    }
}
