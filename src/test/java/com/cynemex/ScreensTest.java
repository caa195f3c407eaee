/*
 * Checks the config screen, the loot and kit editors, the renderers, the geo model and the spawn
 * egg in the same running host. Config widgets are found by their listing text and then clicked or
 * typed into through Game.run input lines. The editor menus are driven both through their screens
 * and directly. Results are read from ConfigManager's live settings and from the config file
 * parsed by saved(). Each test starts from default settings and ends by closing the screen,
 * restoring permission level 4, emptying the hand and saving defaults.
 */
package com.cynemex;

import com.cynemex.client.ClientSetup;
import com.cynemex.client.MerchantMasterRenderer;
import com.cynemex.client.WagonGeoModel;
import com.cynemex.client.WagonRenderer;
import com.cynemex.client.gui.CaravanConfigScreen;
import com.cynemex.client.gui.KitEditorScreen;
import com.cynemex.client.gui.LootEditorScreen;
import com.cynemex.config.CaravanSettings;
import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.config.ItemSpec;
import com.cynemex.entity.WagonEntity;
import com.cynemex.menu.KitEditorMenu;
import com.cynemex.menu.LootEditorMenu;
import com.cynemex.registry.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** J36-J40: the settings screen, the loot and kit editors, the renderers and the spawn egg. */
class ScreensTest {

    @BeforeEach
    void fresh() {
        Game.host();
        ConfigManager.set(CaravanSettings.createDefault());
    }

    @AfterEach
    void restore() {
        Game.run("close");
        // Some tests drop the player to level 0 to check refusals, so level 4 is restored for the
        // next test.
        Game.host.player.setPermissionLevelGlue(4);
        Game.host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        ConfigManager.set(CaravanSettings.createDefault());
        ConfigManager.save();
    }

    private static Screen screen() {
        // Returns the open screen, which is null once a save or cancel has closed it.
        return Minecraft.m_91087_().f_91080_;
    }

    /** The number of the first widget whose listing starts with the label, scrolled into view from the top. */
    private static int find(String label) {
        // Starts from the top and moves one step at a time, at most 300 times, checking only
        // widgets whose f_93624_ flag is set. The index returned is valid at the current scroll
        // position, so the caller must act on it before scrolling again. It throws if the label
        // never appears.
        Game.run("scroll -1000");
        for (int tries = 0; tries < 300; tries++) {
            List<AbstractWidget> widgets = screen().widgetsGlue();
            for (int i = 0; i < widgets.size(); i++)
                if (widgets.get(i).describeGlue().startsWith(label) && widgets.get(i).f_93624_) return i;
            Game.run("scroll 1");
        }
        throw new AssertionError("no widget " + label);
    }

    /** Each step is an input line, or "@Label" (click that widget) or "@Label=text" (type into it). */
    private static List<String> run(String... steps) {
        List<String> seen = new java.util.ArrayList<>();
        for (String step : steps) {
            // Plain steps pass straight through. "@minIntervalTicks=1234" becomes "type N 1234"
            // and "@[Save]" becomes "click N". Because the split is at the first '=', a label
            // can't contain '=' but the typed text can.
            if (!step.startsWith("@")) { seen.addAll(Game.run(step)); continue; }
            int eq = step.indexOf('=');
            seen.addAll(Game.run(eq < 0 ? "click " + find(step.substring(1))
                    : "type " + find(step.substring(1, eq)) + " " + step.substring(eq + 1)));
        }
        return seen;
    }

    private static String box(int n) {
        // Casts the widget to an EditBox, so n must point at a text field.
        return ((EditBox) screen().widgetsGlue().get(n)).m_94155_();
    }

