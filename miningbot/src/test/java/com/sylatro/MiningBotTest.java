/*
 * Checks the mining bot plugin end to end. start makes a fresh server, world and owner but loads
 * nothing, so each test calls load itself and the last one can place marked armor stands before
 * the plugin starts. The helpers craft the bot item through the server's registered recipes, use
 * it with a right-click event, and hit the stand with a damage event. The tests then tick the
 * scheduler and read the stand's position, the bot's inventory through the plugin's bot manager,
 * messages and open inventories.
 */
package com.sylatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs MiningBot as the server loads it, with clicks and hits fired as the game fires them and the
 * stand-in's scheduler ticking.
 */
class MiningBotTest {

    @TempDir
    Path folder;

    private Server server;
    private World world;
    private Player owner;

    @BeforeEach
    void start() {
        server = new Server(folder.toFile());
        world = server.getWorlds().get(0);
        owner = server.addPlayer("Alex");
    }

    private Main load() {
        return (Main) server.loadPlugin(new File("target/classes"));
    }

    /** Eight redstone around one amethyst shard, as a player lays them in a crafting table. */
    private ItemStack craftBot() {
        ItemStack[] grid = new ItemStack[9];
        // Index 4 is the centre of the row-by-row 3 x 3 grid, so the shard sits in the middle with
        // redstone in all eight other cells.
        Arrays.setAll(grid, i -> new ItemStack(i == 4 ? Material.AMETHYST_SHARD : Material.REDSTONE));
        // craftItem gives null when no registered recipe matches, so before load this yields no
        // bot item.
        return server.craftItem(grid);
    }

