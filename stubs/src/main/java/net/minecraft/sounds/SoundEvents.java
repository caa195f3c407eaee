// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundEvents), not the library: written for Cynemex's build and example.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod plays (ids are placeholders: nothing is played). */
public final class SoundEvents {
    private SoundEvents() {}

    private static SoundEvent of(String name) { return new SoundEvent(new ResourceLocation("minecraft", name)); }
    private static Holder.Reference<SoundEvent> holder(String name) { return new Holder.Reference<>(of(name)); }

    public static final SoundEvent f_11749_ = of("f_11749_");
    public static final SoundEvent f_12013_ = of("f_12013_");
    public static final SoundEvent f_12016_ = of("f_12016_");
    public static final SoundEvent f_12275_ = of("f_12275_");
    public static final SoundEvent f_12507_ = of("f_12507_");
    public static final SoundEvent f_12509_ = of("f_12509_");
    public static final SoundEvent f_12630_ = of("f_12630_");
    public static final SoundEvent f_12634_ = of("f_12634_");
    public static final Holder.Reference<SoundEvent> f_12210_ = holder("f_12210_");
    public static final Holder.Reference<SoundEvent> f_12216_ = holder("f_12216_");
    public static final Holder.Reference<SoundEvent> f_12355_ = holder("f_12355_");
}
