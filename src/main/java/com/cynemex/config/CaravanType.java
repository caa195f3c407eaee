package com.cynemex.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * A caravan archetype: how big an escort to field, how strong the haul is, and which
 * guard compositions it may draw.
 */
public class CaravanType {

    /** One slot in the fixed escort: a guard kit and how many of it to escort.
     *  min==max is an exact group; a range rolls the count. */
    public static class EscortEntry {
        /**
         * An entry whose kit stays blank is removed by normalise.
         */
        public String kit = "";
        public int min = 1;
        public int max = 1;
        public EscortEntry() {}
        public EscortEntry(String kit, int min, int max) {
            this.kit = kit;
            this.min = min;
            this.max = max;
        }
    }

    public String id = "trader";
    public String displayName = "Trader";
    public String color = "GRAY";       // ChatFormatting name used for chat labels
    public int weight = 40;             // relative spawn weight; higher = more common
    public int wagonCount = 1;          // convoy wagons this type fields (1..8)
    /** Per-wagon guard count range. */
    public int minGuardsPerWagon = 1;
    public int maxGuardsPerWagon = 2;

    /** Fixed escort; each entry contributes a rolled count of its kit. */
    public List<EscortEntry> escort = new ArrayList<>();

    /** Ids in CaravanSettings.lootTiers this type may draw from. */
    public List<String> lootTiers = new ArrayList<>();

    /** Guard-kit ids this type may draw from. */
    public List<String> guardKits = new ArrayList<>();

    /** Per-wagon resilience overrides; a negative value inherits the global wagon default. */
    public double wagonHealth = -1;
    public double wagonArmor = -1;
    /** Whether this type's wagons are pulled by draught animals. */
    public boolean horses = true;

    /** Draught breed for pulling ("" = the global Wagon.horseEntity). */
    public String draughtEntity = "";
    /** Draught beasts on this wagon's harness (-1 = the global Wagon.horseCount). */
    public int draughtCount = -1;
    /** True = no wagon model is shown; the draught beasts carry the goods. */
    public boolean hideWagon = false;
    /** Draught stand-off behind the wagon in blocks; negative = default. */
    public double draughtOffset = -1.0;
    /** True = the cargo rides on this wagon's draught animal. */
    public boolean cargoOnPackAnimal = false;
    /** Guard-kit id whose gear the rider of the draught animal wears; empty = no rider. */
    public String riderKit = "";
    /** Contract overrides; negative = the global defaults. */
    public int contractCooldownTicks = -1;
    public int contractDeposit = -1;
    public int contractReward = -1;

    /** Wagon model overrides. Empty = use the global Wagon.modelPath / damagedModelPath. */
    public String modelPath = "";
    public String damagedModelPath = "";
    /** Model scale override (negative = inherit). */
    public float modelScale = -1f;

    public CaravanType() {}

