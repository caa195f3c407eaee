package com.cynemex;

import example.Host;
import example.Main;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The game as a player runs it through the example: one mod load and one server for the test run. */
public final class Game {

    public static Host host;
    public static Main input;
    public static Path runDir;

    private Game() {}

    public static synchronized Host host() {
        if (host == null) {
            try {
                runDir = Files.createTempDirectory("cynemex-run");
                restart();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return host;
    }

    /** Saves and stops the server, then starts a new one on the same run folder. */
    public static void restart() throws IOException {
        if (host != null) host.stop();
        host = Host.start(runDir);
        input = new Main(host);
    }

    /** Types the lines as the player; returns what the player saw meanwhile. */
    public static List<String> run(String... lines) {
        host();
        int from = host.player.seen.size();
        for (String line : lines) input.run(line);
        return new ArrayList<>(host.player.seen.subList(from, host.player.seen.size()));
    }

    public static String text(String... lines) {
        return String.join("\n", run(lines));
    }
}