    @Test
    void configScreenSavesForOperatorsOnlyAndCancelDiscards() throws Exception {
        Game.run("/caravan config");
        assertInstanceOf(CaravanConfigScreen.class, screen());
        run("@minIntervalTicks=1234", "@[Wagon]", "@[Spawning]");
        assertEquals("1234", box(find("minIntervalTicks")), "edits survive a tab switch");
        assertTrue(run("@[Save]").contains("Caravan config saved."));
        assertNull(screen());
        assertEquals(1234, ConfigManager.get().spawning.minIntervalTicks);
        assertEquals(1234, saved().spawning.minIntervalTicks);

        run("/caravan config", "@minIntervalTicks=999", "@[Cancel]");
        assertNull(screen());
        assertEquals(1234, ConfigManager.get().spawning.minIntervalTicks);

        run("/caravan config", "@minIntervalTicks=5");
        Game.host.player.setPermissionLevelGlue(0);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured only for the save click and restored in finally, so later
        // output isn't swallowed even if the click throws.
        System.setErr(new PrintStream(log, true));
        List<String> seen;
        try {
            seen = run("@[Save]");
        } finally {
            System.setErr(err);
        }
        assertTrue(seen.isEmpty(), seen.toString());
        assertTrue(log.toString().contains("Rejected a caravan config save from Dev"), log.toString());
        assertEquals(1234, ConfigManager.get().spawning.minIntervalTicks);
    }

    @Test
    void configRowsWriteTypedValuesBackAndListsAddDeleteAndScroll() {
        Game.run("/caravan config");
        run("@[On]", "@maxIntervalTicks=abc",
                "@dimensions=minecraft:overworld, , minecraft:the_nether", "@[Wagon]",
                "@speed=0.3", "@texturePath=x:y.png");
        // kits: one added, then the first deleted
        run("@[Guards]");
        int kits = ConfigManager.get().guards.kits.size();
        run("@[Add kit]", "@[Delete kit]");
        // tiers: the last one can never be deleted
        run("@[Loot]");
        for (int i = 0; i < 5; i++) run("@[Delete tier]");
        run("@[Types]", "@[Add type]");
        // the mouse wheel only scrolls inside the content band, and never above the top
        CaravanConfigScreen config = (CaravanConfigScreen) screen();
        // Per the comment above, y 10 lies outside the content band and y 100 inside it. Scrolling
        // up by 1000 stops at the top, which keeps widget 6 visible.
        assertFalse(config.m_6050_(240, 10, -1));
        assertTrue(config.m_6050_(240, 100, 1000));
        assertTrue(screen().widgetsGlue().get(6).f_93624_);
        run("@[Save]");

        CaravanSettings s = ConfigManager.get();
        assertFalse(s.spawning.enabled);
        assertEquals(48000, s.spawning.maxIntervalTicks, "bad number keeps the old value");
        assertEquals(List.of("minecraft:overworld", "minecraft:the_nether"), s.spawning.dimensions);
        assertEquals(0.3, s.wagon.speed, 1e-6);
        assertEquals("x:y.png", s.wagon.texturePath);
        assertEquals(kits, s.guards.kits.size());
        assertEquals("crossbowman", s.guards.kits.get(0).name);
        assertEquals("kit" + kits, s.guards.kits.get(kits - 1).name);
        assertEquals(List.of("rich"), s.lootTiers.stream().map(t -> t.id).toList());
        assertEquals("type5", s.caravanTypes.get(s.caravanTypes.size() - 1).id);
    }

    @Test
    void lootEditorShowsTierTakesMetaAndWritesOnClose() {
        run("hold minecraft:diamond 5", "/caravan config", "@[Loot]", "@id=cheap", "@[Edit items...]");
        LootEditorScreen editor = assertInstanceOf(LootEditorScreen.class, screen(), "the renamed tier opens");
        assertEquals("Loot tier: Poor", editor.titleGlue().getString());
        assertEquals(Items.WHEAT, editor.menuGlue().f_38839_.get(0).m_7993_().m_41720_());
        // carrying diamonds onto the wheat slot keeps the weight the server sent (30)
        Game.run("slot 54", "slot 0");
        assertEquals(List.of("30", "5", "5", "1.0"), List.of(box(0), box(1), box(2), box(3)));
        Game.run("type 0 50", "type 3 0.5", "slot 54");
        LootEditorMenu server = (LootEditorMenu) Game.host.player.f_36096_;
        assertEquals(50, server.meta(0).weight);
        assertEquals(0.5f, server.meta(0).chance);
        Game.run("shift 1", "shift 54", "close");
        List<ItemSpec> entries = saved().lootTiers.get(0).entries;
        assertEquals(7, entries.size());
        assertEquals("minecraft:diamond", entries.get(0).item);
        assertEquals(50, entries.get(0).weight);
        assertEquals(0.5f, entries.get(0).chance);
        assertEquals("minecraft:diamond", entries.get(1).item, "shift-click adds, bread was shift-clicked away");
        assertEquals(10, entries.get(1).weight);
    }

