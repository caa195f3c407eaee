package com.cynemex.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * A weighted guard + mount loadout.
 *
 * <p>Public mutable fields, JSON-first. Every equipment slot is an {@link ItemSpec}.</p>
 */
public class GuardKit
{
    /** Shown in the kit picker. */
    public String name = "default";
    /** Relative weight. */
    public int weight = 10;

    /** Entity type ids this kit applies to. */
    public List<String> entities = new ArrayList<>();

    public boolean overrideEquipment = true;

    // --- Equipment -------------------------------------------------------------------

    public ItemSpec mainHand = new ItemSpec();
    public ItemSpec offHand = new ItemSpec();
    public ItemSpec head = new ItemSpec();
    public ItemSpec chest = new ItemSpec();
    public ItemSpec legs = new ItemSpec();
    public ItemSpec feet = new ItemSpec();
    /** Food carried, not tied to an equipment slot. */
    public ItemSpec food = new ItemSpec();

    /** Drop chance for guard equipment on death, 0..1. */
    public float armorDropChance = 0.0F;

    // --- Stats -----------------------------------------------------------------------

    /** Guard max health. */
    public double health = -1.0;
    /** Guard armour points. */
    public double armor = -1.0;
    public int resolve = 5;

    // --- Mount -----------------------------------------------------------------------

    public String mount = "";
    /** Mount max health. */
    public double mountHealth = -1.0;

    public GuardKit()
    {
    }

    public GuardKit(String name, int weight)
    {
        this.name = name;
        this.weight = weight;
    }

    /** The spec occupying the given equipment slot. */
    public ItemSpec slot(EquipmentSlot slot)
    {
        // Food is not an equipment slot and is reached only through its own field.
        return switch (slot)
        {
            case MAINHAND -> mainHand;
            case OFFHAND -> offHand;
            case HEAD -> head;
            case CHEST -> chest;
            case LEGS -> legs;
            case FEET -> feet;
        };
    }

    public void setSlot(EquipmentSlot slot, ItemSpec spec)
    {
        switch (slot)
        {
            case MAINHAND -> mainHand = spec;
            case OFFHAND -> offHand = spec;
            case HEAD -> head = spec;
            case CHEST -> chest = spec;
            case LEGS -> legs = spec;
            case FEET -> feet = spec;
        }
    }

    /** Replaces every null list/spec so downstream code never branches on absence. */
    public void normalise()
    {
        if (entities == null) entities = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values())
        {
            // Going through slot() and setSlot() covers every EquipmentSlot constant without
            // naming each field. Food is not a slot, so it is repaired separately below.
            if (slot(slot) == null) setSlot(slot, new ItemSpec());
        }
        if (food == null) food = new ItemSpec();
    }
}
