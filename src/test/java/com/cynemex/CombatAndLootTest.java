/*
 * Drives caravan fights and looting only through the example's text input via Game.run. It then
 * checks the mod's entity state and the lines the player was shown. Each test starts from reset
 * and from a route named combat laid with the wand, and the merchant escort is fixed at three so
 * losses come out the same every run. Entities are addressed by the short ids of the entities
 * listing, which id recovers by capturing standard output. Tests change config objects in place;
 * tearDown's reset puts the defaults back and saves them.
 */
package com.cynemex;

import com.cynemex.config.CaravanSettings;
import com.cynemex.config.ConfigManager;
import com.cynemex.config.GuardKit;
import com.cynemex.config.ItemSpec;
import com.cynemex.entity.CaravanGuards;
import com.cynemex.entity.CaravanMorale;
import com.cynemex.entity.WagonEntity;
import com.cynemex.entity.WagonTracker;
import com.cynemex.entity.goal.EscortWagonGoal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** J24-J30: fighting a caravan and looting its wagon, as the player does it. */
class CombatAndLootTest {

    @BeforeEach
    void setUp() {
        reset();
        // Three footmen per merchant wagon: the same losses every run.
        ConfigManager.type("merchant").escort.get(0).min = 3;
        ConfigManager.type("merchant").escort.get(0).max = 3;
        // The wand is used on two blocks 70 apart along z, the result is saved as route combat for
        // spawn to use, and the hand is emptied again.
        Game.run("hold cynemex:caravan_wand", "use 0 63 10", "use 0 63 80", "/caravan route save combat", "hold minecraft:air");
    }

    @AfterEach
    void tearDown() {
        // The route is deleted so each test's setUp lays and saves it anew.
        Game.run("/caravan route delete combat");
        reset();
    }

    private static void reset() {
        Game.run("close", "/caravan stop", "survival", "tp 0 64 0");
        // The defaults are set and then saved, so the config file on disk matches memory again.
        ConfigManager.set(CaravanSettings.createDefault());
        ConfigManager.save();
        ServerPlayer p = player();
        p.m_21153_(p.m_21233_());
        // Every inventory slot is cleared, so loot and wands from one test do not carry into the
        // next.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) p.m_150109_().m_6836_(i, ItemStack.f_41583_);
    }

    private static ServerPlayer player() { return Game.host().player; }

    private static ServerLevel level() { return (ServerLevel) player().m_9236_(); }

    /** Sets out a caravan on the test route and returns its wagon. */
    private static WagonEntity spawn(String tier, String type) {
        // One tick gives the spawned wagon time to appear before the tracker is searched.
        // orElseThrow fails the test if no wagon on route combat is found.
        Game.run("/caravan spawn combat " + tier + " " + type, "wait 1");
        return WagonTracker.in(level()).stream().filter(w -> w.getCaravanName().equals("combat")).findFirst().orElseThrow();
    }

    private static List<Mob> members(List<UUID> ids) {
        // Ids that no longer resolve, resolve to a non-Mob, or belong to a dead mob are dropped,
        // so the list holds only living members.
        return ids.stream().map(id -> level().m_8791_(id)).filter(e -> e instanceof Mob m && m.m_6084_()).map(e -> (Mob) e).toList();
    }

