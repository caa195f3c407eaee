/*
 * Exercises routes, the caravan wand, spawning and the departure timer end to end through a
 * running game host. Commands and player actions are fed as text lines to Game.run or Game.text,
 * and the chat lines they return are compared with expected messages. Along the way the tests
 * inspect CaravanState, WagonTracker and the wand's stored data directly. Each test begins after a
 * "/caravan stop" and records the departure tick. The after-hook puts back the player, the config,
 * that tick and the hand, so the tests don't depend on their order. Waypoints are set by using
 * ground blocks at y 63, which yields waypoints at y 64.
 */
package com.cynemex;

import com.cynemex.config.CaravanSettings;
import com.cynemex.config.ConfigManager;
import com.cynemex.entity.CaravanGuards;
import com.cynemex.entity.MerchantMasterEntity;
import com.cynemex.entity.WagonEntity;
import com.cynemex.entity.WagonTracker;
import com.cynemex.item.CaravanWandItem;
import com.cynemex.registry.ModEntities;
import com.cynemex.route.CaravanState;
import com.cynemex.route.VirtualCaravan;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** J12-J18: the wand, saved routes, setting out, listing, stopping, simulating and the departure timer. */
class RoutesAndSpawningTest {

    /**
     * Departure tick captured before each test and written back afterwards, because some tests
     * rewrite it and a leftover value could set caravans out during later tests.
     */
    private long savedNextSpawn;

    private static ServerLevel overworld() { return Game.host.server.m_129783_(); }
    private static CaravanState state() { return CaravanState.get(Game.host.server); }
    private static ItemStack hand() { return Game.host.player.m_21205_(); }
    /**
     * Wagons currently tracked in the overworld; several tests index it directly, so it must be
     * non-empty at those points.
     */
    private static List<WagonEntity> wagons() { return WagonTracker.in(overworld()); }
    /**
     * Registry id as a "namespace:path" string, used to compare a guard's equipped items with
     * names like "minecraft:iron_sword".
     */
    private static String itemId(ItemStack stack) { return ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString(); }

    @BeforeEach
    void start() {
        // Stopping first keeps wagons or simulated caravans from an earlier test out of counts and
        // out of wagons().get(0).
        Game.run("/caravan stop");
        savedNextSpawn = state().nextSpawnTick();
    }

    @AfterEach
    void leaveAsFound() {
        var player = Game.host.player;
        // Brings the player back from another dimension, such as the Nether used by the wand test,
        // before the cleanup commands run.
        if (player.m_9236_() != overworld()) player.m_8999_(overworld(), 0, 64, 0, 0, 0);
        // "stand" undoes a sneak a test may leave on. Deleting rsroad when it was never saved only
        // reports "No such route.", as the route test shows.
        Game.run("/caravan stop", "/caravan route delete rsroad", "stand", "tp 0 64 0");
        // Defaults are set and written to file so that command-made changes (speed factor, caps,
        // spawning disabled) don't carry into other tests.
        ConfigManager.set(CaravanSettings.createDefault());
        ConfigManager.save();
        state().setNextSpawnTick(savedNextSpawn);
        // An empty main hand keeps a leftover wand or egg from reacting to later "use" steps.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_21153_(player.m_21233_());
    }

    /** Holds a wand with waypoints above the given ground blocks (x, z pairs). */
    private static void wandWith(int... xz) {
        Game.run("hold cynemex:caravan_wand");
        // Reads the arguments in pairs. wandWith(0, 0, 0, 60) uses blocks 0 63 0 and 0 63 60, so
        // the wand holds 0, 64, 0 and 0, 64, 60. An odd count would index past the end.
        for (int i = 0; i < xz.length; i += 2) Game.run("use " + xz[i] + " 63 " + xz[i + 1]);
    }

