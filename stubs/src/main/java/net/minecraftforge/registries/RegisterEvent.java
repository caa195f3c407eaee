// Stand-in for Minecraft Forge 47 (RegisterEvent), not the library: written for Cynemex's build and example.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Glue-driven: the example posts one per registry on the mod bus. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) { this.registry = registry; }

    public IForgeRegistry<?> getForgeRegistry() { return registry; }
}
