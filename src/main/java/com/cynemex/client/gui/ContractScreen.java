/*
 * Shows the contract offers carried by an OpenContractsPacket, with one button per offer followed
 * by a decline button. Each offer's label text and whether it can be clicked come from its
 * cooldown and affordability. Pressing an enabled offer sends an AcceptContractPacket naming the
 * packet's master id and the offer's type id, then makes the same call as the decline button. The
 * render pass draws the title and two wrapped intro paragraphs above the buttons, and a terms line
 * near the bottom.
 */
package com.cynemex.client.gui;

import com.cynemex.network.AcceptContractPacket;
import com.cynemex.network.CaravanNetwork;
import com.cynemex.network.OpenContractsPacket;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Lists a merchant's contract offers and lets the player accept one or decline. */
@OnlyIn(Dist.CLIENT)
public class ContractScreen extends Screen {

    private static final int WIDTH = 320;

    private final OpenContractsPacket packet;

    public ContractScreen(OpenContractsPacket packet) {
        super(Component.m_237113_(packet.title()));
        this.packet = packet;
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - WIDTH) / 2;
        // Offer buttons start at y 86, below the title at 24 and the intro text that begins at 42.
        // They step down 23 pixels each: 20 for the button plus a 3 pixel gap.
        int y = 86;
        for (OpenContractsPacket.Offer contract : packet.offers()) {
            // The offer's colour string is upper-cased and looked up as a ChatFormatting name. A
            // name that yields null falls back to white.
            ChatFormatting colour = ChatFormatting.m_126657_(contract.colour().toUpperCase(Locale.ROOT));
            Component name = Component.m_237113_(contract.displayName())
                    .m_130940_(colour == null ? ChatFormatting.WHITE : colour);
            // An offer can be clicked only when it is off cooldown and affordable. The label
            // checks cooldown first, so an offer that is both cooling down and unaffordable shows
            // the cooldown text.
            boolean ready = contract.cooldown() <= 0L && contract.affordable();
            Component label;
            if (contract.cooldown() > 0L) {
                label = Component.m_237110_("cynemex.contract.option_cooldown",
                        name, formatTime(contract.cooldown()));
            } else if (!contract.affordable()) {
                label = Component.m_237110_("cynemex.contract.option_poor",
                        name, contract.deposit());
            } else {
                label = Component.m_237110_("cynemex.contract.option",
                        name, contract.reward(), contract.deposit());
            }
            Button button = Button.m_253074_(label, press -> {
                        CaravanNetwork.toServer(new AcceptContractPacket(packet.masterId(), contract.typeId()));
                        m_7379_();
                    })
                    .m_252987_(left, y, WIDTH, 20)
                    .m_253136_();
            button.f_93623_ = ready;
            m_142416_(button);
            y += 23;
        }
        // The decline button sits 6 pixels below the last offer, but is clamped to no lower than
        // 30 pixels above the screen bottom.
        m_142416_(Button.m_253074_(Component.m_237115_("cynemex.contract.decline"), press -> m_7379_())
                .m_252987_(left, Math.min(y + 6, this.f_96544_ - 30), WIDTH, 20)
                .m_253136_());
    }

    private static String formatTime(long ticks) {
        // Converts at 20 ticks per second, rounding down. 1190 ticks is 59 seconds and shows
        // "59s"; 1200 ticks shows "1m"; 7100 ticks is 355 seconds and shows "5m".
        long seconds = ticks / 20L;
        if (seconds < 60L) {
            return seconds + "s";
        }
        return (seconds / 60L) + "m";
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 24, 0xFFD55A);

        int y = 42;
        for (String key : new String[] {"cynemex.contract.intro1", "cynemex.contract.intro2"}) {
            for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237115_(key), WIDTH)) {
                graphics.m_280649_(f_96547_, line, (f_96543_ - WIDTH) / 2, y, 0xDDDDDD, false);
                y += 11;
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        graphics.m_280653_(f_96547_,
                Component.m_237115_("cynemex.contract.terms").m_130940_(ChatFormatting.DARK_GRAY),
                f_96543_ / 2, f_96544_ - 44, 0x999999);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