    private PlayerInteractEvent rightClick(Player player) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR);
        server.getPluginManager().callEvent(event);
        return event;
    }

    private ArmorStand spawnBot() {
        owner.getInventory().setItemInMainHand(craftBot());
        rightClick(owner);
        // Taking the first armor stand works only because the world holds no other stands when
        // this runs.
        return world.getEntitiesByClass(ArmorStand.class).get(0);
    }

    private EntityDamageByEntityEvent hit(Player player, ArmorStand stand) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, stand, 5);
        server.getPluginManager().callEvent(event);
        return event;
    }

    @Test
    void theRecipeCraftsTheBotItem() {
        load();
        ItemStack bot = craftBot();
        assertEquals(Material.RECOVERY_COMPASS, bot.getType());
        assertTrue(MiningBotItem.isMiningBot(bot));
        assertFalse(MiningBotItem.isMiningBot(new ItemStack(Material.RECOVERY_COMPASS)));

        ItemStack[] grid = new ItemStack[9];
        Arrays.fill(grid, new ItemStack(Material.REDSTONE));
        // Nine redstone without the shard match no recipe.
        assertNull(server.craftItem(grid));
    }

    @Test
    void usingTheItemSpawnsOneBotAtATime() {
        load();
        owner.getInventory().setItemInMainHand(craftBot());
        owner.getInventory().getItemInMainHand().setAmount(2);
        assertTrue(rightClick(owner).isCancelled());
        List<ArmorStand> stands = world.getEntitiesByClass(ArmorStand.class);
        assertEquals(1, stands.size());
        // The owner stands at the spawn, 0, 64, 0, so the bot appears 2 blocks along x and 2 above
        // them. One item of the stack of two is used.
        assertEquals(new Location(world, 2, 66, 0), stands.get(0).getLocation());
        assertEquals(1, owner.getInventory().getItemInMainHand().getAmount());
        assertEquals("Mining Bot spawned! Right-click to open inventory, left-click to recall.", owner.getMessages().get(0));

        // A second use while a bot is active is refused and leaves the held amount at 1.
        rightClick(owner);
        assertEquals("You already have a mining bot active!", owner.getMessages().get(1));
        assertEquals(1, world.getEntitiesByClass(ArmorStand.class).size());
        assertEquals(1, owner.getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void theBotStepsTowardItsOwnerAndJumpsWhenFarBehind() {
        load();
        ArmorStand stand = spawnBot();
        // The bot starts at 2, 66, 0, about 10.2 blocks from the owner at 12, 64, 0. After one
        // tick it must be 0.25 to 0.31 closer, which is a single step rather than a jump.
        owner.teleport(new Location(world, 12, 64, 0));
        double before = stand.getLocation().distance(owner.getLocation());
        server.tick(1);
        double step = before - stand.getLocation().distance(owner.getLocation());
        assertTrue(step > 0.25 && step <= 0.31, "step " + step);

        // About 98 blocks behind, the bot instead jumps to within 5 blocks in one tick.
        owner.teleport(new Location(world, 100, 64, 0));
        server.tick(1);
        assertTrue(stand.getLocation().distance(owner.getLocation()) < 5);

        World nether = server.addWorld("world_nether");
        owner.teleport(new Location(nether, 8, 64, 8));
        server.tick(2);
        // The world must be checked first, because distance throws IllegalArgumentException for
        // points in two worlds.
        assertEquals(nether, stand.getWorld());
        assertTrue(stand.getLocation().distance(owner.getLocation()) < 5);
    }

    @Test
    void theBotMinesTheNearestVisibleOreInItsChunk() {
        Main plugin = load();
        ArmorStand stand = spawnBot();
        // The bot hovers at 2, 66, 0 in chunk 0, 0. Coal lies open to the air; diamond is buried
        // in stone; iron lies open but in the next chunk.
        world.getBlockAt(5, 66, 3).setType(Material.COAL_ORE);
        // Block x -2 lies in chunk -1, since -2 >> 4 is -1, while the bot at x 2 is in chunk 0.
        world.getBlockAt(-2, 66, 0).setType(Material.IRON_ORE);
        world.getBlockAt(6, 60, 6).setType(Material.DIAMOND_ORE);
        for (int[] side : new int[][] {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}}) {
            world.getBlockAt(6 + side[0], 60 + side[1], 6 + side[2]).setType(Material.STONE);
        }
        MiningBotEntity bot = plugin.getBotManager().getBotByEntity(stand);
        // The coal is about 4.2 blocks from the bot. It is still there after 10 ticks but gone
        // after 20 and in the bot's first slot, so it is mined on one of ticks 11 to 20.
        server.tick(10);
        assertEquals(Material.COAL_ORE, world.getType(5, 66, 3));
        server.tick(10);
        assertEquals(Material.AIR, world.getType(5, 66, 3));
        assertEquals(Material.COAL_ORE, bot.getInventory().getItem(0).getType());

        // Sixty more ticks pass with the diamond and iron in place and slot 1 empty, so neither
        // the buried ore nor the ore in the other chunk is taken.
        server.tick(60);
        assertEquals(Material.DIAMOND_ORE, world.getType(6, 60, 6));
        assertEquals(Material.IRON_ORE, world.getType(-2, 66, 0));
        assertNull(bot.getInventory().getItem(1));
    }

    @Test
    void onlyTheOwnerOpensTheBotAndNoHitHurtsIt() {
        load();
        ArmorStand stand = spawnBot();
        server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(owner, stand));
        assertEquals("§6Mining Bot Inventory - Alex", owner.getOpenInventory().getTitle());

        Player steve = server.addPlayer("Steve");
        PlayerInteractAtEntityEvent click = new PlayerInteractAtEntityEvent(steve, stand);
        server.getPluginManager().callEvent(click);
        // Another player's click is cancelled and opens nothing. The hit below is cancelled too,
        // each with the same refusal message, and the stand is left standing.
        assertTrue(click.isCancelled());
        assertNull(steve.getOpenInventory());
        assertTrue(hit(steve, stand).isCancelled());
        assertEquals(List.of("This is not your mining bot!", "This is not your mining bot!"), steve.getMessages());
        assertTrue(stand.isValid());
    }

    @Test
    void hittingYourBotRecallsItWithItsInventory() {
        Main plugin = load();
        ArmorStand stand = spawnBot();
        plugin.getBotManager().getBotByEntity(stand).getInventory().addItem(new ItemStack(Material.COAL_ORE, 5));
        // Hitting your own bot cancels the damage, removes the stand and puts the bot item back in
        // the main hand, with its contents listed in the lore.
        assertTrue(hit(owner, stand).isCancelled());
        assertFalse(stand.isValid());
        ItemStack recalled = owner.getInventory().getItemInMainHand();
        assertTrue(MiningBotItem.isMiningBot(recalled));
        assertTrue(recalled.getItemMeta().getLore().contains("§7• Coal Ore §fx5"));

        // Using the recalled item spawns a new bot whose first slot again holds the 5 coal ore, so
        // the contents are restored on respawn.
        rightClick(owner);
        MiningBotEntity again = plugin.getBotManager().getBotByOwner(owner.getUniqueId());
        assertNotNull(again);
        assertEquals(5, again.getInventory().getItem(0).getAmount());
        assertEquals(Material.COAL_ORE, again.getInventory().getItem(0).getType());
    }

    @Test
    void standsInTheWorldAreTakenUpAndKeptWithTheirContentsOverARestart() {
        // The stand and its two data keys are set before load, so the plugin must find marked
        // stands already in the world when it is enabled and register each under the owner read
        // from the string key.
        ArmorStand stand = world.spawn(new Location(world, 30, 64, 0), ArmorStand.class);
        stand.getPersistentDataContainer().set(new NamespacedKey("miningbot", "mining_bot_entity"), PersistentDataType.BOOLEAN, true);
        stand.getPersistentDataContainer().set(new NamespacedKey("miningbot", "mining_bot_owner"), PersistentDataType.STRING,
                owner.getUniqueId().toString());
        Main plugin = load();
        assertNotNull(plugin.getBotManager().getBotByOwner(owner.getUniqueId()));
        // From 30 blocks away, the stand is within 5 of the owner at spawn after one tick, so a
        // stand taken up this way follows like a spawned one.
        server.tick(1);
        assertTrue(stand.getLocation().distance(owner.getLocation()) < 5);

        plugin.getBotManager().getBotByEntity(stand).getInventory().addItem(new ItemStack(Material.COAL_ORE, 5));

        server.shutdown();
        // Disabling leaves the stand in the world. The second load makes a new plugin instance in
        // a new class loader, so the 5 coal can only come from what the first instance left
        // behind.
        assertTrue(stand.isValid());
        MiningBotEntity again = load().getBotManager().getBotByEntity(stand);
        assertEquals(Material.COAL_ORE, again.getInventory().getItem(0).getType());
        assertEquals(5, again.getInventory().getItem(0).getAmount());
    }
}
