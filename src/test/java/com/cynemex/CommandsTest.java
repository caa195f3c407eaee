/*
 * Runs each /caravan command through Game.run as the host's player and compares the returned lines
 * word for word. After each test, restore empties the main hand and writes the default config back
 * to memory and to disk, so edits made here do not leak into other tests. A test that lowers the
 * permission level restores it itself in finally. Some tests read, edit or reload the config file
 * to prove that edits are saved, and refusals checks both the mod's own answers and the errors
 * that the argument types give before the mod is reached.
 */
package com.cynemex;

import com.cynemex.config.CaravanSettings;
import com.cynemex.config.ConfigManager;
import com.cynemex.config.GuardKit;
import com.cynemex.spawn.CaravanAlerts;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** J3-J11: the /caravan commands as an operator types them; refusals; alerts open to non-operators. */
class CommandsTest {

    @AfterEach
    void restore() {
        Game.run("hold minecraft:air");
        ConfigManager.set(CaravanSettings.createDefault());
        ConfigManager.save();
    }

    @Test
    void helpPrintsHeaderAndOneLinePerFamily() {
        List<String> seen = Game.run("/caravan help");
        assertEquals("Caravan commands:", seen.get(0));
        // A header plus nine family lines, each beginning with /caravan and a space.
        assertEquals(10, seen.size());
        for (String line : seen.subList(1, 10)) assertTrue(line.startsWith("/caravan "), line);
    }

    @Test
    void configGetSetReloadSave() throws Exception {
        assertEquals(List.of("wagon.armor = 2.0"), Game.run("/caravan config get wagon.armor"));
        // Setting 50 reads back 30.0, so the stored value differs from the one typed.
        assertEquals(List.of("wagon.armor = 30.0"), Game.run("/caravan config set wagon.armor 50"));
        assertEquals(List.of("spawning.dimensions = [minecraft:overworld, minecraft:the_nether]"),
                Game.run("/caravan config set spawning.dimensions minecraft:overworld, ,minecraft:the_nether"));
        assertEquals(List.of("Could not set lootTiers: settings of type List can only be edited in the GUI or the file"),
                Game.run("/caravan config set lootTiers poor"));
        assertEquals("poor", ConfigManager.get().lootTiers.get(0).id);
        String file = Files.readString(ConfigManager.file());
        assertTrue(file.contains("\"armor\": 30.0"), "set saves");
        // The file is edited by hand, and reload then picks up 12.5.
        Files.writeString(ConfigManager.file(), file.replace("\"armor\": 30.0", "\"armor\": 12.5"));
        assertEquals(List.of("Config reloaded: 3 loot tiers, 5 guard kits.", "wagon.armor = 12.5"),
                Game.run("/caravan config reload", "/caravan config get wagon.armor"));
        // With the file deleted, save writes it anew from memory, keeping 12.5.
        Files.delete(ConfigManager.file());
        assertEquals(List.of("Caravan config saved."), Game.run("/caravan config save"));
        assertTrue(Files.readString(ConfigManager.file()).contains("\"armor\": 12.5"));
    }

    @Test
    void lootListsAddsRemovesClears() {
        assertEquals("Poor (poor): weight 55, 7 items, 3 to 6 stacks", Game.run("/caravan loot").get(1));
        List<String> seen = Game.run("hold minecraft:bread 3", "/caravan loot poor add", "/caravan loot poor add 7",
                "/caravan loot poor add 5 8 2", "/caravan loot poor add 5 2 4 0.5", "/caravan loot poor");
        assertEquals("Added Bread to Poor with weight 10.", seen.get(0));
        assertEquals("Added Bread to Poor with weight 7.", seen.get(1));
        // Seven default entries plus four added make 11.
        assertEquals(List.of("Loot in Poor (11 entries):", "1. minecraft:wheat x8 to 24, weight 30, chance 1.0"),
                seen.subList(4, 6));
        assertEquals(List.of("8. minecraft:bread x3 to 3, weight 10, chance 1.0",
                "9. minecraft:bread x3 to 3, weight 7, chance 1.0",
                "10. minecraft:bread x2 to 8, weight 5, chance 1.0",
                "11. minecraft:bread x2 to 4, weight 5, chance 0.5"), seen.subList(12, 16));
        // Removing entry 1 leaves 10, which clear then removes.
        assertEquals(List.of("Removed minecraft:wheat from Poor.", "Removed all 10 entries from Poor."),
                Game.run("/caravan loot poor remove 1", "/caravan loot poor clear"));
        ConfigManager.load();
        // Reloaded from disk, the tier is empty, so each edit was saved as it was made.
        assertTrue(ConfigManager.tier("poor").entries.isEmpty(), "edits are saved");
    }