    @Test
    void kitEditorShowsGearAndWritesOnClose() {
        run("/caravan config", "@[Guards]", "@[Edit gear...]");
        KitEditorScreen editor = assertInstanceOf(KitEditorScreen.class, screen());
        assertEquals("Guard kit: footman", editor.titleGlue().getString());
        assertEquals(Items.IRON_SWORD, editor.menuGlue().f_38839_.get(0).m_7993_().m_41720_());
        Game.run("hold minecraft:bread 7", "shift 34", "hold minecraft:iron_helmet", "shift 34", "shift 0", "close");
        var kit = saved().guards.kits.get(0);
        assertEquals("minecraft:bread", kit.food.item);
        assertEquals(7, kit.food.max);
        assertEquals("minecraft:iron_helmet", kit.head.item);
        assertTrue(kit.mainHand.isEmpty());
    }

    @Test
    void editorSlotAndMetaRules() {
        var player = Game.host.player;
        LootEditorMenu loot = new LootEditorMenu(0, player.m_150109_(), "poor", true);
        loot.setMeta(0, -3, 5, 2, 1.5f);
        assertEquals(List.of(0, 5, 5), List.of(loot.meta(0).weight, loot.meta(0).min, loot.meta(0).max));
        assertEquals(1f, loot.meta(0).chance);
        loot.m_150399_(1, 0, ClickType.PICKUP, player);  // an empty hand clears an editor slot
        loot.m_6877_(player);
        ItemSpec wheat = ConfigManager.tier("poor").entries.get(0);
        assertEquals(List.of(1, 5, 5), List.of(wheat.weight, wheat.min, wheat.max), "weight at least 1, the slot's range is kept");
        assertEquals("minecraft:leather", ConfigManager.tier("poor").entries.get(1).item);

        KitEditorMenu kit = new KitEditorMenu(0, player.m_150109_(), 0, true);
        // Editor slots come first, then 27 main-inventory slots, so this index is the first hotbar
        // slot. Each shift-move sends the item to its own slot: bread to food, shield to 1, sword
        // to 0. The held stack keeps its 3 items.
        int hotbar = KitEditorMenu.SLOT_COUNT + 27;
        for (var item : List.of(Items.BREAD, Items.SHIELD, Items.IRON_SWORD)) {
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, 3));
            kit.m_7648_(player, hotbar);
        }
        assertEquals(Items.BREAD, kit.f_38839_.get(KitEditorMenu.FOOD_SLOT).m_7993_().m_41720_());
        assertEquals(Items.SHIELD, kit.f_38839_.get(1).m_7993_().m_41720_());
        assertEquals(Items.IRON_SWORD, kit.f_38839_.get(0).m_7993_().m_41720_());
        assertEquals(3, player.m_21205_().m_41613_(), "the inventory keeps its stack");
        kit.m_7648_(player, 2);
        assertTrue(kit.f_38839_.get(2).m_7993_().m_41619_());
        // At level 0 both menus answer false from m_6875_.
        player.setPermissionLevelGlue(0);
        assertFalse(kit.m_6875_(player));
        assertFalse(loot.m_6875_(player));
    }

    @Test
    void renderersAreBuiltAndWagonAnimates() {
        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
        ClientSetup.onRegisterRenderers(event);
        var renderers = event.buildAllGlue();
        assertInstanceOf(WagonRenderer.class, renderers.get(ModEntities.WAGON.get()));
        var master = assertInstanceOf(MerchantMasterRenderer.class, renderers.get(ModEntities.MERCHANT_MASTER.get()));
        assertInstanceOf(VillagerModel.class, master.modelGlue());

        WagonEntity wagon = spawnWagon();
        var controller = wagon.getAnimatableInstanceCache().getManagerForId(wagon.m_19879_()).getAnimationControllers().get("wagon");
        Game.run("wait 1");
        assertEquals("animation.wagon.idle", controller.currentAnimationGlue());
        wagon.setRoute(List.of(new BlockPos((int) wagon.m_20185_() + 40, 64, (int) wagon.m_20189_())));
        Game.run("wait 5");
        assertEquals("animation.wagon.roll", controller.currentAnimationGlue());
        wagon.stopCaravan(false);
        Game.run("wait 1");
        assertEquals("animation.wagon.wrecked", controller.currentAnimationGlue());
        wagon.m_146870_();
    }

    @Test
    void geoModelPathsFallBackAndScaleAndHiddenTypes() {
        WagonEntity wagon = spawnWagon();
        WagonGeoModel model = new WagonGeoModel();
        WagonRenderer renderer = new WagonRenderer(new net.minecraft.client.renderer.entity.EntityRendererProvider.Context());
        CaravanType type = ConfigManager.type("merchant");
        wagon.setTypeId("merchant");
        CaravanSettings.Wagon w = ConfigManager.get().wagon;
        w.modelPath = "other:geo/cart.geo.json";
        w.texturePath = "Bad Path!";
        w.animationPath = "";
        assertEquals(new ResourceLocation("other", "geo/cart.geo.json"), model.getModelResource(wagon));
        assertEquals(Cynemex.id("textures/entity/wagon.png"), model.getTextureResource(wagon));
        assertEquals(Cynemex.id("animations/wagon.animation.json"), model.getAnimationResource(wagon));
        type.modelPath = "typed:geo/m.geo.json";
        assertEquals(new ResourceLocation("typed", "geo/m.geo.json"), model.getModelResource(wagon));
        assertEquals(0.85f, scale(renderer, wagon));
        type.modelScale = 2f;
        assertEquals(2f, scale(renderer, wagon));
        assertTrue(renderer.m_5523_(wagon, null, 0, 0, 0));
        type.hideWagon = true;
        assertFalse(renderer.m_5523_(wagon, null, 0, 0, 0));
        w.damagedModelPath = "";
        wagon.stopCaravan(false);
        assertEquals(Cynemex.id("geo/wagon_damaged.geo.json"), model.getModelResource(wagon));
        wagon.m_146870_();
    }

    /** The settings as written to the file. */
    private static CaravanSettings saved() {
        try {
            // Parses config/cynemex.json under the run directory, rethrowing IOException unchecked
            // so the helper can sit inside assertions.
            return ConfigManager.fromJson(Files.readString(Game.runDir.resolve("config/cynemex.json")));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static float scale(WagonRenderer renderer, WagonEntity wagon) {
        // Runs preRender on a fresh pose and reads the first component of its scale as the wagon's
        // scale.
        PoseStack pose = new PoseStack();
        renderer.preRender(pose, wagon, null, null, null, false, 0, 0, 0, 1, 1, 1, 1);
        return pose.scaleGlue()[0];
    }

    @Test
    void spawnEggPlacesWagon() {
        // Using an egg on block 7 63 -9 puts a wagon at the block centre (7.5, -8.5) at y 64 and
        // uses one of the two eggs.
        Game.run("hold cynemex:wagon_spawn_egg 2", "use 7 63 -9");
        WagonEntity wagon = wagonAt(7.5, -8.5);
        assertNotNull(wagon, "a wagon stands on the clicked block");
        assertEquals(64.0, wagon.m_20186_());
        assertEquals(1, Game.host.player.m_21205_().m_41613_());
        wagon.m_146870_();
    }

    private static WagonEntity spawnWagon() {
        Game.run("hold cynemex:wagon_spawn_egg", "use 11 63 11");
        return wagonAt(11.5, 11.5);
    }

    private static WagonEntity wagonAt(double x, double z) {
        // The exact double comparison relies on eggs placing wagons at block centres. Returns null
        // when no wagon matches.
        for (Entity e : Game.host.player.m_9236_().entities().values())
            if (e instanceof WagonEntity w && !w.m_213877_() && w.m_20185_() == x && w.m_20189_() == z) return w;
        return null;
    }
}
