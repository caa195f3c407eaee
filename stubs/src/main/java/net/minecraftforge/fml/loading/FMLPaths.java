// Stand-in for Minecraft Forge 47 (FMLPaths), not the library: written for Cynemex's build and example.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR(Paths.get("config"));

    private Path path;

    FMLPaths(Path path) { this.path = path; }

    public Path get() { return path; }

    /** Glue: the example points the folder at its run directory. */
    public void set(Path path) { this.path = path; }
}
