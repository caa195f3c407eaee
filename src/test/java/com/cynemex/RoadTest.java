/*
 * Tests caravans on the road by typing lines and reading wagon, record and chunk-ticket state.
 * start stops any caravan, turns automatic spawning off so only the spawns a test asks for happen,
 * and records the next spawn tick. leaveAsFound returns the player to the overworld, removes the
 * six routes these tests save, restores and saves default config and puts that tick back. route()
 * draws and saves a route with the wand, wagon() finds a convoy member by index, and
 * caravanEntities() gathers wagons and their members so a test can check that none are left.
 */
package com.cynemex;

import com.cynemex.config.CaravanSettings;
import com.cynemex.config.ConfigManager;
import com.cynemex.entity.CaravanGuards;
import com.cynemex.entity.WagonEntity;
import com.cynemex.entity.WagonTracker;
import com.cynemex.route.ActiveCaravan;
import com.cynemex.route.CaravanState;
import com.cynemex.route.VirtualCaravan;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** J19-J23: a caravan on the road — travel, departure alerts, chunk loading, upkeep and persistence. */
class RoadTest {

    /**
     * Kept from start so the scheduled spawn time can be restored after the restart test
     * overwrites it.
     */
    private long savedNextSpawn;

    private static ServerLevel overworld() { return Game.host.server.m_129783_(); }
    private static CaravanState state() { return CaravanState.get(Game.host.server); }
    private static List<WagonEntity> wagons() { return WagonTracker.in(overworld()); }
    /**
     * The tick used to set endTick, to work out the 1200-tick sweep and to set the next spawn
     * time.
     */
    private static long now() { return overworld().m_46467_(); }

