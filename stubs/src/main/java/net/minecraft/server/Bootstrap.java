// Stand-in for Minecraft 1.20.1 (Bootstrap), not the library: written for Cynemex's build and example.
package net.minecraft.server;

/** Glue: makes the vanilla registries' content exist (items, entity types, menu types). */
public class Bootstrap {
    private static boolean done;

    public static void bootStrap() {
        if (done) return;
        done = true;
        for (String name : new String[] {"net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.inventory.MenuType"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
