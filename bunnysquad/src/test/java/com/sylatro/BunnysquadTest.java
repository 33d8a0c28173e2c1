/*
 * Exercises the Bunnysquad plugin on a fresh server per test, with the player Alex as owner. click
 * fires PlayerInteractEntityEvent through the plugin manager as a right-click would. Results are
 * read from the rabbit's persistent data under the three keys below, from messages sent to players
 * and from positions after server.tick. tamed feeds berries until the TAMED key appears, so later
 * tests start from a standing, owned bunny. The nested GameRabbit classes give a rabbit a goal
 * selector reached through getHandle, for the test that checks which goals taming removes.
 */
package com.sylatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Rabbit;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Bunnysquad as the server loads it, with right-clicks fired as the game fires them.
 */
class BunnysquadTest {

    /**
     * These must match the namespace and names the plugin stores under, or isTamed and the data
     * checks would find nothing.
     */
    private static final NamespacedKey TAMED = new NamespacedKey("bunnysquad", "bunny_tamed");
    private static final NamespacedKey OWNER = new NamespacedKey("bunnysquad", "bunny_owner");
    private static final NamespacedKey SITTING = new NamespacedKey("bunnysquad", "bunny_sitting");

    @TempDir
    Path folder;

    private Server server;
    private Player owner;

    @BeforeEach
    void start() {
        server = new Server(folder.toFile());
        server.loadPlugin(new File("target/classes"));
        owner = server.addPlayer("Alex");
    }