    @Test
    void wandAddsListsUndoesAndClearsWaypoints() {
        assertEquals("You have been given a caravan wand.", Game.text("/caravan wand"));
        Game.run("hold cynemex:caravan_wand");
        assertEquals("Waypoint 1 set at 0, 64, 0.", Game.text("use 0 63 0"));
        assertEquals("Waypoint 2 set at 10, 64, 5.", Game.text("use 10 63 5"));
        assertEquals(List.of("Waypoints (2):", "1. 0, 64, 0", "2. 10, 64, 5"), Game.run("use"));
        List<Component> tooltip = new ArrayList<>();
        // The tooltip is built from the held stack; its first line carries the waypoint count.
        hand().m_41720_().m_7373_(hand(), overworld(), tooltip, TooltipFlag.NORMAL);
        assertEquals("Waypoints: 2", tooltip.get(0).getString());

        // The "sneak" posture stays in effect for the following uses until "stand" on the last
        // line of this test.
        assertEquals("Removed the waypoint at 10, 64, 5. 1 left.", Game.text("sneak", "use 3 63 3"));
        assertEquals(List.of(new BlockPos(0, 64, 0)), CaravanWandItem.waypoints(hand()));
        assertEquals("All waypoints cleared.", Game.text("use"));
        assertEquals("The wand holds no waypoints.", Game.text("use 3 63 3"));
        assertEquals("The wand holds no waypoints.", Game.text("stand", "use"));
    }

    @Test
    void wandResetsInANewDimension() {
        wandWith(0, 0, 5, 5);
        var player = Game.host.player;
        // The player changes dimension with a loaded wand. The next use notices that the stored
        // dimension differs, clears the old waypoints and then adds the new one as waypoint 1.
        player.m_8999_(Game.host.server.m_129880_(Level.NETHER), 0, 64, 0, 0, 0);
        assertEquals(List.of("New dimension: the wand's waypoints were cleared.", "Waypoint 1 set at 7, 64, 7."),
                Game.run("use 7 63 7"));
        assertEquals(List.of(new BlockPos(7, 64, 7)), CaravanWandItem.waypoints(hand()));
        assertEquals("minecraft:the_nether", CaravanWandItem.dimension(hand()));
    }

    @Test
    void routeSaveListInfoShowDelete() {
        Game.run("hold minecraft:bread");
        assertEquals("You need a caravan wand in your inventory.", Game.text("/caravan route save rsroad"));
        wandWith(0, 0);
        assertEquals("A route needs at least two waypoints.", Game.text("/caravan route save rsroad"));
        // A merchant master bound to the wand is offered the route on save, which adds the
        // contracts line and sets its route name.
        MerchantMasterEntity master = ModEntities.MERCHANT_MASTER.get().m_20615_(overworld());
        overworld().m_7967_(master);
        CaravanWandItem.bindMaster(hand(), master, Game.host.player);
        // The wand ends with exactly the three waypoints listed by the info check below.
        Game.run("use 0 63 0", "use 0 63 40", "use 30 63 40");
        assertEquals(List.of(master.getTitle() + " now offers contracts on the route rsroad.",
                "Saved route rsroad with 3 waypoints."), Game.run("/caravan route save RsRoad"));
        assertEquals("rsroad", master.getRouteName());
        master.m_146870_();
        // A successful save empties the wand, so further uses start a new route.
        assertTrue(CaravanWandItem.waypoints(hand()).isEmpty(), "saving empties the wand");
        assertTrue(Game.run("/caravan route list")
                .contains("rsroad: 3 waypoints in minecraft:overworld, from 0, 64, 0 to 30, 64, 40"));
        assertEquals(List.of("Saved routes (1):", "1. 0, 64, 0", "2. 0, 64, 40", "3. 30, 64, 40"),
                Game.run("/caravan route info RSROAD"));
        assertTrue(Game.text("/caravan route show rsroad").startsWith("Showing the route along "));
        assertEquals("Deleted route RSroad.", Game.text("/caravan route delete RSroad"));
        assertNull(state().route("rsroad"));
        // After deletion every subcommand gives the same reply; the subcommand name is passed as
        // the assertion message to show which one failed.
        for (String sub : List.of("info", "show", "delete"))
            assertEquals("No such route.", Game.text("/caravan route " + sub + " rsroad"), sub);
    }