    @Test
    void tiersAddRemoveAndTheLastStays() {
        // Tier ids are lower-cased: Rare_Stuff is stored as rare_stuff, so the second add is
        // refused.
        assertEquals(List.of("Added the loot tier rare_stuff.", "A loot tier rare_stuff already exists."),
                Game.run("/caravan tier add Rare_Stuff", "/caravan tier add rare_stuff"));
        // Tiers are removed down to the last one, rich, whose removal is refused.
        assertEquals(List.of("Removed the loot tier rare_stuff.", "Removed the loot tier poor.",
                        "Removed the loot tier average.", "The last loot tier cannot be removed."),
                Game.run("/caravan tier remove rare_stuff", "/caravan tier remove poor",
                        "/caravan tier remove average", "/caravan tier remove rich"));
        assertEquals(List.of("rich"), ConfigManager.get().lootTiers.stream().map(t -> t.id).toList());
    }

    @Test
    void typesListShowCopyRemoveAndTheLastStays() {
        assertEquals("Merchant (merchant): weight 25, 1 wagons, escort footman 2-3", Game.run("/caravan type").get(3));
        assertEquals(List.of("Merchant (merchant): weight 25", "Wagons: 1, health 30.0, armor 2.0",
                "Loot tiers: poor, average", "Escort: kit footman, 2 to 3 guards"), Game.run("/caravan type merchant"));
        assertEquals(List.of("Copied Merchant to the new type mine.", "mine (mine): weight 25"),
                Game.run("/caravan type copy merchant Mine", "/caravan type mine").subList(0, 2));
        assertEquals(List.of("Removed the caravan type mine.", "Removed the caravan type mule_pedlar.",
                        "Removed the caravan type pedlar.", "Removed the caravan type merchant.",
                        "Removed the caravan type company.", "The last caravan type cannot be removed."),
                Game.run("/caravan type remove mine", "/caravan type remove mule_pedlar", "/caravan type remove pedlar",
                        "/caravan type remove merchant", "/caravan type remove company", "/caravan type remove great_house"));
    }

    @Test
    void kitsAddGearEntitiesRemove() {
        // The held item goes into the named slot, and air clears it. Slot names work in any case,
        // and the entity list accepts commas and spaces.
        List<String> seen = Game.run("/caravan kit add Archer",
                "hold minecraft:iron_sword", "/caravan kit archer gear mainhand",
                "hold minecraft:bread 5", "/caravan kit archer gear food",
                "hold minecraft:iron_helmet", "/caravan kit archer gear HEAD",
                "hold minecraft:air", "/caravan kit archer gear offhand",
                "/caravan kit archer entities minecraft:pillager, recruits:bowman  minecraft:horse",
                "/caravan kit list");
        assertEquals(List.of("Added the guard kit Archer.", "Set mainhand of the guard kit Archer to Iron Sword.",
                "Set food of the guard kit Archer to Bread.", "Set head of the guard kit Archer to Iron Helmet.",
                "Set offhand of the guard kit Archer to nothing.",
                "The guard kit Archer now uses: minecraft:pillager, recruits:bowman, minecraft:horse",
                "Guard kits (6):"), seen.subList(0, 7));
        assertEquals("6. Archer: weight 10, entities minecraft:pillager, recruits:bowman, minecraft:horse", seen.get(12));
        // The new kit is appended after the five default kits, at index 5.
        GuardKit kit = ConfigManager.get().guards.kits.get(5);
        assertEquals("minecraft:iron_sword", kit.slot(EquipmentSlot.MAINHAND).item);
        assertEquals("minecraft:bread", kit.food.item);
        // Kit names are matched regardless of case.
        assertEquals("head: minecraft:iron_helmet", Game.run("/caravan kit ARCHER").get(7));
        assertEquals(List.of("Set head of the guard kit Archer to nothing.", "Removed the guard kit Archer."),
                Game.run("/caravan kit archer gear head", "/caravan kit archer remove"));
        assertEquals(5, ConfigManager.get().guards.kits.size());
    }

