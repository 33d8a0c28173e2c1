package com.sylatro;

import com.destroystokyo.paper.entity.Pathfinder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Rabbit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class BunnyTamingListener implements Listener {

    private final JavaPlugin plugin;
    /**
     * Keyed by rabbit UUID and held in memory only; the taming keys themselves stay on the entity.
     */
    private final Map<UUID, TamedBunnySession> tamedBunnies = new HashMap<>();
    private final Random random = new Random();

    // Persistent data keys
    private final NamespacedKey TAMED_KEY;
    private final NamespacedKey OWNER_KEY;
    private final NamespacedKey SITTING_KEY;

    // Bunny behavior constants
    private static final double FOLLOW_DISTANCE = 3.0;
    private static final double TELEPORT_DISTANCE = 12.0;
    /**
     * Compared against nextDouble(), which is in [0, 1), so about 3 in 10 berries succeed.
     */
    private static final double TAMING_CHANCE = 0.3; // 30% chance
    private static final double ENEMY_DETECTION_RANGE = 15.0;
    private static final double ENEMY_ATTACK_RANGE = 3.0;
    private static final double ENEMY_DAMAGE = 2.0; // 1 heart

    public BunnyTamingListener(JavaPlugin plugin) {
        this.plugin = plugin;
        this.TAMED_KEY = new NamespacedKey(plugin, "bunny_tamed");
        this.OWNER_KEY = new NamespacedKey(plugin, "bunny_owner");
        this.SITTING_KEY = new NamespacedKey(plugin, "bunny_sitting");
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        // The off-hand fires its own interact event, so only the main hand is handled and each
        // click acts once; a null hand is treated as the main hand.
        if (event.getHand() != null && event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        Player player = event.getPlayer();
        Entity entity = event.getRightClicked();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (!(entity instanceof Rabbit rabbit)) {
            return;
        }

        PersistentDataContainer pdc = rabbit.getPersistentDataContainer();

        // Check if this is an already tamed bunny
        if (pdc.has(TAMED_KEY, PersistentDataType.BYTE)) {
            // Toggle sit/stand on tamed bunnies - cancel the event to prevent other
            // interactions
            if (item == null || item.getType() == Material.AIR) {
                handleTamedBunnyInteraction(player, rabbit);
                event.setCancelled(true);
            }
            // Tamed bunnies never reach the berry branch; clicking one while holding any item
            // returns here without cancelling, so the normal interaction still happens.
            return;
        }

        // Check if player is trying to feed a sweet berry to an untamed bunny
        if (item != null && item.getType() == Material.SWEET_BERRIES) {
            attemptTaming(player, rabbit, item);
            // The event is cancelled whether taming succeeds or fails, because a berry is used
            // either way.
            event.setCancelled(true);
        }
    }

    /**
     * Each berry gives one TAMING_CHANCE roll and is always used up; a stack of exactly 1 is
     * replaced with AIR instead of being set to 0.
     */
    private void attemptTaming(Player player, Rabbit rabbit, ItemStack item) {
        // Calculate taming success
        if (random.nextDouble() < TAMING_CHANCE) {
            // Successful taming
            tameBunny(player, rabbit);

            // Consume the sweet berry
            if (item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
            } else {
                player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
            }
        } else {
            // Failed taming, but still consume the berry
            spawnFailureParticles(rabbit);

            // Consume the sweet berry even on failure
            if (item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
            } else {
                player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
            }

            player.sendActionBar(Component.text("The bunny enjoyed the berry but isn't ready to be tamed yet..."));
        }
    }

    /**
     * Writes all three keys. The owner is stored as the UUID's string form, and isOwner compares
     * strings against it.
     */
    private void tameBunny(Player player, Rabbit rabbit) {
        PersistentDataContainer pdc = rabbit.getPersistentDataContainer();

        // Set taming data
        pdc.set(TAMED_KEY, PersistentDataType.BYTE, (byte) 1);
        pdc.set(OWNER_KEY, PersistentDataType.STRING, player.getUniqueId().toString());
        pdc.set(SITTING_KEY, PersistentDataType.BYTE, (byte) 0);

        // Enable AI for tamed bunnies (they need AI to move and follow)
        rabbit.setAI(true);

        // Set a custom name if it doesn't have one
        if (rabbit.customName() == null) {
            rabbit.customName(Component.text("Bunny"));
        }

        // Spawn taming success particles
        spawnTamingParticles(rabbit);

        // Play success sound
        rabbit.getWorld().playSound(rabbit.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);

        // Send success message
        String bunnyName = getBunnyName(rabbit);
        player.sendActionBar(Component.text("You have tamed " + bunnyName + "!"));

        // Start managing this bunny
        startManagingBunny(rabbit);

        // Schedule removing flee goals on the next tick
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Runs one tick later and looks the session up by UUID, so nothing happens if the
            // session has already been stopped by then.
            TamedBunnySession s = tamedBunnies.get(rabbit.getUniqueId());
            if (s != null) {
                removeFleeGoals(rabbit, s);
            }
        }, 1L);
    }

    private void handleTamedBunnyInteraction(Player player, Rabbit rabbit) {
        // Check if player is the owner
        if (!isOwner(player, rabbit)) {
            player.sendActionBar(Component.text("This bunny belongs to someone else!"));
            return;
        }

        // Toggle sitting state
        PersistentDataContainer pdc = rabbit.getPersistentDataContainer();
        // A missing key counts as standing; only the value 1 means sitting.
        byte currentSittingByte = pdc.getOrDefault(SITTING_KEY, PersistentDataType.BYTE, (byte) 0);
        boolean currentlySitting = currentSittingByte == 1;
        boolean newSittingState = !currentlySitting;

        byte newSittingByte = newSittingState ? (byte) 1 : (byte) 0;
        pdc.set(SITTING_KEY, PersistentDataType.BYTE, newSittingByte);

        // When sitting, disable AI and set velocity to zero to prevent sliding
        if (newSittingState) {
            // Turning off AI stops the rabbit's own movement. The timer turns it back on only
            // after the bunny stands.
            rabbit.setAI(false);
            rabbit.setVelocity(new Vector(0, 0, 0));
            rabbit.setGravity(true); // Keep gravity so they stay on ground
        } else {
            rabbit.setAI(true);
            rabbit.setGravity(true);
        }

        String bunnyName = getBunnyName(rabbit);
        String action = newSittingState ? "sitting" : "standing";

        player.sendActionBar(Component.text(bunnyName + " is now " + action));

        // Play a sound
        rabbit.getWorld().playSound(rabbit.getLocation(), Sound.ENTITY_RABBIT_AMBIENT, 0.5f, 1.0f);
    }

    /**
     * One session per rabbit UUID. It goes into the map before the timer starts, and the task is
     * attached only after runTaskTimer returns.
     */
    private void startManagingBunny(Rabbit rabbit) {
        UUID bunnyId = rabbit.getUniqueId();

        TamedBunnySession session = new TamedBunnySession(bunnyId);
        tamedBunnies.put(bunnyId, session);

        // A delay of 0 makes the first run happen on the next tick; after that it runs every 10
        // ticks (0.5 s at 20 ticks per second).
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // A removed or dead rabbit ends its session and cancels this task.
            if (!rabbit.isValid() || rabbit.isDead()) {
                stopManagingBunny(bunnyId);
                return;
            }

            PersistentDataContainer pdc = rabbit.getPersistentDataContainer();
            String ownerIdString = pdc.get(OWNER_KEY, PersistentDataType.STRING);

            if (ownerIdString == null) {
                stopManagingBunny(bunnyId);
                return;
            }

            Player owner = Bukkit.getPlayer(UUID.fromString(ownerIdString));
            if (owner == null || !owner.isOnline()) {
                // The timer keeps running while the owner is offline and picks up again once they
                // are back.
                return; // Keep the bunny but don't manage it
            }

            // Check if bunny should be sitting
            byte sittingByte = pdc.getOrDefault(SITTING_KEY, PersistentDataType.BYTE, (byte) 0);
            boolean isSitting = sittingByte == 1;

            // Sitting is checked before flee removal and movement, so a sitting bunny never moves
            // or attacks. Velocity is zeroed on every run.
            if (isSitting) {
                if (rabbit.hasAI()) {
                    rabbit.setAI(false);
                }
                rabbit.setVelocity(new Vector(0, 0, 0));
                return;
            }

            // Ensure panic/flee goals are removed so bunnies don't flee from hostile mobs
            if (!session.isFleeGoalsRemoved()) {
                removeFleeGoals(rabbit, session);
            }

            // Handle bunny movement and combat logic
            handleBunnyMovement(owner, rabbit, session);
        }, 0L, 10L); // Run every 0.5 seconds

        session.setTask(task);
    }

    private void handleBunnyMovement(Player owner, Rabbit rabbit, TamedBunnySession session) {
        Location ownerLoc = owner.getLocation();
        Location bunnyLoc = rabbit.getLocation();
        // Measured once per run and used for the teleport, follow and early-return checks below. An
        // owner in another world, such as through a portal, counts as too far, so the bunny joins them.
        double distanceToOwner = ownerLoc.getWorld() == bunnyLoc.getWorld() ? ownerLoc.distance(bunnyLoc) : Double.MAX_VALUE;

        // If too far from owner, teleport close
        if (distanceToOwner > TELEPORT_DISTANCE) {
            Location teleportLoc = findSafeTeleportLocation(ownerLoc);
            if (teleportLoc != null) {
                rabbit.teleport(teleportLoc);
                spawnTeleportParticles(teleportLoc);
                // The old target is dropped so the bunny does not chase an enemy it was pulled
                // away from.
                session.setCurrentTarget(null); // Clear target when teleporting
            }
            // Returns even if no spot was found, so there is no combat or following on a teleport
            // run.
            return;
        }

        // Ensure AI is enabled for non-sitting bunnies
        if (!rabbit.hasAI()) {
            rabbit.setAI(true);
        }

        // Look for nearby enemies
        LivingEntity nearestEnemy = findNearestEnemy(rabbit, session);

        // Enemies come before following the owner. Within 3 blocks the bunny attacks in place,
        // otherwise it paths toward the enemy.
        if (nearestEnemy != null) {
            session.setCurrentTarget(nearestEnemy);
            Location enemyLoc = nearestEnemy.getLocation();
            double distanceToEnemy = bunnyLoc.distance(enemyLoc);

            if (distanceToEnemy <= ENEMY_ATTACK_RANGE) {
                // Attack the enemy
                performAttack(rabbit, nearestEnemy, session);
                return; // Don't move when attacking
            } else if (distanceToEnemy <= ENEMY_DETECTION_RANGE) {
                // Use pathfinder to approach enemy
                usePathfinderToMoveToTarget(rabbit, enemyLoc);
                return;
            }
        }

        // If no enemies nearby and too far from owner, move closer to owner using pathfinder
        if (distanceToOwner > FOLLOW_DISTANCE) {
            // The bunny only walks back when more than 3 blocks away; past 12 it is teleported
            // instead.
            usePathfinderToMoveToTarget(rabbit, ownerLoc);
        }
    }

    /**
     * Any exception from the pathfinder falls back to a direct velocity push.
     */
    private void usePathfinderToMoveToTarget(Rabbit rabbit, Location targetLoc) {
        try {
            // Use modern Paper pathfinding API
            Pathfinder pathfinder = rabbit.getPathfinder();
            if (pathfinder != null) {
                // Move to the target location with 1.2x speed
                double speed = 1.2;
                pathfinder.moveTo(targetLoc, speed);
            } else {
                // Fallback to simple movement if pathfinder is not available
                fallbackMovement(rabbit, targetLoc);
            }
        } catch (Exception e) {
            // Fallback to simple movement if pathfinder fails
            fallbackMovement(rabbit, targetLoc);
        }
    }

    /**
     * The direction is normalised, scaled to 0.4 and then given Y = 0.15. For a target 10 blocks
     * east this gives (0.4, 0.15, 0). A zero-length direction sets no velocity.
     */
    private void fallbackMovement(Rabbit rabbit, Location targetLoc) {
        Location bunnyLoc = rabbit.getLocation();
        Vector direction = targetLoc.toVector().subtract(bunnyLoc.toVector());

        if (direction.lengthSquared() > 0) {
            direction.normalize();
            Vector velocity = direction.multiply(0.4); // Fallback speed
            velocity.setY(0.15); // Slight upward velocity to help with movement
            rabbit.setVelocity(velocity);
        }
    }

    /**
     * Finds the goal selector field by the name bP or bQ, or by a name containing "goalselector"
     * or "targetselector". Public fields are searched first, then declared fields. Every exit sets
     * the flag, so this runs at most once per session.
     */
    private void removeFleeGoals(Rabbit rabbit, TamedBunnySession session) {
        if (session.isFleeGoalsRemoved()) {
            return;
        }

        try {
            Object handle = rabbit.getClass().getMethod("getHandle").invoke(rabbit);

            Field goalSelectorField = null;
            Field targetSelectorField = null;
            for (Field f : handle.getClass().getFields()) {
                String name = f.getName();
                if (goalSelectorField == null && (name.equalsIgnoreCase("bP") || name.toLowerCase().contains("goalselector"))) {
                    goalSelectorField = f;
                }
                if (targetSelectorField == null && (name.equalsIgnoreCase("bQ") || name.toLowerCase().contains("targetselector"))) {
                    targetSelectorField = f;
                }
            }

            if (goalSelectorField == null) {
                for (Field f : handle.getClass().getDeclaredFields()) {
                    String name = f.getName();
                    if (goalSelectorField == null && (name.equalsIgnoreCase("bP") || name.toLowerCase().contains("goalselector"))) {
                        goalSelectorField = f;
                    }
                    if (targetSelectorField == null && (name.equalsIgnoreCase("bQ") || name.toLowerCase().contains("targetselector"))) {
                        targetSelectorField = f;
                    }
                }
            }

            // Marked done even when nothing was found, so the timer does not retry the reflection
            // every half second.
            if (goalSelectorField == null) {
                session.setFleeGoalsRemoved(true);
                return;
            }

            goalSelectorField.setAccessible(true);
            Object goalSelector = goalSelectorField.get(handle);

            Field[] inner = goalSelector.getClass().getDeclaredFields();
            for (Field innerField : inner) {
                innerField.setAccessible(true);
                Object value = innerField.get(goalSelector);
                // Removes every element of any iterable field in the selector whose goal's class
                // name contains panic, flee or avoid, ignoring case.
                if (value instanceof Iterable<?> iterable) {
                    // Attempt to remove entries whose class name contains "Panic" or "Flee" or "Avoid"
                    try {
                        Iterator<?> it = iterable.iterator();
                        while (it.hasNext()) {
                            Object wrapped = it.next();
                            if (wrapped == null) continue;
                            // The selector holds wrappers; the goal inside names the behaviour.
                            Object goal = wrapped;
                            try {
                                goal = wrapped.getClass().getMethod("getGoal").invoke(wrapped);
                            } catch (NoSuchMethodException notWrapped) {
                                // Not a wrapper, so the entry is the goal itself.
                            }
                            String clsName = goal.getClass().getName().toLowerCase();
                            if (clsName.contains("panic") || clsName.contains("flee") || clsName.contains("avoid")) {
                                it.remove();
                            }
                        }
                    } catch (UnsupportedOperationException ignored) {
                        // Iterator removal not supported - skip this collection
                    }
                }
            }

            session.setFleeGoalsRemoved(true);
        } catch (Exception e) {
            // A reflection failure also marks the session done; the bunny keeps its normal goals.
            session.setFleeGoalsRemoved(true);
        }
    }

    /**
     * Scans x and z from -3 to 3 and y from -1 to 2, which is 196 spots, and returns the first
     * safe one. Offsets are added to the player's exact position, and the player's own location is
     * used if none is safe.
     */
    private Location findSafeTeleportLocation(Location playerLocation) {
        // Try to find a safe location near the player
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = -1; y <= 2; y++) {
                    Location testLoc = playerLocation.clone().add(x, y, z);
                    if (isSafeLocation(testLoc)) {
                        return testLoc;
                    }
                }
            }
        }
        return playerLocation; // Fallback to player location
    }

    /**
     * Only the feet and head blocks are checked.
     */
    private boolean isSafeLocation(Location location) {
        // Check if the block and the one above it are not solid
        return !location.getBlock().getType().isSolid() &&
                !location.clone().add(0, 1, 0).getBlock().getType().isSolid();
    }

    /**
     * Starts the timer again for each tamed rabbit given, whose owner and sitting state stay in its
     * own data: the rabbits of a chunk that loads again, or every loaded one when the plugin starts.
     * A session left under the same id belonged to the rabbit's unloaded copy, so it is stopped.
     */
    public void resumeTamedBunnies(Iterable<? extends Entity> entities) {
        for (Entity entity : entities) {
            if (entity instanceof Rabbit rabbit && rabbit.getPersistentDataContainer().has(TAMED_KEY, PersistentDataType.BYTE)) {
                stopManagingBunny(rabbit.getUniqueId());
                startManagingBunny(rabbit);
            }
        }
    }

    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        resumeTamedBunnies(event.getEntities());
    }

    /**
     * An unknown id does nothing; otherwise the task is cancelled after the session is removed.
     */
    private void stopManagingBunny(UUID bunnyId) {
        TamedBunnySession session = tamedBunnies.remove(bunnyId);
        if (session != null && session.getTask() != null) {
            session.getTask().cancel();
        }
    }

    private boolean isOwner(Player player, Rabbit rabbit) {
        PersistentDataContainer pdc = rabbit.getPersistentDataContainer();
        String ownerIdString = pdc.get(OWNER_KEY, PersistentDataType.STRING);
        // A bunny with no owner key has no owner, so nobody may toggle it.
        if (ownerIdString == null)
            return false;
        return player.getUniqueId().toString().equals(ownerIdString);
    }

    private String getBunnyName(Rabbit rabbit) {
        Component customName = rabbit.customName();
        if (customName != null) {
            return PlainTextComponentSerializer.plainText().serialize(customName);
        }
        return "Bunny";
    }

    private void spawnTamingParticles(Rabbit rabbit) {
        Location location = rabbit.getLocation().add(0, 0.5, 0);
        rabbit.getWorld().spawnParticle(Particle.HEART, location, 5, 0.3, 0.3, 0.3, 0.0);
    }

    private void spawnFailureParticles(Rabbit rabbit) {
        Location location = rabbit.getLocation().add(0, 0.5, 0);
        rabbit.getWorld().spawnParticle(Particle.ANGRY_VILLAGER, location, 3, 0.2, 0.2, 0.2, 0.0);
    }

    private void spawnTeleportParticles(Location location) {
        location.getWorld().spawnParticle(Particle.PORTAL, location, 10, 0.3, 0.5, 0.3, 0.1);
    }

    /**
     * Cancels every bunny timer. The taming data stays on the rabbits, and resumeTamedBunnies
     * starts their timers again.
     */
    public void cleanup() {
        for (TamedBunnySession session : tamedBunnies.values()) {
            if (session.getTask() != null) {
                session.getTask().cancel();
            }
        }
        tamedBunnies.clear();
    }

    /**
     * The current target stays while it is alive and within 15 blocks. Another monster replaces it
     * only if strictly closer. The query box reaches 15 blocks on each axis, and the distance
     * check drops its corners.
     */
    private LivingEntity findNearestEnemy(Rabbit rabbit, TamedBunnySession session) {
        Location bunnyLoc = rabbit.getLocation();
        LivingEntity nearestEnemy = null;
        double nearestDistance = ENEMY_DETECTION_RANGE;

        // Continue attacking current target if it's still valid and nearby
        if (session.getCurrentTarget() != null && 
            session.getCurrentTarget().isValid() && 
            session.getCurrentTarget().getWorld() == rabbit.getWorld() && 
            !session.getCurrentTarget().isDead()) {
            
            double currentTargetDistance = bunnyLoc.distance(session.getCurrentTarget().getLocation());
            if (currentTargetDistance <= ENEMY_DETECTION_RANGE) {
                nearestEnemy = session.getCurrentTarget();
                nearestDistance = currentTargetDistance;
            }
        }

        // Look for other enemies that might be closer
        for (Entity entity : rabbit.getNearbyEntities(ENEMY_DETECTION_RANGE, ENEMY_DETECTION_RANGE, ENEMY_DETECTION_RANGE)) {
            if (entity instanceof Monster monster && entity instanceof LivingEntity livingEntity) {
                if (monster.isValid() && !monster.isDead()) {
                    double distance = bunnyLoc.distance(livingEntity.getLocation());
                    if (distance < nearestDistance) {
                        nearestEnemy = livingEntity;
                        nearestDistance = distance;
                    }
                }
            }
        }

        return nearestEnemy;
    }

    /**
     * The cooldown uses wall-clock time. lastAttackTime starts at 0, so the first attack is
     * immediate, and at a 0.5 s timer it fires at most every other run.
     */
    private void performAttack(Rabbit rabbit, LivingEntity target, TamedBunnySession session) {
        // Check attack cooldown
        long currentTime = System.currentTimeMillis();
        if (currentTime - session.getLastAttackTime() < 1000) {
            return; // Attack cooldown (1 second)
        }

        Location bunnyLoc = rabbit.getLocation().add(0, 0.5, 0);
        Location targetLoc = target.getLocation().add(0, 0.5, 0);

        // Spawn rainbow particles from bunny to enemy
        spawnRainbowParticles(bunnyLoc, targetLoc);

        // Play attack sound
        rabbit.getWorld().playSound(bunnyLoc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 0.8f, 1.2f);

        // Deal damage to the enemy
        target.damage(ENEMY_DAMAGE);

        // Spawn impact particles
        target.getWorld().spawnParticle(Particle.EXPLOSION, targetLoc, 3, 0.2, 0.2, 0.2, 0.1);

        // Update attack time
        session.setLastAttackTime(currentTime);

        // If target is dead, clear it
        if (target.isDead() || target.getHealth() <= 0) {
            session.setCurrentTarget(null);
        }
    }

    /**
     * Places a particle every 0.3 blocks. The colour index is (int)(i*2) % 6, so i = 0 and 0.3 are
     * red and 0.6 and 0.9 are orange. When start equals end the loop never runs, so the normalised
     * zero vector is never used.
     */
    private void spawnRainbowParticles(Location start, Location end) {
        Vector direction = end.toVector().subtract(start.toVector());
        double length = direction.length();
        direction.normalize();

        // Create a line of rainbow particles
        for (double i = 0; i < length; i += 0.3) {
            Location particleLoc = start.clone().add(direction.clone().multiply(i));

            // Spawn colorful particles that look like a rainbow trail
            Particle.DustOptions[] colors = {
                new Particle.DustOptions(Color.RED, 1.0f),
                new Particle.DustOptions(Color.ORANGE, 1.0f),
                new Particle.DustOptions(Color.YELLOW, 1.0f),
                new Particle.DustOptions(Color.GREEN, 1.0f),
                new Particle.DustOptions(Color.BLUE, 1.0f),
                new Particle.DustOptions(Color.PURPLE, 1.0f)
            };

            int colorIndex = (int) (i * 2) % colors.length;
            start.getWorld().spawnParticle(
                Particle.DUST,
                particleLoc,
                2, 0.1, 0.1, 0.1, 0.0,
                colors[colorIndex]
            );
        }
    }

    /**
     * Runtime state for one tamed bunny. Tamed status, owner and sitting live in the entity's
     * persistent data instead.
     */
    private static class TamedBunnySession {
        private final UUID bunnyId;
        private BukkitTask task;
        private LivingEntity currentTarget;
        private long lastAttackTime;
        private boolean fleeGoalsRemoved;

        public TamedBunnySession(UUID bunnyId) {
            this.bunnyId = bunnyId;
            this.lastAttackTime = 0;
            this.fleeGoalsRemoved = false;
        }

        public UUID getBunnyId() {
            return bunnyId;
        }

        public BukkitTask getTask() {
            return task;
        }

        public void setTask(BukkitTask task) {
            this.task = task;
        }

        public LivingEntity getCurrentTarget() {
            return currentTarget;
        }

        public void setCurrentTarget(LivingEntity target) {
            this.currentTarget = target;
        }

        public long getLastAttackTime() {
            return lastAttackTime;
        }

        public void setLastAttackTime(long time) {
            this.lastAttackTime = time;
        }

        public boolean isFleeGoalsRemoved() {
            return fleeGoalsRemoved;
        }

        public void setFleeGoalsRemoved(boolean removed) {
            this.fleeGoalsRemoved = removed;
        }
    }
}
