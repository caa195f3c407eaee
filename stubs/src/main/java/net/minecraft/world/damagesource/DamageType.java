// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageType), not the library: written for Cynemex's build and example.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A kind of damage: its message id and the damage-type tags it is in. */
public class DamageType {
    private final String msgId;
    private final Set<TagKey<DamageType>> tags;

    @SafeVarargs
    public DamageType(String msgId, TagKey<DamageType>... tags) {
        this.msgId = msgId;
        this.tags = Set.of(tags);
    }

    /** msgId */
    public String f_268677_() { return msgId; }
    /** Glue: whether this type is in the tag. */
    public boolean inTagGlue(TagKey<DamageType> tag) { return tags.contains(tag); }

    @Override
    public String toString() { return msgId; }
}