    /** The short id the example's "entities" line lists for this entity. */
    private static String id(Entity e) {
        // Output is redirected only while entities runs and is restored in finally, even if the
        // run throws.
        PrintStream out = System.out;
        var buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try { Game.run("entities"); } finally { System.setOut(out); }
        // Matches the type id and the coordinates as Main prints them, with one decimal. Two
        // entities of one type at the same rounded spot would resolve to the first one listed.
        String want = String.format(" %s at %.1f %.1f %.1f", ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()), e.m_20185_(), e.m_20186_(), e.m_20189_());
        // The first token is the #n form, which attack and interact both accept.
        for (String line : buf.toString().split("\n")) if (line.contains(want)) return line.trim().split(" ")[0];
        throw new AssertionError("not listed:" + want);
    }

    private static List<String> attack(Entity e, int amount) { return Game.run("attack " + id(e) + " " + amount); }

    private static List<String> interact(Entity e) { return Game.run("interact " + id(e)); }

    /**
     * Teleports the player to y 64 at the entity's x, shifted dz along z.
     */
    private static void near(Entity e, double dz) { Game.run("tp " + e.m_20185_() + " 64 " + (e.m_20189_() + dz)); }

    @Test
    void j24AttackAlertsEscortAndAFinalBlowDisables() {
        WagonEntity wagon = spawn("poor", "merchant");
        assertEquals(List.of("Wagon integrity: 21/30"), attack(wagon, 10));
        // The player's attack puts it on the wagon's threat list and sets every living guard's
        // target to the player.
        assertTrue(wagon.activeThreats().contains(player().m_20148_()));
        for (Mob guard : members(wagon.getGuards())) assertSame(player(), guard.m_5448_());

        // A 100 hit does not kill: the wagon is stopped with exactly 1 health left, and the
        // broadcast names the route and the cargo tier.
        assertTrue(attack(wagon, 100).contains("[Caravan] combat has been stopped: its wagon is wrecked. Cargo: Poor."));
        assertTrue(wagon.isStopped() && wagon.m_21223_() == 1.0f);
    }

    /** A guard with a pack of its own, as recruits-mod guards carry. */
    static class PackGuard extends Pillager {
        /**
         * Nine slots, filled by equipGuard with the kit's food, read back below as bread 4.
         */
        final SimpleContainer pack = new SimpleContainer(9);
        @SuppressWarnings("unchecked")
        PackGuard(Level level) { super((EntityType<Pillager>) ForgeRegistries.ENTITY_TYPES.getValue(Cynemex.mc("pillager")), level); }
        public SimpleContainer getInventory() { return pack; }
    }

    @Test
    void j25GuardsKitRetaliationDefendRadiusRecall() {
        WagonEntity wagon = spawn("poor", "merchant");
        List<Mob> guards = members(wagon.getGuards());
        // Three, because setUp fixed the escort's minimum and maximum at 3.
        assertEquals(3, guards.size());
        for (Mob guard : guards) {
            List<String> gear = new ArrayList<>();
            for (EquipmentSlot slot : EquipmentSlot.values()) gear.add(key(guard.m_6844_(slot)));
            // EquipmentSlot.values() gives main hand, off hand, feet, legs, chest and head, so
            // this string lists the gear in that order.
            assertEquals("[iron_sword, shield, leather_boots, leather_leggings, iron_chestplate, chainmail_helmet]", gear.toString());
        }
        GuardKit kit = new GuardKit("test", 1);
        kit.health = 30;
        kit.armor = 5;
        kit.food = new ItemSpec("minecraft:bread", 4, 4);
        PackGuard recruit = new PackGuard(level());
        CaravanGuards.equipGuard(recruit, kit);
        assertEquals(30f, recruit.m_21223_());
        assertEquals(5, recruit.m_21230_());
        assertEquals(List.of("bread 4"), cargoOf(recruit.pack));

        attack(guards.get(0), 1);
        for (Mob guard : guards) assertSame(player(), guard.m_5448_());
        // After 20 ticks standing 25 blocks behind the wagon, every guard has dropped its target.
        near(wagon, -25);
        Game.run("wait 20");
        for (Mob guard : guards) assertNull(guard.m_5448_());

        guards.get(1).m_6021_(wagon.m_20185_() + 45, 64, wagon.m_20189_());
        Game.run("wait 2");
        // A guard placed 45 blocks away along x is back within 6 blocks of the wagon after two
        // ticks; 36 is 6 squared.
        assertTrue(CaravanGuards.horizontalDistanceSqr(guards.get(1), wagon) < 36);
    }

    @Test
    void j26AlliesJoinInAndPackAnimalRules() {
        WagonEntity wagon = spawn("poor", "merchant");
        Mob guard = members(wagon.getGuards()).get(0);
        Horse ally = (Horse) ForgeRegistries.ENTITY_TYPES.getValue(Cynemex.mc("horse")).m_20615_(level());
        ally.m_30651_(true);
        ally.m_30586_(player().m_20148_());
        ally.m_6034_(2, 64, 2);
        // The horse is given the player's UUID and added at 2, 64, 2. Once the player hits a
        // guard, the horse targets that guard.
        level().m_7967_(ally);
        attack(guard, 1);
        assertSame(guard, ally.m_5448_());
        // The horse is removed and the caravan stopped so that the mule pedlar starts alone.
        ally.m_146870_();
        Game.run("/caravan stop");

        WagonEntity pedlar = spawn("poor", "mule_pedlar");
        Mob mule = members(pedlar.getHorses()).get(0);
        Mob rider = members(pedlar.getGuards()).get(0);
        assertSame(mule, rider.m_20202_());
        // The mule's rider is a guard, and the pack mule refuses the player while the pedlar
        // lives.
        assertEquals(List.of("The pedlar won't let you near the packs."), interact(mule));
        attack(rider, 100);
        // Killing the rider stops the pedlar caravan; the hit on the mule that follows then ends
        // the wagon, as the last assertion checks.
        assertTrue(pedlar.isStopped());
        attack(mule, 100);
        assertTrue(pedlar.m_213877_());
    }

    @Test
    void j27EscortRoutsFleesAndStaysWithoutCaravanAi() throws Exception {
        Game.run("creative");
        WagonEntity wagon = spawn("poor", "merchant");
        List<Mob> guards = members(wagon.getGuards());
        attack(guards.get(0), 100);
        attack(guards.get(1), 100);
        // Two losses out of three break the escort within 20 ticks, and the message counts the one
        // guard left.
        assertTrue(Game.run("wait 20").contains("The escort has broken and flees! 1 guards are running."));
        assertTrue(wagon.hasRouted() && CaravanMorale.hasRouted(guards.get(2)));
        UUID runner = guards.get(2).m_20148_();

        // After the restart the runner is looked up again by its UUID instead of reusing the old
        // Mob reference.
        Game.restart();
        Mob back = (Mob) level().m_8791_(runner);
        assertNotNull(back);
        // The reloaded runner carries no EscortWagonGoal, and within the following 200 ticks it
        // leaves the level.
        assertTrue(back.f_21345_.m_148105_().stream().noneMatch(g -> g.m_26015_() instanceof EscortWagonGoal));
        Game.run("wait 200");
        assertNull(level().m_8791_(runner));
    }

    @Test
    void j28AllGuardsDeadStopsTheWagon() {
        Game.run("creative");
        WagonEntity wagon = spawn("poor", "merchant");
        Game.run("wait 60");
        for (Mob guard : members(wagon.getGuards())) attack(guard, 100);
        // The halt is not immediate: the wagon still moves right after the last kill and only
        // stops within the next 20 ticks.
        assertFalse(wagon.isStopped());
        assertTrue(Game.run("wait 20").contains("[Caravan] combat has lost its escort and come to a halt. Cargo: Poor."));
        assertTrue(wagon.isStopped());
    }

    @Test
    void j29BreachOpensTheCargo() {
        Game.run("creative");
        WagonEntity wagon = spawn("average", "merchant");
        // A wagon still on the move refuses looting; it is stopped by the 100 hit that follows.
        assertEquals(List.of("The wagon is still on the move. Stop it before you loot it."), interact(wagon));
        attack(wagon, 100);
        near(wagon, -3);
        var looting = ConfigManager.get().looting;
        // With requireGuardsDead on, the three living guards block the break-in. It is switched
        // off again for the rest of the test.
        looting.requireGuardsDead = true;
        assertEquals(List.of("3 guards still defend the cargo."), interact(wagon));
        looting.requireGuardsDead = false;

        // The first break-in on this average wagon also calls reinforcements, raising the living
        // escort from 3 to 5.
        assertEquals(List.of("Breaking into the cargo... stay close to the wagon.", "Reinforcements are riding to the caravan's defence!"), interact(wagon));
        assertEquals(5, members(wagon.getGuards()).size());
        Game.run("wait 10");
        assertTrue(player().bossBarsGlue.values().contains("Breaking into combat 3%"));
        Mob guard = members(wagon.getGuards()).get(0);
        // A hit from a guard interrupts the break-in, and the boss bar goes with it.
        player().m_6469_(level().m_269111_().mobAttack(guard), 1);
        assertEquals("Your break-in was interrupted!", player().seen.get(player().seen.size() - 1));
        assertTrue(player().bossBarsGlue.isEmpty());

        assertEquals(List.of("Breaking into the cargo... stay close to the wagon."), interact(wagon));
        // Moving 20 blocks away ends the break-in within one tick.
        Game.run("tp 0 64 -20", "wait 1");
        assertFalse(wagon.isBeingBreached());
        near(wagon, -3);
        interact(wagon);
        // 360 ticks is more than the 240 that breachDurationAndReset measures for a break-in.
        assertTrue(Game.run("wait 360").containsAll(List.of("The cargo is open!", "[Caravan] Dev looted combat. Cargo: Average.")));
        assertTrue(wagon.isBreached());
        assertFalse(wagon.getCargo().m_7983_());
        // Once open, the wagon's cargo shows in the player's open menu: slot 0 holds the very same
        // ItemStack object.
        assertSame(wagon.getCargo().m_8020_(0), player().f_36096_.f_38839_.get(0).m_7993_());
        Game.run("close");
        // After close the two menu fields refer to the same object again; a second interact on the
        // open wagon shows the cargo at once.
        assertSame(player().f_36095_, player().f_36096_);
        interact(wagon);
        assertSame(wagon.getCargo().m_8020_(0), player().f_36096_.f_38839_.get(0).m_7993_());
    }

    /** A fresh wagon of the tier, stopped, with a creative player beside it. */
    private static WagonEntity stopped(String tier) {
        Game.run("/caravan stop", "creative");
        WagonEntity wagon = spawn(tier, "merchant");
        attack(wagon, 100);
        near(wagon, -3);
        return wagon;
    }

    @Test
    void j30LootedEmptiedWagonGoesWhenClosed() {
        WagonEntity wagon = stopped("poor");
        interact(wagon);
        Game.run("wait 240");
        // Shift-clicks slots 0 to 26 of the open menu, which moves all the cargo out.
        for (int i = 0; i < 27; i++) Game.run("shift " + i);
        assertTrue(wagon.getCargo().m_7983_());
        // An emptied wagon stays alive for 600 ticks while its screen is open, and it goes,
        // together with its guards, one tick after close.
        Game.run("wait 600");
        assertTrue(wagon.m_6084_());
        Game.run("close", "wait 1");
        assertTrue(wagon.m_213877_());
        assertTrue(members(wagon.getGuards()).isEmpty());
    }

    @Test
    void moraleBreakingPoint() {
        // Threshold 0.5 + (resolve 6 - 5) * 0.05 = 0.55: one loss of three holds.
        assertFalse(routsAfter(1));
        var guards = ConfigManager.get().guards;
        // By the formula above, a threshold of 0.25 gives 0.25 + 0.05 = 0.30, and at that value
        // one loss of three routs.
        guards.routeThreshold = 0.25;
        assertTrue(routsAfter(1));
        guards.routeThreshold = 0.5;
        // Resolve 10 gives 0.5 + (10 - 5) * 0.05 = 0.75, and at that value two losses hold.
        guards.kits.get(0).resolve = 10;
        assertFalse(routsAfter(2));
        guards.kits.get(0).resolve = 6;
        // With morale turned off, two losses of three never rout.
        guards.moraleEnabled = false;
        assertFalse(routsAfter(2));
    }

    private static boolean routsAfter(int losses) {
        Game.run("/caravan stop", "creative");
        WagonEntity wagon = spawn("poor", "merchant");
        // subList(0, losses) kills the first guards in the order members lists them.
        for (Mob guard : members(wagon.getGuards()).subList(0, losses)) attack(guard, 100);
        Game.run("wait 20");
        return wagon.hasRouted();
    }

    @Test
    void breachDurationAndReset() {
        WagonEntity wagon = stopped("poor");
        interact(wagon);
        // The break-in takes exactly 240 ticks: it is not done at 239 and is done one tick later.
        Game.run("wait 239");
        assertFalse(wagon.isBreached());
        Game.run("wait 1");
        assertTrue(wagon.isBreached());

        // With breachResetsOnInterrupt on, the 200 ticks of progress are lost by walking away, so
        // the second attempt is not done after 200 ticks but is after 240.
        ConfigManager.get().looting.breachResetsOnInterrupt = true;
        wagon = stopped("poor");
        interact(wagon);
        Game.run("wait 200", "tp 0 64 -20", "wait 1");
        near(wagon, -3);
        interact(wagon);
        Game.run("wait 200");
        assertFalse(wagon.isBreached());
        Game.run("wait 40");
        assertTrue(wagon.isBreached());
    }

    @Test
    void unattendedWagonDespawnsUnlessAPlayerIsNear() {
        // With despawnAfterTicks at 100, the stopped wagon is still alive after 150 ticks while
        // the player stands beside it. It goes within a tick of the player moving 40 blocks away.
        ConfigManager.get().looting.despawnAfterTicks = 100;
        WagonEntity wagon = stopped("poor");
        Game.run("wait 150");
        assertTrue(wagon.m_6084_());
        Game.run("tp 0 64 -40", "wait 1");
        assertTrue(wagon.m_213877_());
    }

    @Test
    void cargoRolledOnceFromTheTier() {
        WagonEntity wagon = stopped("poor");
        // substring(10) strips the ten-character minecraft: prefix, so each entry here is compared
        // by its bare item name.
        List<String> poor = ConfigManager.tier("poor").entries.stream().map(e -> e.item.substring(10)).toList();
        List<String> rolled = cargoOf(wagon.getCargo());
        assertTrue(!rolled.isEmpty() && rolled.stream().allMatch(line -> poor.contains(line.split(" ")[0])), rolled::toString);
        interact(wagon);
        Game.run("wait 240");
        assertTrue(wagon.isBreached());
        // Opening the wagon rolls nothing new: the cargo after the break-in equals the first read.
        assertEquals(rolled, cargoOf(wagon.getCargo()));
    }

    /**
     * The path of the item's registry key, without the namespace, for example bread.
     */
    private static String key(ItemStack stack) { return ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_(); }

    /**
     * One key and count per non-empty slot, in slot order, for example bread 4.
     */
    private static List<String> cargoOf(Container container) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) items.add(key(stack) + " " + stack.m_41613_());
        }
        return items;
    }

    @Test
    void formation() {
        WagonEntity wagon = spawn("poor", "merchant");
        Game.run("wait 100");
        for (Mob guard : members(wagon.getGuards())) {
            // After 100 ticks each guard is within 2.6 blocks of its formation slot computed for 3
            // guards; squared distances are compared to avoid a square root.
            var slot = CaravanGuards.formationTarget(wagon, CaravanGuards.slotOf(guard), 3);
            double dx = slot.f_82479_ - guard.m_20185_(), dz = slot.f_82481_ - guard.m_20189_();
            assertTrue(dx * dx + dz * dz < 2.6 * 2.6);
        }
    }

    @Test
    void friendlyFireAndHorseHits() {
        WagonEntity wagon = spawn("poor", "merchant");
        List<Mob> guards = members(wagon.getGuards());
        Mob a = guards.get(0), b = guards.get(1);
        var byB = level().m_269111_().mobAttack(b);
        // With friendly fire off, a guard's hit on another guard or on the wagon is refused, and
        // both healths stay at 24 and 30.
        assertFalse(a.m_6469_(byB, 5));
        assertFalse(wagon.m_6469_(byB, 5));
        assertEquals(24f, a.m_21223_());
        assertEquals(30f, wagon.m_21223_());
        ConfigManager.get().guards.friendlyFire = true;
        assertTrue(a.m_6469_(byB, 5));
        assertTrue(a.m_21223_() < 24f);

        Mob horse = members(wagon.getHorses()).get(0);
        // A hit on a wagon horse lands on the wagon instead, giving the same reading as the direct
        // hit in j24, while the horse stays at full health.
        assertEquals(List.of("Wagon integrity: 21/30"), attack(horse, 10));
        assertEquals(horse.m_21233_(), horse.m_21223_());
    }
}