    /**
     * Returns whether the plugin cancelled the click. The first test expects every main-hand berry
     * try to be cancelled.
     */
    private boolean click(Player player, Rabbit rabbit, EquipmentSlot hand) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, rabbit, hand);
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private void holdBerries(Player player, int amount) {
        player.getInventory().setItemInMainHand(new ItemStack(Material.SWEET_BERRIES, amount));
    }

    private Rabbit rabbitBeside(Player player) {
        return player.getWorld().spawn(player.getLocation().add(1, 0, 0), Rabbit.class);
    }

    /**
     * Checks only that the byte is present, not its value.
     */
    private boolean isTamed(Rabbit rabbit) {
        return rabbit.getPersistentDataContainer().has(TAMED, PersistentDataType.BYTE);
    }

    private Rabbit tamedRabbit() {
        return tamed(rabbitBeside(owner));
    }

    /** Feeds berries until the rabbit is tamed; the chance of 64 failures is about 1 in 10^10. */
    private <T extends Rabbit> T tamed(T rabbit) {
        holdBerries(owner, 64);
        // The loop stops at the first success, so no extra click reaches the tamed rabbit.
        // Emptying the hand afterwards makes the owner's later clicks empty-hand clicks.
        for (int i = 0; i < 64 && !isTamed(rabbit); i++) {
            click(owner, rabbit, EquipmentSlot.HAND);
        }
        owner.getInventory().setItemInMainHand(null);
        return rabbit;
    }

    @Test
    void berriesTameARabbitAndEachTryUsesOne() {
        holdBerries(owner, 64);
        Rabbit rabbit = rabbitBeside(owner);
        int tries = 0;
        while (!isTamed(rabbit) && tries < 64) {
            // Every try, tamed or not, is cancelled, uses one berry and sends one message.
            assertTrue(click(owner, rabbit, EquipmentSlot.HAND));
            tries++;
        }
        assertEquals(64 - tries, owner.getInventory().getItemInMainHand().getAmount());
        List<String> messages = owner.getMessages();
        assertEquals(tries, messages.size());
        assertEquals("You have tamed Bunny!", messages.get(tries - 1));
        assertTrue(messages.subList(0, tries - 1).stream()
                .allMatch("The bunny enjoyed the berry but isn't ready to be tamed yet..."::equals));
        assertEquals(owner.getUniqueId().toString(), rabbit.getPersistentDataContainer().get(OWNER, PersistentDataType.STRING));
        // A freshly tamed bunny has its sitting byte stored as 0, so it starts standing.
        assertEquals((byte) 0, rabbit.getPersistentDataContainer().get(SITTING, PersistentDataType.BYTE));
        assertEquals("Bunny", net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText()
                .serialize(rabbit.customName()));
    }

    @Test
    void aboutThreeTriesInTenTame() {
        int tamed = 0;
        for (int i = 0; i < 400; i++) {
            holdBerries(owner, 1);
            Rabbit rabbit = rabbitBeside(owner);
            click(owner, rabbit, EquipmentSlot.HAND);
            // The last berry leaves the hand empty, tamed or not.
            assertEquals(Material.AIR, owner.getInventory().getItemInMainHand().getType());
            tamed += isTamed(rabbit) ? 1 : 0;
        }
        // 80 to 160 out of 400 is 20 to 40 percent, a wide band around a three-in-ten chance so
        // the random result rarely fails the test.
        assertTrue(tamed > 80 && tamed < 160, tamed + " of 400");
    }

    @Test
    void theOffHandEventDoesNothing() {
        holdBerries(owner, 5);
        Rabbit rabbit = rabbitBeside(owner);
        // An off-hand click is not cancelled, uses no berry and sends nothing, so only the
        // main-hand event is acted on.
        assertFalse(click(owner, rabbit, EquipmentSlot.OFF_HAND));
        assertEquals(5, owner.getInventory().getItemInMainHand().getAmount());
        assertTrue(owner.getMessages().isEmpty());
    }

    @Test
    void anEmptyHandTogglesSittingForTheOwnerOnly() {
        Rabbit rabbit = tamedRabbit();
        // An empty-hand click by the owner is cancelled and toggles the sitting byte.
        assertTrue(click(owner, rabbit, EquipmentSlot.HAND));
        assertEquals("Bunny is now sitting", owner.getMessages().get(owner.getMessages().size() - 1));
        assertEquals((byte) 1, rabbit.getPersistentDataContainer().get(SITTING, PersistentDataType.BYTE));
        click(owner, rabbit, EquipmentSlot.HAND);
        assertEquals("Bunny is now standing", owner.getMessages().get(owner.getMessages().size() - 1));

        Player steve = server.addPlayer("Steve");
        // Another player is refused, and the byte, back to 0 after the owner's second click, is
        // left alone.
        click(steve, rabbit, EquipmentSlot.HAND);
        assertEquals(List.of("This bunny belongs to someone else!"), steve.getMessages());
        assertEquals((byte) 0, rabbit.getPersistentDataContainer().get(SITTING, PersistentDataType.BYTE));
    }

    @Test
    void aStandingBunnyFollowsItsOwnerAndASittingOneStays() {
        Rabbit rabbit = tamedRabbit();
        Location start = owner.getLocation();
        owner.teleport(start.clone().add(5, 0, 0));
        server.tick(1);
        // After a 5-block move, one tick puts the rabbit on the owner's exact location.
        assertEquals(owner.getLocation(), rabbit.getLocation());

        owner.teleport(start.clone().add(40, 0, 0));
        server.tick(10);
        double distance = rabbit.getLocation().distance(owner.getLocation());
        // At 40 blocks the rabbit is teleported near the owner but not onto the same spot, and not
        // into a solid block.
        assertTrue(distance > 0 && distance < 5, "teleported beside the owner: " + distance);
        assertFalse(rabbit.getLocation().getBlock().getType().isSolid());

        click(owner, rabbit, EquipmentSlot.HAND);
        Location sat = rabbit.getLocation();
        owner.teleport(start.clone().add(60, 0, 0));
        // A sitting bunny ignores a 60-block move for 40 ticks.
        server.tick(40);
        assertEquals(sat, rabbit.getLocation());
    }

    @Test
    void aBunnyFollowsItsOwnerIntoAnotherWorld() {
        Rabbit rabbit = tamedRabbit();
        World nether = server.addWorld("world_nether");
        owner.teleport(new Location(nether, 100, 64, 100));
        server.tick(10);
        // Following works across worlds, not just within one.
        assertEquals(nether, rabbit.getWorld());
        assertTrue(rabbit.getLocation().distance(owner.getLocation()) < 5);
    }

    @Test
    void aTamedBunnyIsManagedAgainWhenItsChunkLoadsOrThePluginRestarts() {
        Rabbit unloaded = tamedRabbit();
        unloaded.remove();
        server.tick(10);
        // The chunk loads again: the game makes the rabbit anew, with its taming data.
        Rabbit loaded = rabbitBeside(owner);
        // Only TAMED and OWNER are set, with no SITTING byte, and the bunny still follows, so a
        // missing sitting byte counts as standing.
        loaded.getPersistentDataContainer().set(TAMED, PersistentDataType.BYTE, (byte) 1);
        loaded.getPersistentDataContainer().set(OWNER, PersistentDataType.STRING, owner.getUniqueId().toString());
        server.getPluginManager().callEvent(new EntitiesLoadEvent(loaded.getLocation().getChunk(), List.of(loaded)));
        owner.teleport(owner.getLocation().add(6, 0, 0));
        server.tick(10);
        assertEquals(owner.getLocation(), loaded.getLocation());

        // Reloading the plugin on the same server finds the tamed rabbit again from its stored
        // data alone.
        server.shutdown();
        server.loadPlugin(new File("target/classes"));
        owner.teleport(owner.getLocation().add(6, 0, 0));
        server.tick(10);
        assertEquals(owner.getLocation(), loaded.getLocation());
    }

    /** The game's own rabbit, whose goals the plugin reaches through getHandle. */
    public static class GameRabbit extends Rabbit {
        /**
         * One GameMob per rabbit, so the goals the plugin removes are the ones the taming test
         * later reads through this field.
         */
        public final GameMob handle = new GameMob();

        GameRabbit(Location location) {
            super(location);
        }

        public GameMob getHandle() {
            return handle;
        }
    }

    public static class GameMob {
        public final GoalSelector goalSelector = new GoalSelector();
    }

    public static class GoalSelector {
        /**
         * A LinkedHashSet keeps the order panic, avoid-entity, tempt, so the list the taming test
         * builds has a fixed order.
         */
        final Set<WrappedGoal> availableGoals = new LinkedHashSet<>(List.of(
                new WrappedGoal(new RabbitPanicGoal()), new WrappedGoal(new RabbitAvoidEntityGoal()),
                new WrappedGoal(new TemptGoal())));
    }

    /**
     * Naming the component getGoal gives the record an accessor getGoal() that returns the wrapped
     * goal.
     */
    public record WrappedGoal(Object getGoal) {
    }

    static class RabbitPanicGoal {
    }

    static class RabbitAvoidEntityGoal {
    }

    static class TemptGoal {
    }

    @Test
    void tamingTakesAwayTheFleeGoalsOnly() {
        GameRabbit rabbit = tamed(owner.getWorld().spawn(owner.getLocation().add(1, 0, 0), GameRabbit.class));
        server.tick(1);
        // The check comes one tick after taming. By then both flee goals are gone and only
        // TemptGoal remains.
        assertEquals(List.of(TemptGoal.class), rabbit.handle.goalSelector.availableGoals.stream()
                .map(wrapped -> wrapped.getGoal().getClass()).toList());
    }

    @Test
    void aBunnyPathsToAMonsterAndHitsItAtMostOnceASecond() {
        Rabbit rabbit = tamedRabbit();
        server.tick(1);
        Monster monster = rabbit.getWorld().spawn(rabbit.getLocation().add(0, 0, 8), Monster.class);
        server.tick(10);
        // Ten ticks bring the rabbit onto the monster, which spawned 8 blocks off in Z, with no
        // hit landed yet.
        assertEquals(monster.getLocation(), rabbit.getLocation());
        assertEquals(20, monster.getHealth());
        server.tick(10);
        // One 2-point hit lands during ticks 12 to 21. A second hit one second later would come at
        // tick 32 at the earliest, after the last check at tick 31.
        assertEquals(18, monster.getHealth());
        server.tick(10);
        assertEquals(18, monster.getHealth());
    }

    @Test
    void disablingStopsTheTimersAndKeepsTheTaming() {
        Rabbit rabbit = tamedRabbit();
        // After shutdown, 40 ticks and a 6-block owner move leave the rabbit where it was, while
        // its TAMED byte stays.
        server.shutdown();
        Location before = rabbit.getLocation();
        owner.teleport(owner.getLocation().add(6, 0, 0));
        server.tick(40);
        assertEquals(before, rabbit.getLocation());
        assertTrue(isTamed(rabbit));
    }
}