    @Test
    void probeListsANamespaceSorted() {
        List<String> seen = Game.run("/caravan probe CYNEMEX");
        // The namespace is lower-cased before the search, and the ids are listed sorted.
        assertEquals(List.of("2 entities in the namespace cynemex:", "  cynemex:merchant_master", "  cynemex:wagon"), seen);
        List<String> ids = Game.run("/caravan probe minecraft");
        ids = ids.subList(1, ids.size());
        assertTrue(ids.containsAll(List.of("  minecraft:horse", "  minecraft:mule", "  minecraft:pillager")));
        assertEquals(ids.stream().sorted().toList(), ids);
    }

    @Test
    void alertsToggleMutesThePlayer() {
        var player = Game.host().player;
        assertEquals(List.of("Caravan alerts are now off. Run /caravan alerts again to turn them back on."),
                Game.run("/caravan alerts"));
        // The broadcast is sent directly, without a command; while alerts are off the player is
        // shown nothing.
        CaravanAlerts.broadcast(Game.host.server, Component.m_237113_("test departure"));
        assertFalse(player.seen.stream().anyMatch(s -> s.contains("test departure")), "muted: no alert");
        assertEquals(List.of("Caravan alerts are now on."), Game.run("/caravan alerts"));
        CaravanAlerts.broadcast(Game.host.server, Component.m_237113_("test departure"));
        assertTrue(player.seen.stream().anyMatch(s -> s.contains("test departure")));
    }

    @Test
    void wandIsGiven() {
        var inventory = Game.host().player.m_150109_();
        assertEquals(List.of("You have been given a caravan wand."), Game.run("/caravan wand"));
        boolean found = false;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && ForgeRegistries.ITEMS.getKey(stack.m_41720_()).equals(Cynemex.id("caravan_wand"))) {
                found = true;
                // The wand is cleared from its slot so that later tests start with an empty
                // inventory.
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
        assertTrue(found);
    }

    @Test
    void nonOperatorMayOnlyToggleAlerts() {
        var player = Game.host().player;
        // The permission level is set to 0, and finally puts it back to 4 even if an assertion
        // fails.
        player.setPermissionLevelGlue(0);
        try {
            assertEquals(List.of("Caravan alerts are now off. Run /caravan alerts again to turn them back on.",
                    "Caravan alerts are now on."), Game.run("/caravan alerts", "/caravan alerts"));
            for (String command : List.of("/caravan wand", "/caravan help", "/caravan config set wagon.armor 9"))
                assertTrue(Game.text(command).startsWith("Incorrect argument for command"), command);
            // The refused set left the default armor of 2.0 in place.
            assertEquals(2.0, ConfigManager.get().wagon.armor);
        } finally {
            player.setPermissionLevelGlue(4);
        }
    }

    @Test
    void refusals() {
        List<String> seen = Game.run(
                "/caravan config get nope.x", "/caravan config set nope.x 1", "/caravan config set wagon.health abc",
                "/caravan loot nope", "hold minecraft:air", "/caravan loot poor add",
                "/caravan loot poor remove 8", "/caravan tier remove nope",
                "/caravan type nope", "/caravan type copy nope x", "/caravan type copy merchant PEDLAR",
                "/caravan type remove nope", "/caravan kit nope remove",
                "/caravan kit footman gear wings", "/caravan probe nothere");
        // One answer per refused command, in order. hold minecraft:air prints nothing, so the
        // lists line up.
        assertEquals(List.of("No such setting: nope.x", "Could not set nope.x: no such setting",
                "Could not set wagon.health: 'abc' is not a valid double",
                "No such loot tier: nope", "Hold the item to add in your main hand.",
                "No loot entry has that number.", "No such loot tier: nope",
                "No such caravan type: nope", "No such caravan type: nope", "A caravan type pedlar already exists.",
                "No such caravan type: nope", "No guard kit is named nope.",
                "No such slot: wings. Use mainhand, offhand, head, chest, legs, feet or food.",
                "No entities found in the namespace nothere."), seen);
        // the argument types refuse bad numbers before the mod runs
        assertEquals(List.of("Integer must not be less than 1, found 0", "...or remove 0<--[HERE]",
                "Float must not be more than 1.0, found 1.5", "...add 5 2 4 1.5<--[HERE]", "Expected integer",
                "... poor add x<--[HERE]"), Game.run("/caravan loot poor remove 0", "/caravan loot poor add 5 2 4 1.5",
                "/caravan loot poor add x"));
        // Still seven entries: no refused command changed the poor tier.
        assertEquals(7, ConfigManager.tier("poor").entries.size());
    }
}
