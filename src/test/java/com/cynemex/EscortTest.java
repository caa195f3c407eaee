/*
 * Tests the escort contract from end to end by typing player lines through Game.run and checking
 * the player's messages, entity state and emerald counts. Before each test placeMaster places one
 * merchant master at 503 63 500 in creative and sets the bandit chance to zero. After each test
 * leaveAsFound deletes the route, discards masters and pillagers, restores and saves default
 * config, resets EscortJobs and empties the inventory, so tests do not depend on one another. The
 * entity list and the contracts screen are printed to System.out rather than sent to the player,
 * so out() captures them. id() picks an entity's short id out of that listing, and routeMaster and
 * accept build on it to bind a route and take the first offer.
 */
package com.cynemex;

import com.cynemex.config.CaravanSettings;
import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.entity.MerchantMasterEntity;
import com.cynemex.entity.WagonEntity;
import com.cynemex.entity.WagonTracker;
import com.cynemex.network.AcceptContractPacket;
import com.cynemex.network.CaravanNetwork;
import com.cynemex.quest.EscortJobs;
import com.cynemex.route.CaravanRoute;
import com.cynemex.route.CaravanState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** J31-J35: the merchant master, its contracts screen and the escort job. */
class EscortTest {

    /**
     * The button lines screen() returns once routeMaster has run, with 10 emeralds held. Offer 3
     * is inactive because its deposit of 12 is more than the 10 held, and the last button
     * declines.
     */
    private static final List<String> OFFERS = List.of(
            "[0] [Lone Pedlar - reward 8, deposit 4]", "[1] [Merchant - reward 8, deposit 4]",
            "[2] [Trading Company - reward 16, deposit 8]", "[3] [Great Merchant House - you need 12 for the deposit] (inactive)",
            "[4] [Decline]");

    /**
     * Reads Game.host directly, so it needs the server already started by Game.host(); placeMaster
     * does that before any test body runs.
     */
    private static ServerLevel level() { return Game.host.server.m_129783_(); }

