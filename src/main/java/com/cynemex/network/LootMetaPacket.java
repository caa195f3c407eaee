/*
 * Sends a loot editor's per-slot meta to the client as four parallel arrays. of copies the values
 * out of the menu's metas. encode writes a count and then each slot's four values together, and
 * decode reads them back in the same order. handle passes the result to ClientConfigHooks on the
 * client's main thread.
 */
package com.cynemex.network;

import com.cynemex.client.gui.ClientConfigHooks;
import com.cynemex.config.ItemSpec;
import com.cynemex.menu.LootEditorMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the loot editor's per-slot meta (weight, count range, chance) in slot order. */
public record LootMetaPacket(int[] weights, int[] mins, int[] maxes, float[] chances) {

    public static LootMetaPacket of(LootEditorMenu menu) {
        int n = LootEditorMenu.SLOT_COUNT;
        int[] w = new int[n], mn = new int[n], mx = new int[n];
        float[] c = new float[n];
        ItemSpec[] metas = menu.metas();
        // Copies the values rather than the ItemSpec objects, so later menu edits do not change a
        // packet already built.
        for (int i = 0; i < n; i++) {
            w[i] = metas[i].weight;
            mn[i] = metas[i].min;
            mx[i] = metas[i].max;
            c[i] = metas[i].chance;
        }
        return new LootMetaPacket(w, mn, mx, c);
    }

    public static void encode(LootMetaPacket p, FriendlyByteBuf buf) {
        // encode indexes all four arrays by the length of weights, and decode sizes all four from
        // this one count.
        buf.m_130130_(p.weights.length);
        for (int i = 0; i < p.weights.length; i++) {
            buf.m_130130_(p.weights[i]);
            buf.m_130130_(p.mins[i]);
            buf.m_130130_(p.maxes[i]);
            buf.writeFloat(p.chances[i]);
        }
    }

    public static LootMetaPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        int[] w = new int[n], mn = new int[n], mx = new int[n];
        float[] c = new float[n];
        for (int i = 0; i < n; i++) {
            w[i] = buf.m_130242_(); mn[i] = buf.m_130242_(); mx[i] = buf.m_130242_(); c[i] = buf.readFloat();
        }
        return new LootMetaPacket(w, mn, mx, c);
    }

    public static void handle(LootMetaPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the call only on the client; elsewhere nothing happens.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientConfigHooks.applyLootMeta(msg)));
        ctx.get().setPacketHandled(true);
    }
}
