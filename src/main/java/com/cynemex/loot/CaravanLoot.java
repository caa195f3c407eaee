package com.cynemex.loot;

import com.cynemex.Cynemex;
import com.cynemex.entity.WagonEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.Nullable;

/**
 * Transfers a wagon's cargo to the world when it is destroyed.
 *
 * <p>When it can find a spot for it, the cargo lands in a real chest block placed
 * near the wagon; otherwise the items are dropped on the ground.
 */
public final class CaravanLoot {

    private CaravanLoot() {
    }

    /**
     * Places the cargo for a wagon that is being destroyed and returns the rolled tier.
     */
    public static LootTier dropCargo(ServerLevel level, WagonEntity wagon, DamageSource source) {
        // The tier is rolled before the spot search, so the chest and the spilled items both use
        // the same tier, and that tier is what gets returned.
        LootTier tier = LootTier.roll(level.m_213780_());
        BlockPos spot = findChestSpot(level, wagon.m_20183_());

        if (spot != null) {
            Direction facing = Direction.m_122364_(wagon.m_146908_());
            level.m_7731_(spot, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, facing), 3);
            // If no chest block entity turns up at the spot, the code falls through to spilling,
            // so the cargo is still dropped.
            if (level.m_7702_(spot) instanceof ChestBlockEntity chest) {
                chest.m_59626_(tier.table(), level.m_213780_().m_188505_());
                return tier; // the loot is generated when the chest is first opened
            }
            Cynemex.LOGGER.warn("Could not attach cargo to the chest at {}; dropping items instead.", spot);
        }

        spillItems(level, wagon, tier);
        return tier;
    }

    /** The nearest block a chest can be placed in, or null if there is none. */
    @Nullable
    private static BlockPos findChestSpot(ServerLevel level, BlockPos origin) {
        // Ring by ring outwards, so the spot chosen is as close as possible to the wagon.
        // Ring 0 is the wagon's own column.
        for (int ring = 0; ring <= 3; ring++) {
            // Ring r is an outline of 8r columns. Rings 0 to 3 cover 1 + 8 + 16 + 24 = 49 columns.
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Only the ring's outline: everything inside was scanned earlier.
                    if (ring > 0 && Math.abs(dx) != ring && Math.abs(dz) != ring) continue;
                    // Each column is tried from one block above the origin down to two below, so
                    // the highest free height wins.
                    for (int dy = 1; dy >= -2; dy--) {
                        BlockPos candidate = origin.m_7918_(dx, dy, dz);
                        if (isPlaceable(level, candidate)) return candidate;
                    }
                }
            }
        }
        // Null only after all 49 columns at all four heights were rejected.
        return null;
    }

    private static boolean isPlaceable(ServerLevel level, BlockPos pos) {
        if (!level.m_8055_(pos).m_247087_()) return false;
        if (!level.m_6425_(pos).m_76178_()) return false;
        // Demand something solid underneath the chest.
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    private static void spillItems(ServerLevel level, WagonEntity wagon, LootTier tier) {
        LootTable table = level.m_7654_().m_278653_().m_278676_(tier.table());

        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, wagon.m_20182_())
                .m_287235_(LootContextParamSets.f_81411_);

        // Each rolled stack becomes its own item entity. An empty roll drops nothing.
        for (ItemStack stack : table.m_287195_(params)) {
            ItemEntity drop = new ItemEntity(level,
                    wagon.m_20185_(), wagon.m_20186_() + 0.5, wagon.m_20189_(), stack);
            drop.m_32060_();
            level.m_7967_(drop);
        }
    }
}
