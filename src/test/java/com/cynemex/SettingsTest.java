/*
 * Two tests of the mod's settings and its language file. The first rewrites the settings file
 * between game restarts and checks both the file on disk and the loaded values, and it writes the
 * defaults back at the end. The second scans the mod's sources for quoted translation keys and
 * checks them against en_us.json. It also checks the eight compass words that are built at run
 * time.
 */
package com.cynemex;

import com.cynemex.config.CaravanSettings;
import com.cynemex.config.ConfigManager;
import com.cynemex.spawn.CaravanAlerts;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** J2: the settings file on server start; issue 4: every translation key the mod uses is in en_us.json. */
class SettingsTest {

    @Test
    void settingsFileIsLoadedOnServerStart() throws Exception {
        Game.host();
        Path file = ConfigManager.file();
        // The default JSON is captured before any restart, so the comparison below does not depend
        // on what is on disk.
        String defaults = ConfigManager.toJson(CaravanSettings.createDefault());
        try {
            // Files.delete throws when the file is absent, so hosting must already have written
            // it. The restart then has to recreate it exactly as the default JSON.
            Files.delete(file);
            Game.restart();
            assertEquals(defaults, Files.readString(file), "a missing file is written with the defaults");

            // This is truncated JSON holding armor 12.0. The checks below expect the text to stay
            // as it is and the game to read 2.0, not 12.0.
            String broken = "{ \"wagon\": { \"armor\": 12.0, ";
            Files.writeString(file, broken);
            Game.restart();
            assertEquals(broken, Files.readString(file), "a malformed file is left alone");
            assertEquals(List.of("wagon.armor = 2.0"), Game.run("/caravan config get wagon.armor"));

            // Every value here is out of range or inconsistent, and the checks below expect each
            // to be clamped or filled in. Armor 99 becomes 30.0, speed -1 becomes 0.01 and 500
            // active becomes 64. Intervals 100 and 150 both become 200, and a max guard count of 3
            // under a min of 10 becomes 10.
            Files.writeString(file, "{\"wagon\": {\"armor\": 99, \"speed\": -1}, \"guards\": {\"minCount\": 10, \"maxCount\": 3},"
                    + " \"spawning\": {\"maxActiveCynemex\": 500, \"minIntervalTicks\": 100, \"maxIntervalTicks\": 150}, \"escort\": null}");
            Game.restart();
            assertEquals(List.of("wagon.armor = 30.0"), Game.run("/caravan config get wagon.armor"));
            CaravanSettings s = ConfigManager.get();
            assertEquals(0.01, s.wagon.speed);
            assertEquals(64, s.spawning.maxActiveCynemex);
            assertEquals(List.of(200, 200), List.of(s.spawning.minIntervalTicks, s.spawning.maxIntervalTicks));
            assertEquals(10, s.guards.maxCount);
            assertEquals(CaravanSettings.createDefault().escort.cooldownTicks, s.escort.cooldownTicks, "a null section gets its defaults");
            assertEquals("average", s.lootTiers.get(0).id, "an empty tier list gets one tier");
            assertFalse(s.caravanTypes.isEmpty());
        } finally {
            // This runs even when an assertion fails, so any later test finds the default settings
            // on disk.
            ConfigManager.set(CaravanSettings.createDefault());
            ConfigManager.save();
        }
    }

    @Test
    void everyTranslationKeyTheModUsesIsInTheLangFile() throws Exception {
        JsonObject lang = JsonParser.parseString(
                Files.readString(Path.of("src/main/resources/assets/cynemex/lang/en_us.json"))).getAsJsonObject();
        Set<String> excluded = Set.of("CaravanLoot.java", "LootTier.java", "CaravanConfig.java");
        // Only whole quoted literals ending in a letter, digit or underscore match. A prefix that
        // ends in a dot and is used to build keys at run time is therefore not taken as a key.
        Pattern key = Pattern.compile("\"(cynemex\\.[A-Za-z0-9_.]*[A-Za-z0-9_])\"");
        Set<String> used = new HashSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java/com/cynemex"))) {
            for (Path path : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                if (excluded.contains(path.getFileName().toString())) continue;
                Matcher m = key.matcher(Files.readString(path));
                while (m.find()) if (!m.group(1).equals("cynemex.json")) used.add(m.group(1));
            }
        }
        // This guards against a scan that finds nothing, which would let the loop below pass
        // without checking anything.
        assertTrue(used.contains("cynemex.help.alerts"), "the scan finds keys");
        for (String k : used) assertTrue(lang.has(k), "missing from en_us.json: " + k);

        // keys built at run time: the compass word for each of the eight directions
        var player = Game.host().player;
        Set<String> words = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            double angle = Math.toRadians(i * 45);
            // Direction i is i·45 degrees, and the target is offset by (100·sin, 0, -100·cos). For
            // example, i = 0 gives (0, 0, -100), which is north in Minecraft, and i = 2 gives
            // about (100, 0, 0), which is east.
            String word = CaravanAlerts.compass(player, player.m_20182_().m_82520_(
                    100 * Math.sin(angle), 0, -100 * Math.cos(angle))).getString();
            assertFalse(word.startsWith("cynemex."), "untranslated: " + word);
            words.add(word);
        }
        // Eight distinct words means no two directions share one translation.
        assertEquals(8, words.size());
    }
}