    @Test
    void spawnSetsOutOnTheRouteWithAnimalsAndGearedGuards() {
        wandWith(0, 0, 0, 60);
        Game.run("/caravan route save rsroad");
        assertEquals("A caravan has set out at 0, 64, 0.", Game.run("/caravan spawn rsroad rich merchant").get(2));
        WagonEntity wagon = wagons().get(0);
        assertEquals(List.of("rich", "merchant"), List.of(wagon.getTierId(), wagon.getTypeId()));
        assertEquals(new BlockPos(0, 64, 60), wagon.getRoute().get(wagon.getRoute().size() - 1));
        assertFalse(wagon.getHorses().isEmpty(), "draught animals");
        assertTrue(wagon.getGuards().size() >= 2, "merchant escort: 2-3 footmen");
        for (var id : wagon.getGuards()) {
            Mob guard = (Mob) overworld().m_8791_(id);
            assertTrue(CaravanGuards.hasRole(guard, CaravanGuards.ROLE_GUARD));
            assertEquals("minecraft:iron_sword", itemId(guard.m_6844_(EquipmentSlot.MAINHAND)), "footman's sword");
            assertEquals("minecraft:iron_chestplate", itemId(guard.m_6844_(EquipmentSlot.CHEST)), "footman's armour");
        }
        // "(?s)" lets ".*" run across line breaks, since the text joins several output lines.
        assertTrue(Game.text("/caravan sendtype company").matches("(?s).*A caravan has set out at 0, 64, \\d+\\."));
        assertEquals(2, wagons().stream().filter(w -> w.getTypeId().equals("company")).count(), "a company has two wagons");
    }

    @Test
    void spawnRefusesUnknownRouteTierOrTypeBeforeSpawning() {
        wandWith(0, 0, 0, 60);
        Game.run("/caravan route save rsroad");
        assertEquals(List.of("No such route.", "No such loot tier: gold", "No such loot tier: gold",
                        "No such caravan type: nope", "No such caravan type: nope"),
                Game.run("/caravan spawn nowhere", "/caravan spawn rsroad gold", "/caravan spawn rsroad gold nope",
                        "/caravan spawn rsroad rich nope", "/caravan sendtype nope"));
        assertTrue(wagons().isEmpty());
        assertEquals(0, state().active().size());
    }

    @Test
    void listAndInfoDescribeTheCaravansOnTheRoad() {
        assertEquals("There is no caravan wagon in this dimension.", Game.text("/caravan info"));
        assertEquals("No caravans are on the road.", Game.text("/caravan list"));
        Game.run("/caravan sendtype merchant");
        WagonEntity wagon = wagons().get(0);
        // The wagon's block position string anchors both the list and the info patterns.
        String at = wagon.m_20183_().m_123344_();
        List<String> list = Game.run("/caravan list");
        assertEquals("Active caravans (1):", list.get(0));
        // "route 1/N" is the waypoint progress just after setting out, and 2 or 3 guards match the
        // merchant escort.
        assertTrue(list.get(1).matches(".* at " + at + ": rolling, route 1/\\d+, [23] guards fighting, in minecraft:overworld"), list.get(1));
        List<String> info = Game.run("/caravan info");
        assertTrue(info.get(0).endsWith(": rolling"), info.get(0));
        // The back-reference \1 requires current health to equal maximum health, and \2 requires
        // every guard to still be fighting.
        assertTrue(info.get(1).matches("Health ([\\d.]+)/\\1, ([23]) of \\2 guards fighting, waypoint 1 of \\d+"), info.get(1));
        assertTrue(info.get(2).matches("Cargo: \\w+, at " + at), info.get(2));
        assertEquals("Its guards are fighting. Defeat them to stop the caravan.", info.get(3));
    }

    @Test
    void stopEndsLiveAndSimulatedCaravans() {
        Game.run("/caravan sendtype great_house", "/caravan simulate");
        wagons().get(0).stopCaravan(true);  // its team is released; the cavalry keep their mounts
        assertEquals(1, state().simulatedCount());
        assertEquals("Stopped 4 caravans.", Game.text("/caravan stop"));
        assertTrue(wagons().isEmpty());
        assertTrue(state().virtual().isEmpty());
        assertTrue(overworld().entities().values().stream().noneMatch(CaravanGuards::isCaravanMember), "escort and animals removed");
    }

