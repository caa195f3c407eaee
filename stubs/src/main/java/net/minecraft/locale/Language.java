// Stand-in for Minecraft 1.20.1 (net.minecraft.locale.Language), not the library: written for Cynemex's build and example.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** English translations read from every assets/<namespace>/lang/en_us.json on the classpath. */
public class Language {
    /** Namespaces whose lang files are read. */
    public static final List<String> NAMESPACES = List.of("minecraft", "cynemex");
    private static volatile Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) { this.table = table; }

    /** getInstance: loaded on first use */
    public static Language m_128107_() {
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
        for (String ns : NAMESPACES) {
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

    /** getOrDefault: the translation, or the key itself */
    public String m_6834_(String key) { return table.getOrDefault(key, key); }
}