    /** Runs the lines and returns what the example printed (entity lists, screens). */
    private static String out(String... lines) {
        // The entities and screen lines print their output instead of adding it to the player's
        // seen list, so stdout is swapped for a buffer.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Game.run(lines);
        } finally {
            // Restored in finally, so a line that throws cannot leave System.out pointing at the
            // buffer for later tests.
            System.setOut(old);
        }
        return buf.toString();
    }

    /** The short id the `entities` line gives this entity. */
    private static String id(Entity e) {
        // Only two types are told apart: any entity that is not a wagon is searched for as a
        // merchant master.
        String type = e instanceof WagonEntity ? "cynemex:wagon" : "cynemex:merchant_master";
        // The three values are formatted to one decimal, as the listing prints them; a value of
        // 503.5 gives "503.5" and 64 gives "64.0".
        String at = String.format("at %.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_());
        // The first matching line wins, and its first word, minus the leading character, is the
        // id; two entities of one type at one position would both get the first id.
        for (String line : out("entities").split("\n"))
            if (line.contains(type) && line.contains(at)) return line.trim().split(" ")[0].substring(1);
        // Reached when no listed line has both the type and the position, for example after the
        // entity has been discarded.
        throw new AssertionError("not listed: " + e);
    }

    /**
     * Skips entities for which m_213877_ is true, the same check the robbery test uses to see that
     * a wagon stays; throws if no master is left.
     */
    private static MerchantMasterEntity master() {
        return level().entities().values().stream().filter(e -> e instanceof MerchantMasterEntity && !e.m_213877_())
                .map(e -> (MerchantMasterEntity) e).findFirst().orElseThrow();
    }

    private static int emeralds() {
        // Adds up the counts of every stack in that inventory list whose registry key is
        // minecraft:emerald, so emeralds split across several stacks all count.
        return Game.host.player.m_150109_().f_35974_.stream().filter(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString().equals("minecraft:emerald")).mapToInt(ItemStack::m_41613_).sum();
    }

    /**
     * The first tracked wagon in the overworld; get(0) throws if none is tracked.
     */
    private static WagonEntity wagon() { return WagonTracker.in(level()).get(0); }

    private static List<String> screen() {
        // Only trimmed lines that start with "[" are kept, so a closed screen gives an empty list,
        // as the decline step checks.
        return out("screen").lines().map(String::trim).filter(l -> l.startsWith("[")).toList();
    }

    @BeforeEach
    void placeMaster() {
        // Facing is reset before placing because the master takes the opposite facing: 0 here
        // gives the 180 that the placement test checks.
        Game.host().player.m_146922_(0);
        // The hand is emptied last so that later use lines on ground blocks do not place another
        // master.
        Game.run("/caravan stop", "tp 500 64 500", "creative", "hold cynemex:merchant_master", "use 503 63 500", "hold minecraft:air");
        // Set to zero so bandits do not show up during escort waits and add lines to the seen
        // lists; the straying test raises it on purpose.
        ConfigManager.get().escort.banditChance = 0;
    }

    @AfterEach
    void leaveAsFound() {
        var player = Game.host.player;
        // The route is deleted so that each test's "/caravan route save escortroad" starts with no
        // route of that name.
        Game.run("/caravan stop", "/caravan route delete escortroad", "close", "stand", "survival", "tp 0 64 0");
        // Copied into a list first because entities are discarded inside the loop, which would
        // change the live values view while it is being iterated.
        for (Entity e : new ArrayList<>(level().entities().values()))
            if (e instanceof MerchantMasterEntity || e instanceof Pillager) e.m_146870_();
        // Undoes per-test edits such as banditChance, escort.enabled, depositFraction and
        // teleportToStart, and saves them so the next test loads defaults.
        ConfigManager.set(CaravanSettings.createDefault());
        ConfigManager.save();
        EscortJobs.reset();
        player.m_150109_().clearContent();
        player.m_146922_(0);
        player.m_21153_(player.m_21233_());
    }

    /** Binds a wand to the master and saves a route from x 510 to 580 along z 500. */
    private static void routeMaster() {
        // Binding needs the player crouching while holding the wand; the three marked blocks
        // become the route, and the final line leaves the 10 emeralds that OFFERS assumes.
        Game.run("/caravan wand", "hold cynemex:caravan_wand", "sneak", "interact " + id(master()), "stand",
                "use 510 63 500", "use 540 63 500", "use 580 63 500", "/caravan route save escortroad", "hold minecraft:emerald 10");
    }

    /** Accepts the first offer (Lone Pedlar, deposit 4). */
    private static void accept() {
        // Button 0 is the Lone Pedlar offer, so with 10 emeralds held this leaves 6 after the
        // deposit of 4.
        Game.run("interact " + id(master()), "click 0");
    }

    @Test
    void creativePlayerPlacesMasterFacingThem() {
        MerchantMasterEntity plain = master();
        // Placing on block 503 63 500 puts the master at x 503.5, on top of the block at y 64, and
        // facing 180 because the player faces 0.
        assertEquals(503.5, plain.m_20185_());
        assertEquals(64.0, plain.m_20186_());
        assertEquals(180f, plain.m_146908_());
        assertFalse(plain.hasRoute());
        plain.m_146870_();

        // With the player turned to 90 the next master should face 270, again half a turn from the
        // player.
        Game.host.player.m_146922_(90);
        Game.run("hold cynemex:merchant_master");
        ItemStack stack = Game.host.player.m_21205_();
        // Route and Title are written into the held item's CaravanMaster tag, and the placed
        // master takes both from it.
        stack.m_41698_("CaravanMaster").m_128359_("Route", "escortroad");
        stack.m_41698_("CaravanMaster").m_128359_("Title", "Guildmaster");
        List<Component> tooltip = new ArrayList<>();
        stack.m_41720_().m_7373_(stack, level(), tooltip, TooltipFlag.NORMAL);
        // The fourth tooltip line shows the route from the tag.
        assertEquals("Route: escortroad", tooltip.get(3).getString());
        Game.run("use 520 63 520");
        MerchantMasterEntity titled = master();
        assertEquals(270f, titled.m_146908_());
        assertEquals("escortroad", titled.getRouteName());
        assertEquals("Guildmaster", titled.getTitle());

        assertEquals(List.of("Only a player in creative mode can place a Merchant Master."),
                Game.run("survival", "use 530 63 530"));
        assertEquals(1, level().entities().values().stream().filter(e -> e instanceof MerchantMasterEntity).count());
    }

    @Test
    void crouchingWithTheWandBindsAndSavingGivesTheRoute() {
        assertEquals(List.of("Wand bound to this Merchant Master. Mark a route, then save it with /caravan route save <name>."),
                Game.run("/caravan wand", "hold cynemex:caravan_wand", "sneak", "interact " + id(master()), "stand").subList(1, 2));
        // Two marked points are enough for the save to give the master its route.
        List<String> seen = Game.run("use 510 63 500", "use 540 63 500", "/caravan route save escortroad");
        assertTrue(seen.contains("Merchant Master now offers contracts on the route escortroad."), seen.toString());
        assertEquals("escortroad", master().getRouteName());
    }

    @Test
    void crouchingCreativePlayerPicksMasterUp() {
        // Both values are set before pickup to check that both end up in the item tag.
        master().setRouteName("escortroad");
        master().setTitle("Guildmaster");
        Game.run("sneak", "interact " + id(master()));
        assertTrue(level().entities().values().stream().noneMatch(e -> e instanceof MerchantMasterEntity));
        ItemStack item = Game.host.player.m_21205_();
        assertEquals("{Route:\"escortroad\",Title:\"Guildmaster\"}", item.m_41737_("CaravanMaster").toString());

        // A crouching survival player asks for contracts instead.
        Game.run("use 503 63 500", "survival");
        assertEquals("escortroad", master().getRouteName());
        Game.run("interact " + id(master()));
        // The screen's header line ends in ": " followed by the master's title, here Guildmaster.
        assertEquals("Guildmaster", out("screen").lines().filter(l -> l.contains("screen:")).findFirst().orElseThrow().split(": ")[1]);
    }

    @Test
    void masterOffersContractsOrSaysWhyNot() {
        // Without a route, interacting gives this single line and opens no screen.
        assertEquals(List.of("This merchant has no route to offer."), Game.run("interact " + id(master())));
        routeMaster();
        Game.run("interact " + id(master()));
        assertEquals(OFFERS, screen());
        Game.run("click 3");
        // Pressing the inactive offer 3 changes nothing on the screen.
        assertEquals(OFFERS, screen(), "an unaffordable offer cannot be pressed");
        Game.run("click 4");
        assertEquals(List.of(), screen());

        accept();
        // With a contract running, a second interaction is refused; once escort.enabled is false,
        // the refusal message changes.
        assertEquals(List.of("You are already escorting a caravan."), Game.run("interact " + id(master())));
        Game.run("/caravan config set escort.enabled false");
        assertEquals(List.of("Escort contracts are disabled."), Game.run("interact " + id(master())));
    }

    @Test
    void escortJobTakesDepositDepartsAndPaysOnArrival() {
        routeMaster();
        List<String> seen = Game.run("interact " + id(master()), "click 0");
        assertEquals(List.of("Contract accepted: escort the Lone Pedlar caravan. Reward: 8. Deposit paid: 4."), seen);
        // 10 emeralds held, minus the deposit of 4, leaves 6.
        assertEquals(6, Game.host.player.m_21205_().m_41613_());
        WagonEntity wagon = wagon();
        assertEquals(1, WagonTracker.in(level()).size());
        assertEquals(Game.host.player.m_20148_(), wagon.getEscort());
        assertTrue(wagon.getGuards().isEmpty());
        // The escort is moved to x 511.5, z 501.5, beside the first route point at x 510.
        assertEquals(511.5, Game.host.player.m_20185_());
        assertEquals(501.5, Game.host.player.m_20189_());

        assertTrue(Game.run("wait 5").contains("Use the wagon when you are ready to set out."));
        // Before the escort uses it, the wagon stays at x 510.5 through the wait.
        assertEquals(510.5, wagon.m_20185_(), "waits for the escort");
        seen = Game.run("interact " + id(wagon));
        assertEquals("The contract is underway. Stay close to the wagon!", seen.get(0));
        assertTrue(seen.contains("[Caravan] escortroad (Lone Pedlar) has set out."), seen.toString());

        // At x 545 the player is ahead of the wagon on the route, and 600 ticks lets it arrive; 6
        // + reward 8 + deposit 4 = 18 emeralds.
        seen = Game.run("tp 545 64 500", "wait 600");
        assertTrue(seen.contains("The Lone Pedlar caravan has arrived. You are paid 8 and your deposit of 4 is returned."), seen.toString());
        assertTrue(WagonTracker.in(level()).isEmpty());
        assertEquals(18, emeralds());
        Game.run("tp 500 64 500", "interact " + id(master()));
        // After arrival the Lone Pedlar offer is inactive and shows how long until it is offered
        // again.
        assertEquals("[0] [Lone Pedlar - available again in 1m] (inactive)", screen().get(0));
    }

    @Test
    void aRouteInAnotherDimensionTakesTheEscortToItsStart() {
        routeMaster();
        ServerLevel nether = Game.host.server.m_129880_(Level.NETHER);
        // Replaces the saved route with a two-point one in the Nether while the master stays in
        // the overworld.
        CaravanState.get(Game.host.server).putRoute(new CaravanRoute("escortroad", nether.m_46472_(),
                List.of(new BlockPos(510, 64, 500), new BlockPos(580, 64, 500))));
        // Even with teleportToStart off, the assertions expect the player in the Nether and still
        // the escort after five ticks.
        ConfigManager.get().escort.teleportToStart = false;
        accept();
        try {
            Game.run("wait 5");
            assertSame(nether, Game.host.player.m_9236_());
            assertEquals(Game.host.player.m_20148_(), WagonTracker.in(nether).get(0).getEscort(), "the contract holds");
        } finally {
            // Moves the player back into the overworld at 500 64 500 even when an assertion fails,
            // so later tests start in that level.
            Game.host.player.m_8999_(level(), 500, 64, 500, 0, 0);
        }
    }

    @Test
    void strayingCountsDownThenVoidsTheContractAndBanditsAttack() {
        routeMaster();
        ConfigManager.get().escort.banditChance = 1;
        // A chance of 1 every 10 ticks makes bandits certain within the first wait 10; the chance
        // is set back to 0 right after.
        ConfigManager.get().escort.banditIntervalTicks = 10;
        accept();
        List<String> seen = Game.run("wait 10");
        assertTrue(seen.contains("Bandits! Defend the caravan!"), seen.toString());
        // At least one pillager must be targeting the escort.
        assertTrue(level().entities().values().stream().anyMatch(e -> e instanceof Pillager p && p.m_5448_() == Game.host.player));
        ConfigManager.get().escort.banditChance = 0;

        // Sixty ticks away at 600 64 600 give countdown lines for 5, 4 and 3 seconds, one per 20
        // ticks; returning beside the start ends the countdown.
        seen = Game.run("tp 600 64 600", "wait 60", "tp 511 64 501", "wait 1");
        assertEquals(List.of("Return to the caravan! The contract lapses in 5 s.", "Return to the caravan! The contract lapses in 4 s.",
                "Return to the caravan! The contract lapses in 3 s.", "You are back with the caravan."),
                seen.stream().filter(l -> l.startsWith("Return") || l.startsWith("You are back")).toList());
        // The next 100 ticks away let the countdown run out; 10 emeralds minus the lost deposit of
        // 4 leaves 6.
        seen = Game.run("tp 600 64 600", "wait 100");
        assertEquals(List.of("You strayed too far from the caravan. The contract is void.", "Your deposit of 4 is lost.", "Contract failed."),
                seen.subList(seen.size() - 3, seen.size()));
        assertTrue(WagonTracker.in(level()).isEmpty());
        assertEquals(6, emeralds());
    }

    @Test
    void robberyByAnotherPlayerFailsTheContract() {
        routeMaster();
        for (var tier : ConfigManager.get().lootTiers) {
            // With no breach time and no reinforcements, the thief can open the wagon at once.
            tier.breachSeconds = 0;
            tier.reinforcementCount = 0;
        }
        accept();
        WagonEntity wagon = wagon();
        var thief = Game.host.server.addPlayerGlue("Thief", 0);
        try {
            thief.m_6021_(wagon.m_20185_() + 1, 64, wagon.m_20189_());
            // 1000 damage from the thief halts the wagon, and the thief then opens it, which
            // counts as the robbery.
            wagon.m_6469_(level().m_269111_().playerAttack(thief), 1000);
            wagon.m_6096_(thief, InteractionHand.MAIN_HAND);
            List<String> seen = Game.run("wait 2");
            assertTrue(seen.containsAll(List.of("The caravan you were escorting has been robbed. The contract has failed.",
                    "Your deposit of 4 is lost.", "It was robbed by Thief.")), seen.toString());
            assertNull(wagon.getEscort());
            // The failed contract clears the escort, but the wagon itself stays in the world.
            assertFalse(wagon.m_213877_(), "the robbed caravan stays");
        } finally {
            // The thief is closed, removed from the player list and removed from the level even
            // when an assertion fails, so no second player carries into later tests.
            thief.closeContainer();
            Game.host.server.m_6846_().removeGlue(thief);
            level().removeEntityGlue(thief);
        }
    }

    @Test
    void depositRewardAndCooldownFormulas() {
        CaravanType type = new CaravanType("t", "T", "GRAY", 1);
        // With three wagons the type gives reward 24, deposit 12 and cooldown 5400; a null type
        // gives 8, 4 and 2400.
        type.wagonCount = 3;
        assertEquals(24, EscortJobs.rewardFor(type));
        assertEquals(12, EscortJobs.depositFor(type));
        assertEquals(5400, EscortJobs.cooldownFor(type));
        assertEquals(8, EscortJobs.rewardFor(null));
        assertEquals(4, EscortJobs.depositFor(null));
        assertEquals(2400, EscortJobs.cooldownFor(null));
        // A fraction of 0.01 would give a deposit below one emerald, and it is raised to the
        // minimum of 1.
        ConfigManager.get().escort.depositFraction = 0.01;
        assertEquals(1, EscortJobs.depositFor(type), "at least 1");
        // The type's own contract values win over the formulas, a deposit of 0 included.
        type.contractReward = 100;
        type.contractDeposit = 0;
        type.contractCooldownTicks = 40;
        assertEquals(100, EscortJobs.rewardFor(type));
        assertEquals(0, EscortJobs.depositFor(type));
        assertEquals(40, EscortJobs.cooldownFor(type));
        // With deposits disabled in config, a type deposit of -1 also gives 0.
        type.contractDeposit = -1;
        ConfigManager.get().escort.depositEnabled = false;
        assertEquals(0, EscortJobs.depositFor(type));
    }

    @Test
    void depositTakenOnlyWhenAffordableAndRefundedWhenNoWagonSetsOut() {
        routeMaster();
        // Three emeralds are one short of the deposit of 4.
        Game.run("hold minecraft:emerald 3");
        // The accept packet is sent straight to the server without the screen, so the deposit
        // check is made server side for offer id "pedlar".
        CaravanNetwork.toServer(new AcceptContractPacket(master().m_20148_(), "pedlar"));
        // The refusal is the last line seen; the held 3 emeralds stay and no wagon is made.
        assertEquals("You cannot pay the deposit of 4.", Game.host.player.seen.get(Game.host.player.seen.size() - 1));
        assertEquals(3, Game.host.player.m_21205_().m_41613_());
        assertTrue(WagonTracker.in(level()).isEmpty());

        // A one-point route densifies to too few points and no random route can be found.
        CaravanState.get(Game.host.server).putRoute(new CaravanRoute("escortroad", level().m_46472_(), List.of(new BlockPos(510, 64, 500))));
        // The huge minimum player distance is what keeps a fallback route from being found here.
        ConfigManager.get().spawning.minPlayerDistance = 100_000_000;
        Game.run("hold minecraft:emerald 10");
        CaravanNetwork.toServer(new AcceptContractPacket(master().m_20148_(), "pedlar"));
        // The failed departure hands the deposit back, leaving all 10 emeralds.
        assertEquals("The caravan could not set out. Any deposit has been returned.",
                Game.host.player.seen.get(Game.host.player.seen.size() - 1));
        assertEquals(10, emeralds());
        assertTrue(WagonTracker.in(level()).isEmpty());
    }
}