    @Test
    void simulatedCaravanMaterialisesFoldsBackAndEndsUnseen() {
        List<String> seen = Game.run("/caravan simulate");
        assertEquals("A simulated caravan has set out. Simulated caravans on the road: 1.", seen.get(seen.size() - 1));
        VirtualCaravan sim = state().virtual().get(0);
        assertTrue(Game.run("/caravan list").get(1).startsWith(sim.caravanName + " at "));
        double before = sim.progress;
        Game.run("wait 20");
        assertTrue(sim.progress > before, "advances unwatched");
        assertTrue(wagons().isEmpty());

        Vec3 at = sim.position();
        Game.run("tp " + at.f_82479_ + " 64 " + (at.f_82481_ - 60), "wait 20");
        assertTrue(sim.live, "a player within the activation radius");
        assertEquals(sim.tierIds.size(), wagons().size());
        assertTrue(wagons().stream().allMatch(w -> sim.id.equals(w.getSimulationId())));

        Game.run("wait 40");
        // Route index of the lead wagon (convoy index 0), kept to check that folding back does not
        // lose progress.
        int reached = wagons().stream().filter(w -> w.getConvoyIndex() == 0).findFirst().orElseThrow().getRouteIndex();
        Game.run("tp " + at.f_82479_ + " 64 " + (at.f_82481_ - 400), "wait 20");
        assertFalse(sim.live, "every player past the deactivation radius");
        assertTrue(wagons().isEmpty());
        assertTrue(sim.progress >= reached);

        Game.run("/caravan stop", "/caravan config set spawning.simulationSpeedFactor 4", "/caravan config set wagon.speed 2");
        Game.run("/caravan simulate", "tp 5000 64 5000", "wait 200");
        assertTrue(state().virtual().isEmpty(), "ended at the route's end");
        assertTrue(wagons().isEmpty());
    }

    @Test
    void materialisingDropsConvoysOfARemovedTypeAndCopesWithNoTiers() {
        wandWith(3000, 0, 3300, 0);
        Game.run("/caravan route save rsroad", "/caravan simulate", "/caravan simulate", "/caravan simulate");
        List<VirtualCaravan> sims = new ArrayList<>(state().virtual());
        VirtualCaravan kept = sims.get(2);
        for (VirtualCaravan gone : sims.subList(0, 2)) {
            gone.typeId = "removed";
            gone.route.clear();
            gone.route.addAll(kept.route);
        }
        kept.tierIds.clear();
        Vec3 at = kept.position();
        Game.run("tp " + at.f_82479_ + " 64 " + at.f_82481_, "wait 20");
        assertEquals(List.of(kept), state().virtual());
        assertTrue(kept.live);
        assertEquals(1, wagons().size());
        assertNull(wagons().get(0).tier());
    }

    @Test
    void departureTimerSetsOutCaravansItself() {
        // A tick passes before and after the tick is set to -1. After the second tick, "/caravan
        // next" reports a first departure between 23999 and 48000 ticks ahead; 48000 is the
        // default maxIntervalTicks, as the screens test shows.
        Game.run("wait 1");
        state().setNextSpawnTick(-1);
        Game.run("wait 1");
        // The capture group pulls the tick count out of a message such as "Next caravan in 0 ticks
        // (0 min 0 s).".
        long ticks = Long.parseLong(Game.text("/caravan next").replaceAll("Next caravan in (\\d+) ticks.*", "$1"));
        assertTrue(ticks >= 23999 && ticks <= 48000, "a first departure within the configured window: " + ticks);

        assertEquals("The next caravan is now due.", Game.text("/caravan next now"));
        assertEquals("Next caravan in 0 ticks (0 min 0 s).", Game.text("/caravan next"));
        // Once due, a single tick sets out exactly one caravan, live or simulated, and reschedules
        // the timer at least 23999 ticks ahead.
        assertTrue(Game.text("wait 1").contains("has set out"));
        assertEquals(1, state().simulatedCount() + wagons().size());
        assertTrue(state().nextSpawnTick() - overworld().m_46467_() >= 23999);

        // At the cap (real caravans count, one record per wagon) the timer only retries later.
        Game.run("/caravan stop", "/caravan config set spawning.maxActiveCynemex 1", "/caravan sendtype merchant",
                "/caravan next now");
        // One live wagon fills a cap of 1, so the due timer prints nothing, sets nothing out and
        // retries 1200 ticks later.
        assertEquals("", Game.text("wait 1"));
        assertEquals(1, wagons().size());
        assertEquals(0, state().simulatedCount());
        assertEquals("Next caravan in 1200 ticks (1 min 0 s).", Game.text("/caravan next"));

        // Spawning disabled: the timer sets nothing out.
        Game.run("/caravan stop", "/caravan config set spawning.enabled false", "/caravan next now", "wait 2");
        assertTrue(wagons().isEmpty());
        assertEquals(0, state().simulatedCount());
    }
}