    private static List<Entity> caravanEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : overworld().entities().values())
            if (e instanceof WagonEntity || CaravanGuards.isCaravanMember(e)) out.add(e);
        return out;
    }

    private static WagonEntity wagon(int convoyIndex) {
        // Throws when no tracked wagon has that convoy index.
        return wagons().stream().filter(w -> w.getConvoyIndex() == convoyIndex).findFirst().orElseThrow();
    }

    private static LivingEntity entity(UUID id) { return (LivingEntity) overworld().getEntityGlue(id); }

    @BeforeEach
    void start() {
        // Spawning is disabled so no scheduled caravan appears during a test.
        Game.run("/caravan stop", "/caravan config set spawning.enabled false", "tp 0 64 0");
        savedNextSpawn = state().nextSpawnTick();
    }

    @AfterEach
    void leaveAsFound() {
        var player = Game.host.player;
        // Needed because some tests leave the player in another dimension, and the teleport lines
        // that follow act on the player's current level.
        if (player.m_9236_() != overworld()) player.m_8999_(overworld(), 0, 64, 0, 0, 0);
        Game.run("/caravan stop", "stand", "tp 0 64 0");
        // Removes every route these tests save, however far a test got.
        for (String r : List.of("road19", "road20", "road21", "road22", "road23", "yard23")) state().removeRoute(r);
        ConfigManager.set(CaravanSettings.createDefault());
        ConfigManager.save();
        state().setNextSpawnTick(savedNextSpawn);
        // Clears the main hand so the wand or anything else held does not reach the next test.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_21153_(player.m_21233_());
    }

    /** Draws a route with the wand through ground blocks (x, z pairs) and saves it. */
    private static void route(String name, int... xz) {
        Game.run("hold cynemex:caravan_wand");
        // Each x, z pair is used on a block at y 63, which gives a waypoint at y 64 above it.
        for (int i = 0; i < xz.length; i += 2) Game.run("use " + xz[i] + " 63 " + xz[i + 1]);
        Game.run("/caravan route save " + name, "hold minecraft:air");
    }

    @Test
    void wagonFollowsItsRouteWithItsTeamAndIsEndedOnArrival() {
        // Turned off so the wagon travels as an entity whose position the test can read; the
        // restart test turns it on to get a virtual caravan.
        Game.run("/caravan config set spawning.simulateUnwatched false");
        route("road19", 10, 0, 40, 0);
        Game.run("/caravan spawn road19 poor merchant", "wait 20");
        WagonEntity wagon = wagon(0);
        // 30 blocks at the default 12-block spacing: 3 steps plus the end.
        assertEquals(List.of(new BlockPos(10, 64, 0), new BlockPos(20, 64, 0), new BlockPos(30, 64, 0),
                new BlockPos(40, 64, 0)), wagon.getRoute());
        // After 20 ticks the wagon has passed x 13 and is heading for index 1, the waypoint at x
        // 20.
        assertTrue(wagon.m_20185_() > 13 && wagon.getRouteIndex() == 1, "rolls east toward waypoint 2");
        // The team of two walks 3.3 blocks ahead, one on each side.
        assertEquals(2, wagon.getHorses().size());
        for (int i = 0; i < 2; i++) {
            LivingEntity horse = entity(wagon.getHorses().get(i));
            // Each horse is 3.3 blocks further along x than the wagon; the first is at the wagon's
            // z plus 1.05 and the second at minus 1.05.
            assertEquals(wagon.m_20185_() + 3.3, horse.m_20185_(), 0.01);
            assertEquals(i == 0 ? -1.05 : 1.05, wagon.m_20189_() - horse.m_20189_(), 0.01);
        }

        Game.run("wait 60");
        // After 80 ticks in all the wagon aims at index 3, the final point at x 40.
        assertEquals(3, wagon.getRouteIndex(), "waypoints 2 and 3 passed");
        List<String> seen = Game.run("wait 200");
        assertTrue(seen.contains("[Caravan] road19 has reached its destination at 40, 64, 0."), seen::toString);
        // Arrival ends the caravan: its entities are removed and its record leaves the active
        // list.
        assertTrue(caravanEntities().isEmpty() && state().active().isEmpty(), "wagon, guards and team removed");

        // A convoy: the second wagon holds while the first is too close, then keeps its distance.
        Game.run("/caravan config set routes.waypointSpacing 4", "/caravan config set notifications.includeCoordinates false");
        seen = Game.run("/caravan spawn road19 poor company");
        assertTrue(seen.contains("[Caravan] road19 (Trading Company, 2 wagons) has set out."), seen::toString);
        WagonEntity lead = wagon(0), follower = wagon(1);
        double startX = follower.m_20185_();
        Game.run("wait 10");
        // The follower has not moved at all after 10 ticks because the lead is still under 6.5
        // blocks ahead.
        assertEquals(startX, follower.m_20185_(), 0.001, "holds while under 6.5 blocks behind");
        for (int i = 0; i < 8; i++) {
            Game.run("wait 10");
            double gap = follower.distanceToWagonAhead();
            // From the third check on, 30 ticks in, the gap must stay from 6.5 up to but not
            // including 13 blocks.
            if (i >= 2) assertTrue(gap >= 6.5 && gap < 13, "gap " + gap);
        }
        assertTrue(follower.m_20185_() > startX + 5);
        seen = Game.run("wait 200");
        // Two arrival lines, one per wagon, both without coordinates.
        assertEquals(2, seen.stream().filter("[Caravan] road19 has reached its destination."::equals).count(), seen::toString);
        assertTrue(lead.m_213877_() && caravanEntities().isEmpty());
    }

    @Test
    void departureAlertsGiveDistanceAndBearingOrElsewhere() {
        route("road20", 10, 0, 40, 0);
        List<String> seen = Game.run("/caravan spawn road20 poor merchant");
        // The second line gives the distance and compass bearing from the player to the start at
        // 10, 64, 0.
        assertEquals(List.of("[Caravan] road20 (Merchant) has set out.", "11 blocks to the east."), seen.subList(0, 2));
        Game.run("/caravan stop", "tp 10.5 64 40.5");
        seen = Game.run("/caravan spawn road20 poor merchant");
        // Standing at larger z puts the start to the north, so north is toward smaller z.
        assertEquals("40 blocks to the north.", seen.get(1));
        Game.run("/caravan stop", "tp 40.5 64 -29.5");
        seen = Game.run("/caravan spawn road20 poor merchant");
        // From x 40.5, z -29.5 the start lies at smaller x and larger z, which reads as southwest.
        assertEquals("42 blocks to the southwest.", seen.get(1));

        Game.run("/caravan stop", "/caravan config set notifications.includeCoordinates false");
        seen = Game.run("/caravan spawn road20 poor merchant");
        // Changing the setting replaces the distance and bearing with the start's position on the
        // second line.
        assertEquals(List.of("[Caravan] road20 (Merchant) has set out.", "A caravan has set out at 10, 64, 0."), seen);

        // In another dimension the player hears of it without a bearing, whatever the setting.
        Game.run("/caravan stop");
        // Teleports through every other level in turn, so the player ends in the last one listed.
        for (ServerLevel level : Game.host.server.m_129785_())
            if (level != overworld()) Game.host.player.m_8999_(level, 0, 64, 0, 0, 0);
        seen = Game.run("/caravan spawn road20 poor merchant");
        // The line names the caravan's dimension instead of a bearing.
        assertEquals(List.of("[Caravan] road20 (Merchant) has set out.", "In another dimension: overworld."), seen.subList(0, 2));
        Game.host.player.m_8999_(overworld(), 0, 64, 0, 0, 0);

        // A muted player hears nothing.
        Game.run("/caravan stop", "/caravan alerts");
        seen = Game.run("/caravan spawn road20 poor merchant");
        // The second /caravan alerts line runs before the assertion, so the next test starts with
        // alerts as they were.
        Game.run("/caravan alerts");
        assertEquals(List.of("A caravan has set out at 10, 64, 0."), seen);
    }

    private static Set<Long> window(int cx, int cz) {
        Set<Long> out = new HashSet<>();
        // The 3 by 3 block of chunks centred on cx, cz, as the nine packed long keys that
        // ForgeChunkManager reports.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) out.add(ChunkPos.m_45589_(cx + dx, cz + dz));
        return out;
    }

    private static Set<Long> forced(UUID wagon) {
        // The chunks the mod forces with this wagon's UUID as the ticket owner.
        return new HashSet<>(ForgeChunkManager.forcedChunks(overworld(), Cynemex.MOD_ID, wagon));
    }

    @Test
    void chunksAroundATravellingWagonAreForcedFollowAndAreReleased() {
        Game.run("/caravan config set spawning.forceLoadChunks true", "/caravan config set spawning.simulateUnwatched false");
        route("road21", 10, 0, 60, 0);
        Game.run("/caravan spawn road21 poor merchant");
        UUID id = wagon(0).m_20148_();
        // The wagon starts at x 10, in chunk 0, so the window is centred on chunk 0, 0.
        assertEquals(window(0, 0), forced(id));
        Game.run("wait 140");
        // Shifting a block x right by 4 gives its chunk; x 35 gives chunk 2.
        int cx = wagon(0).m_146903_() >> 4;
        assertTrue(cx >= 2, "the wagon crossed into chunk " + cx);
        assertEquals(window(cx, 0), forced(id), "the window follows the wagon");
        Game.run("wait 200");
        assertTrue(wagons().isEmpty());
        // Arrival releases every ticket the wagon held.
        assertEquals(Set.of(), forced(id), "released at the end");

        Game.run("/caravan spawn road21 poor merchant");
        id = wagon(0).m_20148_();
        assertEquals(9, forced(id).size());
        Game.run("/caravan stop");
        // /caravan stop also releases the tickets.
        assertEquals(Set.of(), forced(id), "released when stopped");

        Game.run("/caravan config set spawning.simulateUnwatched true", "/caravan config set spawning.forceLoadChunks false",
                "/caravan spawn road21 poor merchant", "wait 20");
        // With forceLoadChunks off no tickets are taken, even while the wagon is simulated
        // unwatched.
        assertEquals(Set.of(), forced(wagon(0).m_20148_()), "nothing forced with the setting off");
    }

    @Test
    void upkeepExpiresWagonsClearsFinishedAndOrphansAndSendsQueuedWaves() {
        Game.run("/caravan config set spawning.simulateUnwatched false");
        route("road22", 10, 0, 60, 0);

        // Lifetime: the wagon is ended quietly once it has outlived its lifetime.
        Game.run("/caravan config set wagon.lifetimeTicks 30", "/caravan spawn road22 poor merchant");
        List<String> seen = Game.run("wait 60");
        assertTrue(caravanEntities().isEmpty() && state().active().isEmpty());
        assertTrue(seen.stream().noneMatch(s -> s.contains("destination")), seen::toString);
        Game.run("/caravan config set wagon.lifetimeTicks 72000");

        // A finished record is dropped with its escort once the cleanup grace has passed.
        Game.run("/caravan config set guards.cleanupDelayTicks 40", "/caravan spawn road22 poor merchant");
        ActiveCaravan record = state().active().get(0);
        WagonEntity wagon = wagon(0);
        List<UUID> escort = new ArrayList<>(record.guards);
        escort.addAll(record.horses);
        // Setting endTick marks the record finished; with a 40-tick grace it is still there after
        // 30 ticks and gone after 60, along with its guards and horses.
        record.endTick = now();
        Game.run("wait 30");
        assertNotNull(state().byWagon(wagon.m_20148_()), "still within the grace");
        Game.run("wait 30");
        assertNull(state().byWagon(wagon.m_20148_()));
        escort.forEach(id -> assertNull(overworld().getEntityGlue(id)));
        // The wagon itself is discarded by the test.
        wagon.m_146870_();

        // Orphans: members whose wagon and record are gone go at the next sweep (every 1200 ticks).
        Game.run("/caravan spawn road22 poor merchant");
        wagon = wagon(0);
        ActiveCaravan lost = state().byWagon(wagon.m_20148_());
        List<UUID> orphans = new ArrayList<>(lost.guards);
        orphans.addAll(lost.horses);
        // Removing the record and the wagon leaves its guards and horses as orphans until the next
        // sweep.
        state().remove(lost);
        wagon.m_146870_();
        Game.run("/caravan spawn road22 poor merchant");
        WagonEntity halted = wagon(0);
        // This second caravan is halted but still has a record, so its guards must survive the
        // sweep.
        halted.m_6469_(overworld().m_269111_().generic(), 1000);
        List<UUID> kept = new ArrayList<>(halted.getGuards());
        orphans.forEach(id -> assertNotNull(overworld().getEntityGlue(id)));
        // Waits to one tick past the next multiple of 1200; at tick 2500 that is 1200 - 100 + 1 =
        // 1101 ticks, reaching tick 3601.
        Game.run("wait " + (1200 - now() % 1200 + 1));
        orphans.forEach(id -> assertNull(overworld().getEntityGlue(id), "orphan removed"));
        kept.forEach(id -> assertNotNull(overworld().getEntityGlue(id), "a live caravan's guards stay"));
        Game.run("/caravan stop");

        // Reinforcements: the first wave comes at the first breach attempt, the next one on time.
        ConfigManager.type("merchant").guardKits = new ArrayList<>(List.of("cavalry"));
        Game.run("/caravan spawn road22 rich merchant", "wait 20");
        wagon = wagon(0);
        // 1000 damage stops the wagon, and the player's interaction is the first breach attempt
        // that calls the first wave of 2.
        wagon.m_6469_(overworld().m_269111_().playerAttack(Game.host.player), 1000);
        assertTrue(wagon.isStopped());
        int guards = wagon.getGuards().size();
        wagon.m_6096_(Game.host.player, InteractionHand.MAIN_HAND);
        assertEquals(guards + 2, wagon.getGuards().size(), "first wave now");
        // With the player 300 blocks away, no new wave comes in 199 ticks; the next 2 ticks bring
        // the second, 4 guards more in all.
        Game.run("tp 300 64 0", "wait 199");
        assertEquals(guards + 2, wagon.getGuards().size());
        seen = Game.run("wait 2", "/caravan info");
        assertEquals(guards + 4, wagon.getGuards().size(), "second wave after the tier's delay");
        assertTrue(seen.contains("Health 1.0/30.0, %d of %d guards fighting, waypoint 1 of 6".formatted(guards + 4, guards + 4)),
                seen::toString);
        Game.run("/caravan stop");
        // Stopping the caravan removes the reinforcements' mounts too, leaving no members.
        assertTrue(caravanEntities().isEmpty(), "the reinforcements' mounts go with the caravan");
    }

    @Test
    void routesCaravansSimulationsAndTheNextDepartureSurviveARestart() throws Exception {
        Game.run("/caravan config set spawning.simulateUnwatched false");
        route("road23", 10, 0, 90, 0);
        route("yard23", 10, 40, 60, 40);
        Game.run("/caravan spawn road23 poor merchant", "wait 60");
        WagonEntity rolling = wagon(0);
        Game.run("/caravan spawn yard23 rich merchant", "wait 20");
        WagonEntity robbed = wagons().stream().filter(w -> w != rolling).findFirst().orElseThrow();
        // The second wagon is halted with 1000 damage, and its cargo, which must not be empty, is
        // recorded slot by slot.
        robbed.m_6469_(overworld().m_269111_().generic(), 1000);
        List<String> cargo = cargoOf(robbed);
        assertTrue(cargo.stream().anyMatch(s -> !s.isEmpty()));

        // With simulation on and the player 2000 blocks away, /caravan simulate creates a virtual
        // caravan that is not live.
        Game.run("/caravan config set spawning.simulateUnwatched true", "tp 2000 64 2000", "/caravan simulate");
        VirtualCaravan sim = state().virtual().stream().filter(v -> !v.live).findFirst().orElseThrow();
        // An arbitrary future tick, checked after the restart both in /caravan next and in the
        // stored value.
        long due = now() + 12345;
        state().setNextSpawnTick(due);
        String next = Game.text("/caravan next");
        List<String> routes = Game.run("/caravan route list");
        UUID rollingId = rolling.m_20148_(), robbedId = robbed.m_20148_();
        double x = rolling.m_20185_();
        int index = rolling.getRouteIndex();
        List<BlockPos> route = new ArrayList<>(rolling.getRoute());
        List<UUID> horses = new ArrayList<>(rolling.getHorses());
        // Everything the assertions need is recorded before the restart, because the entity
        // objects after it are new ones.
        int members = caravanEntities().size();

        // Saves and stops the server, then starts a new one on the same folder, so all of this
        // state must come back from saved data.
        Game.restart();

        assertEquals(routes, Game.run("/caravan route list"));
        assertEquals(next, Game.text("/caravan next"));
        assertEquals(due, state().nextSpawnTick());
        // The reloaded wagon is found by its old UUID.
        WagonEntity back = (WagonEntity) overworld().getEntityGlue(rollingId);
        assertEquals(x, back.m_20185_(), 1e-6);
        assertEquals(index, back.getRouteIndex());
        assertEquals(route, back.getRoute());
        assertEquals("poor", back.getTierId());
        assertFalse(back.isStopped());
        assertEquals(horses, back.getHorses());
        assertEquals(members, caravanEntities().size(), "guards and teams came back with their wagons");
        assertNotNull(state().byWagon(rollingId));
        WagonEntity robbedBack = (WagonEntity) overworld().getEntityGlue(robbedId);
        // The halted wagon is still stopped and has the same cargo in the same slots.
        assertTrue(robbedBack.isStopped());
        assertEquals(cargo, cargoOf(robbedBack));
        VirtualCaravan simBack = state().virtual(sim.id);
        assertNotNull(simBack);
        // The virtual caravan keeps its id, progress and route.
        assertEquals(sim.progress, simBack.progress, 1e-9);
        assertEquals(sim.route, simBack.route);

        // The restored wagon carries on and arrives.
        Game.run("/caravan config set spawning.simulateUnwatched false", "tp 2000 64 2000", "wait 40");
        assertTrue(back.m_20185_() > x + 5);
        List<String> seen = Game.run("wait 400");
        assertTrue(seen.contains("[Caravan] road23 has reached its destination at 90, 64, 0."), seen::toString);
    }

    private static List<String> cargoOf(WagonEntity wagon) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < wagon.getCargo().m_6643_(); i++) {
            ItemStack stack = wagon.getCargo().m_8020_(i);
            // An empty slot gives "" and a filled one gives its count and item key, in slot order,
            // so cargo moved between slots counts as a difference.
            out.add(stack.m_41619_() ? "" : stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        }
        return out;
    }
}
