/*
 * Brings the mod up the way Forge and a single-player game would, then starts a server with one
 * player logged in. The constructor keeps a fixed order: it loads the mod through loadMod, creates
 * the server, posts the starting and command-registration events, loads the world, loads and
 * validates chunk tickets, and adds the player last. loadMod does its work only once per process,
 * guarded by a static flag, so a later Host in the same JVM reuses the registries and subscribers
 * of the first. stop undoes the start in turn: it saves the world and the tickets, posts the
 * stopped event and clears the server hook.
 */
package example;

import com.cynemex.Cynemex;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/** Does what Forge and a single-player game do to start the mod: load it, start a server, log a player in. */
public final class Host {

    /**
     * Process-wide guard for loadMod. It is set before any loading work runs, so if loading throws
     * partway the flag stays true and a second call does not load again.
     */
    private static boolean modLoaded;

    public final Path runDir;
    public final MinecraftServer server;
    /**
     * Filled by the RegisterCommandsEvent that the constructor posts; Main sends every input line
     * starting with a slash to this dispatcher.
     */
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final ServerPlayer player;

    private Host(Path runDir) throws IOException {
        this.runDir = runDir;
        loadMod(runDir.resolve("config"));
        server = new MinecraftServer(runDir.resolve("world"));
        // Set before the events are posted so that subscribers that look up the current server
        // through ServerLifecycleHooks find this one.
        ServerLifecycleHooks.setServer(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        server.loadAll();
        // Tickets are read after loadAll so the levels exist when validateLevel runs on each of
        // them; stop writes the same file back.
        ForgeChunkManager.loadTickets(runDir.resolve("world/forced_chunks.txt"));
        for (ServerLevel level : server.m_129785_()) ForgeChunkManager.validateLevel(level);
        player = server.addPlayerGlue("Dev", 4);
    }

    /** Starts the game on the run folder: the mod is loaded once per process, as Forge does. */
    public static Host start(Path runDir) throws IOException {
        return new Host(runDir);
    }

    /** Forge's part: construct the @Mod class, register the subscribers, fire the registry and setup events. */
    static synchronized void loadMod(Path configDir) {
        // The config folder is set on every call, even when the mod is already loaded, so a second
        // Host on another run folder reads config from its own folder.
        FMLPaths.CONFIGDIR.set(configDir);
        if (modLoaded) return;
        modLoaded = true;
        Bootstrap.bootStrap();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The mod class is constructed before the registry events below are posted, so whatever it
        // attaches in its constructor sees them.
        new Cynemex();
        for (Class<?> type : modClasses()) {
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Only classes carrying @Mod.EventBusSubscriber are registered, each on the bus its
            // annotation names; every other class is skipped.
            if (sub != null) sub.bus().bus().get().register(type);
        }
        for (var registry : ForgeRegistries.all()) modBus.post(new RegisterEvent(registry));
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        // Attributes gathered by the event are copied into DefaultAttributes, so entities created
        // later find them.
        attributes.getAttributes().forEach(DefaultAttributes::put);
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        renderers.buildAllGlue();
    }

    /** The mod's classes, as Forge's scan finds them beside the @Mod class. */
    private static List<Class<?>> modClasses() {
        try {
            // The code source of Cynemex is taken as a folder root, and everything under
            // com/cynemex below it is walked.
            Path root = Path.of(Cynemex.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve("com/cynemex"))) {
                // Turns paths into class names: com/cynemex/entity/WagonEntity.class loses its
                // 6-character .class suffix and becomes com.cynemex.entity.WagonEntity. The
                // replace works on '/' separators only.
                return files.map(root::relativize).map(Path::toString).filter(name -> name.endsWith(".class"))
                        .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                        .<Class<?>>map(Host::load).filter(type -> type != null).toList();
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> load(String name) {
        try {
            // initialize is false, so static initializers do not run here. A class that cannot be
            // found or linked gives null and is filtered out by the caller.
            return Class.forName(name, false, Host.class.getClassLoader());
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return null;
        }
    }

    /** Quitting: save the world and the chunk tickets, then tell the mod the server stopped. */
    public void stop() throws IOException {
        // The world is saved before the stopped event is posted, so the world is on disk by the
        // time that event is posted.
        server.saveAll();
        ForgeChunkManager.saveTickets(runDir.resolve("world/forced_chunks.txt"));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        // Cleared only after the stopped event, so listeners of that event can still reach the
        // server.
        ServerLifecycleHooks.setServer(null);
    }
}