    public CaravanType(String id, String displayName, String color, int weight) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.weight = weight;
    }

    public ChatFormatting chatColor() {
        // Upper-cased with Locale.ROOT so "gold" matches GOLD whatever the system locale. A null
        // colour or a null lookup result gives WHITE.
        ChatFormatting found = color == null ? null : ChatFormatting.m_126657_(color.toUpperCase(Locale.ROOT));
        return found == null ? ChatFormatting.WHITE : found;
    }

    /** Coloured display name for chat lines. */
    public Component label() {
        // A null or blank displayName shows the id instead.
        return Component.m_237113_(displayName == null || displayName.isBlank() ? id : displayName)
                .m_130940_(chatColor());
    }

    /**
     * Repairs a hand-edited type in place. Null lists become empty and escort entries with no kit
     * are dropped. Counts are clamped so that 0 <= min <= max. The id is made non-blank,
     * lower-case and free of spaces, and wagonCount is kept within 1..8. Loot tier and kit names
     * inside the lists are not checked.
     */
    public void normalise() {
        if (lootTiers == null) lootTiers = new ArrayList<>();
        if (guardKits == null) guardKits = new ArrayList<>();
        if (escort == null) escort = new ArrayList<>();
        // Filtering runs before the loop so the loop never sees a null entry.
        escort.removeIf(e -> e == null || e.kit == null || e.kit.isBlank());
        for (EscortEntry e : escort) {
            // min is clamped first so max is compared against the corrected value. For example,
            // min -2 with max 1 becomes 0..1, and min 3 with max 1 becomes 3..3.
            e.min = Math.max(0, e.min);
            e.max = Math.max(e.min, e.max);
        }
        if (id == null || id.isBlank()) id = "type";
        // Only the space character is replaced. "Great House" becomes "great_house".
        id = id.toLowerCase(Locale.ROOT).replace(' ', '_');
        // 0 becomes 1 and 12 becomes 8.
        wagonCount = Math.max(1, Math.min(8, wagonCount));
        minGuardsPerWagon = Math.max(0, minGuardsPerWagon);
        maxGuardsPerWagon = Math.max(minGuardsPerWagon, maxGuardsPerWagon);
    }

    public static List<CaravanType> defaults() {
        // Weights sum to 30+24+25+14+7 = 100, so each reads as a share in 100; great_house spawns
        // 7 times in 100. These ids are already lower-case, so normalise is not needed here.
        List<CaravanType> types = new ArrayList<>();

        // Mule Pedlar — a single mule carries the goods, ridden by a pedlar; no escort.
        CaravanType mule = new CaravanType("mule_pedlar", "Mule Pedlar", "DARK_GRAY", 30);
        mule.wagonCount = 1;
        mule.lootTiers = new ArrayList<>(List.of("poor"));
        mule.wagonHealth = 12.0;
        mule.wagonArmor = 0.0;
        mule.horses = true;
        mule.draughtEntity = "minecraft:mule";
        mule.draughtCount = 1;
        // Zero is an explicit override here, because only a negative value falls back to the
        // default offset.
        mule.draughtOffset = 0.0;       // mule backs up to the cart
        mule.hideWagon = true;          // no wagon model, the mule carries the goods
        mule.cargoOnPackAnimal = true;  // cargo rides on the mule
        mule.riderKit = "pedlar";       // the rider wears the pedlar kit
        mule.minGuardsPerWagon = 0;
        mule.maxGuardsPerWagon = 0;
        types.add(mule);

        // Lone Pedlar — single wagon, thin escort, poor cargo.
        CaravanType pedlar = new CaravanType("pedlar", "Lone Pedlar", "GRAY", 24);
        pedlar.wagonCount = 1;
        pedlar.lootTiers = new ArrayList<>(List.of("poor"));
        pedlar.wagonHealth = 20.0;
        pedlar.wagonArmor = 0.0;
        // Up to one footman walks beside the cart.
        pedlar.escort.add(new EscortEntry("footman", 0, 1));
        types.add(pedlar);

        CaravanType merchant = new CaravanType("merchant", "Merchant", "WHITE", 25);
        merchant.wagonCount = 1;
        merchant.lootTiers = new ArrayList<>(List.of("poor", "average"));
        merchant.wagonHealth = 30.0;
        merchant.wagonArmor = 2.0;
        // 2-3 footmen.
        merchant.escort.add(new EscortEntry("footman", 2, 3));
        types.add(merchant);

        CaravanType company = new CaravanType("company", "Trading Company", "AQUA", 14);
        company.wagonCount = 2;
        company.lootTiers = new ArrayList<>(List.of("average", "rich"));
        company.wagonHealth = 40.0;
        company.wagonArmor = 3.0;
        // 2-3 footmen and 1-2 crossbowmen.
        company.escort.add(new EscortEntry("footman", 2, 3));
        company.escort.add(new EscortEntry("crossbowman", 1, 2));
        types.add(company);

        CaravanType house = new CaravanType("great_house", "Great Merchant House", "GOLD", 7);
        house.wagonCount = 3;
        house.lootTiers = new ArrayList<>(List.of("rich"));
        house.wagonHealth = 60.0;
        house.wagonArmor = 6.0;
        // 3-4 footmen, 1-2 crossbowmen and 1-2 cavalry.
        house.escort.add(new EscortEntry("footman", 3, 4));
        house.escort.add(new EscortEntry("crossbowman", 1, 2));
        house.escort.add(new EscortEntry("cavalry", 1, 2));
        types.add(house);
        return types;
    }

    /** Deep copy under a new id. */
    public CaravanType copyAs(String newId, String newName) {
        // Color and weight pass through the constructor. Every list is rebuilt and each escort
        // entry is copied one by one, so editing the copy leaves this type untouched.
        CaravanType copy = new CaravanType(newId, newName, color, weight);
        copy.wagonCount = wagonCount;
        copy.minGuardsPerWagon = minGuardsPerWagon;
        copy.maxGuardsPerWagon = maxGuardsPerWagon;
        copy.lootTiers = new ArrayList<>(lootTiers);
        copy.guardKits = new ArrayList<>(guardKits);
        copy.wagonHealth = wagonHealth;
        copy.wagonArmor = wagonArmor;
        copy.horses = horses;
        copy.draughtEntity = draughtEntity;
        copy.draughtCount = draughtCount;
        copy.draughtOffset = draughtOffset;
        copy.hideWagon = hideWagon;
        copy.contractCooldownTicks = contractCooldownTicks;
        copy.contractDeposit = contractDeposit;
        copy.contractReward = contractReward;
        copy.cargoOnPackAnimal = cargoOnPackAnimal;
        copy.riderKit = riderKit;
        copy.modelPath = modelPath;
        copy.damagedModelPath = damagedModelPath;
        copy.modelScale = modelScale;
        for (EscortEntry e : escort) {
            copy.escort.add(new EscortEntry(e.kit, e.min, e.max));
        }
        // Only the copy is normalised. A newId of "My Type" ends up as "my_type", a blank one as
        // "type", and newName is kept as given.
        copy.normalise();
        return copy;
    }
}
