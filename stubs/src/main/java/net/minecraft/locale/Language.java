// Stand-in for Minecraft 1.20.1 (net.minecraft.locale.Language), not the library: written for Cynemex's build and example.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

/** English translations read from every assets/<namespace>/lang/en_us.json on the classpath. */
public class Language {
    private static volatile Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) { this.table = table; }

    /** getInstance: loaded on first use */
    public static Language m_128107_() {
        // This stub always builds the en_us table once and keeps it. In the game, the client
        // replaces the instance with the chosen locale's translations whenever the language
        // changes.
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(load());
            }
        }
        return instance;
    }

    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        for (String ns : namespaces(loader)) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) table.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception e) {
                System.err.println("Could not read the " + ns + " language file: " + e);
            }
        }
        return table;
    }

    /** The namespaces under each assets/ folder on the classpath. */
    private static Set<String> namespaces(ClassLoader loader) {
        Set<String> names = new TreeSet<>();
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                if (!"file".equals(root.getProtocol())) continue;
                try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                    dirs.forEach(dir -> names.add(dir.getFileName().toString()));
                }
            }
        } catch (Exception e) {
            System.err.println("Could not list the language namespaces: " + e);
        }
        return names;
    }

    /** getOrDefault: the translation, or the key itself */
    public String m_6834_(String key) { return table.getOrDefault(key, key); }
}
