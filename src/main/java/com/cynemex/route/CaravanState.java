/*
 * Keeps all caravan data that must persist as one SavedData stored under FILE_ID and obtained
 * through get. Routes sit in a map keyed by lowercased name, and active and virtual caravans in
 * lists. Every mutator here calls m_77762_ after its change. m_7176_ writes the routes, active
 * caravans, virtual caravans and next spawn tick, and load reads the same keys back.
 */
package com.cynemex.route;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * World saved data: the catalog of named routes, the cynemex currently in the
 * field, the simulated cynemex and the next spawn time.
 */
public class CaravanState extends SavedData {

    private static final String FILE_ID = "cynemex";

    /**
     * Insertion order is kept, so routesIn and saving list routes in the order first added;
     * replacing a route under an existing key keeps its original position.
     */
    private final Map<String, CaravanRoute> routes = new LinkedHashMap<>();
    private final List<ActiveCaravan> active = new ArrayList<>();
    private final List<VirtualCaravan> virtual = new ArrayList<>();
    private long nextSpawnTick = -1;

    /**
     * Passes load for existing data and the no-argument constructor for when none exists, both
     * under FILE_ID.
     */
    public static CaravanState get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(CaravanState::load, CaravanState::new, FILE_ID);
    }

    // -- routes ---------------------------------------------------------

    public Map<String, CaravanRoute> routes() {
        // The map is returned live; changes made through it neither lowercase keys nor call
        // m_77762_.
        return routes;
    }

    /**
     * Lookup is case-insensitive, so "Trade" and "trade" find the same entry; returns null when
     * nothing matches.
     */
    public CaravanRoute route(String name) {
        return routes.get(name.toLowerCase(Locale.ROOT));
    }

    public void putRoute(CaravanRoute route) {
        // A route whose name differs only in case from a stored one replaces it.
        routes.put(route.name().toLowerCase(Locale.ROOT), route);
        m_77762_();
    }

    public boolean removeRoute(String name) {
        boolean removed = routes.remove(name.toLowerCase(Locale.ROOT)) != null;
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    /** Usable routes in the given dimension. */
    public List<CaravanRoute> routesIn(ResourceKey<Level> dimension) {
        List<CaravanRoute> out = new ArrayList<>();
        for (CaravanRoute route : routes.values()) {
            if (route.dimension().equals(dimension) && route.isUsable()) {
                out.add(route);
            }
        }
        return out;
    }

    // -- active cynemex ------------------------------------------------

    public List<ActiveCaravan> active() {
        return active;
    }

    /**
     * Returns the first entry with this wagon UUID, finished caravans included, or null.
     */
    public ActiveCaravan byWagon(UUID wagonId) {
        for (ActiveCaravan caravan : active) {
            if (caravan.wagonId.equals(wagonId)) {
                return caravan;
            }
        }
        return null;
    }

    public long runningCount() {
        // Finished cynemex stay in the list until removed, so this can be lower than
        // active().size().
        return active.stream().filter(c -> !c.isFinished()).count();
    }

    public void add(ActiveCaravan caravan) {
        active.add(caravan);
        m_77762_();
    }

    public void remove(ActiveCaravan caravan) {
        // ActiveCaravan does not override equals, so only this exact instance is removed.
        active.remove(caravan);
        m_77762_();
    }

    // -- simulated cynemex ---------------------------------------------

    public List<VirtualCaravan> virtual() {
        return virtual;
    }

    @Nullable
    public VirtualCaravan virtual(UUID id) {
        for (VirtualCaravan caravan : virtual) {
            if (caravan.id.equals(id)) {
                return caravan;
            }
        }
        return null;
    }

    public void addVirtual(VirtualCaravan caravan) {
        virtual.add(caravan);
        m_77762_();
    }

    public void removeVirtual(VirtualCaravan caravan) {
        // VirtualCaravan does not override equals either, so removal is by identity.
        virtual.remove(caravan);
        m_77762_();
    }

    /** Simulated cynemex that are not currently live. */
    public long simulatedCount() {
        // Cynemex flagged live are already counted as real cynemex, so they are excluded here.
        return virtual.stream().filter(c -> !c.live).count();
    }

    // -- scheduling ------------------------------------------------------

    public long nextSpawnTick() {
        return nextSpawnTick;
    }

    public void setNextSpawnTick(long tick) {
        this.nextSpawnTick = tick;
        m_77762_();
    }

    // -- persistence ----------------------------------------------------

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag routeList = new ListTag();
        for (CaravanRoute route : routes.values()) {
            routeList.add(route.save());
        }
        tag.m_128365_("Routes", routeList);

        ListTag activeList = new ListTag();
        for (ActiveCaravan caravan : active) {
            activeList.add(caravan.save());
        }
        tag.m_128365_("Active", activeList);

        ListTag virtualList = new ListTag();
        for (VirtualCaravan caravan : virtual) {
            virtualList.add(caravan.save());
        }
        tag.m_128365_("Virtual", virtualList);

        tag.m_128356_("NextSpawn", nextSpawnTick);
        return tag;
    }

    /**
     * Keys are rebuilt by lowercasing each stored name, so two stored routes differing only in
     * case collapse into one, the later winning.
     */
    public static CaravanState load(CompoundTag tag) {
        CaravanState state = new CaravanState();

        ListTag routeList = tag.m_128437_("Routes", 10);
        for (int i = 0; i < routeList.size(); i++) {
            CaravanRoute route = CaravanRoute.load(routeList.m_128728_(i));
            state.routes.put(route.name().toLowerCase(Locale.ROOT), route);
        }

        ListTag activeList = tag.m_128437_("Active", 10);
        for (int i = 0; i < activeList.size(); i++) {
            state.active.add(ActiveCaravan.load(activeList.m_128728_(i)));
        }

        ListTag virtualList = tag.m_128437_("Virtual", 10);
        for (int i = 0; i < virtualList.size(); i++) {
            state.virtual.add(VirtualCaravan.load(virtualList.m_128728_(i)));
        }

        state.nextSpawnTick = tag.m_128454_("NextSpawn");
        return state;
    }
}
