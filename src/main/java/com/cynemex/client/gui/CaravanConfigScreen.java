/*
 * Edits a CaravanSettings tree through six tabs. Each tab rebuilds a flat list of ConfigRow
 * entries from the settings objects and registers the rows' widgets on the screen. Every action
 * that switches tab or changes a list (kits, caravan types, loot tiers) first calls applyRows, so
 * widget values reach the settings before the rows are discarded and regenerated. One scroll
 * offset is applied by both layoutRows and the render loop. Save and the grid-editor buttons send
 * the settings to the server as JSON; Cancel sends nothing.
 */
package com.cynemex.client.gui;

import com.cynemex.config.CaravanSettings;
import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.config.GuardKit;
import com.cynemex.config.ItemSpec;
import com.cynemex.config.LootTierDef;
import com.cynemex.network.CaravanNetwork;
import com.cynemex.network.OpenEditorPacket;
import com.cynemex.network.SaveConfigPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The tabbed, in-game config editor. One scrollable list of native widgets per tab, with the row set
 * regenerated from the config objects via {@link ConfigRow}. Editing mutates the live {@link CaravanSettings};
 * widget values are written back into it before tab switches, list edits and saves, and Save ships the
 * whole tree to the server.
 */
@OnlyIn(Dist.CLIENT)
public class CaravanConfigScreen extends Screen {

    /**
     * Declaration order sets both the left-to-right order of the tab buttons and their count,
     * which divides the panel width; key is the translation key of each button's label.
     */
    private enum Tab {
        SPAWNING("cynemex.gui.tab.spawning"),
        WAGON("cynemex.gui.tab.wagon"),
        GUARDS("cynemex.gui.tab.guards"),
        LOOT("cynemex.gui.tab.loot"),
        TYPES("cynemex.gui.tab.types"),
        CHAT("cynemex.gui.tab.chat");

        final String key;
        Tab(String key) { this.key = key; }
    }

    /**
     * With six tabs, 380 / 6 gives 63 pixels per tab button. Labels use the left 210 pixels of a
     * row and widgets start there, 150 wide, ending at 360 inside the panel.
     */
    private static final int PANEL_WIDTH = 380;
    private static final int LABEL_WIDTH = 210;
    private static final int WIDGET_WIDTH = 150;

    /** The live, mutating config — source of truth while the screen is open. */
    private final CaravanSettings settings;
    /**
     * Cleared and refilled by buildRows; its order is the vertical order used by layoutRows, the
     * render loop and maxScroll.
     */
    private final List<ConfigRow> rows = new ArrayList<>();

    private Tab tab = Tab.SPAWNING;
    /**
     * Pixel offset of the list, clamped to 0..maxScroll by the scroll handler and reset to 0 on a
     * tab switch.
     */
    private int scroll;
    private int contentTop, contentBottom;
    private int panelLeft;

    public CaravanConfigScreen(CaravanSettings settings) {
        super(Component.m_237115_("cynemex.gui.title"));
        this.settings = settings;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel: on a 480-wide screen panelLeft is (480 - 380) / 2 = 50. The list
        // starts at 52, below the tab row at 26..46, and ends 36 above the bottom, clear of the
        // footer buttons at height - 28.
        panelLeft = (f_96543_ - PANEL_WIDTH) / 2;
        contentTop = 52;
        contentBottom = f_96544_ - 36;
        buildTabs();
        buildRows();
        buildFooter();
        // Must follow buildRows, since it positions the widgets just registered and applies the
        // current scroll.
        layoutRows();
    }

    private void buildTabs() {
        Tab[] tabs = Tab.values();
        int tabW = PANEL_WIDTH / tabs.length;
        for (int i = 0; i < tabs.length; i++) {
            final Tab target = tabs[i];
            Button b = Button.m_253074_(Component.m_237115_(target.key), btn -> {
                        applyRows();              // flush edits before switching
                        tab = target;
                        // Scroll is reset because the new tab's list may be too short for the old
                        // offset.
                        scroll = 0;
                        m_232761_();
                    })
                    .m_252987_(panelLeft + i * tabW, 26, tabW - 2, 20)
                    .m_253136_();
            // The flag is false only on the button of the tab already shown.
            b.f_93623_ = target != tab;
            m_142416_(b);
        }
    }

    private void buildFooter() {
        m_142416_(Button.m_253074_(Component.m_237115_("cynemex.gui.save"), btn -> {
            // Pending widget values are applied first, then the whole tree goes to the server in
            // one packet.
            applyRows();
            CaravanNetwork.toServer(new SaveConfigPacket(ConfigManager.toJson(settings)));
            m_7379_();
        }).m_252987_(panelLeft, f_96544_ - 28, PANEL_WIDTH / 2 - 4, 20).m_253136_());

        // Cancel sends no packet; values already applied by tab switches or list edits remain only
        // in this client-side settings object.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), btn -> m_7379_())
                .m_252987_(panelLeft + PANEL_WIDTH / 2 + 4, f_96544_ - 28, PANEL_WIDTH / 2 - 4, 20).m_253136_());
    }

    /** Regenerate the row list for the active tab and register its widgets. */
    private void buildRows() {
        // The previous tab's rows are dropped here, so their values must already have been
        // applied; every button that rebuilds the screen does this first.
        rows.clear();
        switch (tab) {
            case SPAWNING -> {
                section("cynemex.gui.section.spawning", settings.spawning, Set.of());
                section("cynemex.gui.section.routes", settings.routes, Set.of());
            }
            case WAGON -> {
                section("cynemex.gui.section.wagon", settings.wagon, Set.of());
                section("cynemex.gui.section.naming", settings.naming, Set.of());
            }
            case GUARDS -> {
                // kits is skipped in the scalar section because buildKitRows lists each kit with
                // its own rows and buttons.
                section("cynemex.gui.section.guards", settings.guards, Set.of("kits"));
                buildKitRows();
            }
            case LOOT -> {
                section("cynemex.gui.section.looting", settings.looting, Set.of());
                buildTierRows();
            }
            case TYPES -> buildTypeRows();
            case CHAT -> section("cynemex.gui.section.chat", settings.notifications, Set.of());
        }
        for (ConfigRow row : rows) {
            if (row.widget != null) m_142416_(row.widget);
        }
    }

    /**
     * Adds a header row, then the rows ConfigRow.forObject produces for target's fields, leaving
     * out the names in skipFields.
     */
    private void section(String key, Object target, Set<String> skipFields) {
        rows.add(ConfigRow.header(Component.m_237115_(key)));
        rows.addAll(ConfigRow.forObject(target, skipFields, WIDGET_WIDTH));
    }

    /** Fields hidden on the scalar kit row (each slot is opened in the kit editor GUI instead). */
    private static final Set<String> KIT_SKIP =
            Set.of("mainHand", "offHand", "head", "chest", "legs", "feet", "food");

    private void buildKitRows() {
        List<GuardKit> kits = settings.guards.kits;
        for (int i = 0; i < kits.size(); i++) {
            final int index = i;
            GuardKit kit = kits.get(i);
            // A kit whose name is null or blank is titled by its list index; the third kit shows
            // 2.
            rows.add(ConfigRow.header(Component.m_237110_(
                    "cynemex.gui.kit_header", kit.name == null || kit.name.isBlank() ? String.valueOf(i) : kit.name)));
            rows.addAll(ConfigRow.forObject(kit, KIT_SKIP, WIDGET_WIDTH));
            // The gear button passes the kit's list index, as a string, as the editor id, while
            // tier buttons pass the tier's id.
            rows.add(ConfigRow.widget(Component.m_237115_("cynemex.gui.kit_gear"),
                    Button.m_253074_(Component.m_237115_("cynemex.gui.edit_gear"),
                            btn -> openEditor(OpenEditorPacket.TYPE_KIT, String.valueOf(index)))
                            .m_252987_(0, 0, WIDGET_WIDTH, 18).m_253136_(), null));
            rows.add(ConfigRow.widget(Component.m_237115_("cynemex.gui.remove"),
                    Button.m_253074_(Component.m_237115_("cynemex.gui.delete_kit"), btn -> {
                        applyRows();
                        // The captured index matches the kit's position because the rows are
                        // regenerated after every removal or addition.
                        settings.guards.kits.remove(index);
                        m_232761_();
                    }).m_252987_(0, 0, WIDGET_WIDTH, 18).m_253136_(), null));
        }
        rows.add(ConfigRow.widget(Component.m_237115_("cynemex.gui.add"),
                Button.m_253074_(Component.m_237115_("cynemex.gui.add_kit"), btn -> {
                    applyRows();
                    // The default name uses the current count: with three kits the new one is
                    // named kit3.
                    GuardKit k = new GuardKit("kit" + settings.guards.kits.size(), 10);
                    k.normalise();
                    settings.guards.kits.add(k);
                    m_232761_();
                }).m_252987_(0, 0, WIDGET_WIDTH, 18).m_253136_(), null));
    }

    private void buildTypeRows() {
        rows.add(ConfigRow.header(Component.m_237115_("cynemex.gui.section.types")));
        List<CaravanType> types = settings.caravanTypes;
        for (int i = 0; i < types.size(); i++) {
            final int index = i;
            CaravanType t = types.get(i);
            rows.add(ConfigRow.header(Component.m_237110_(
                    "cynemex.gui.type_header", t.label(), t.wagonCount)));
            rows.addAll(ConfigRow.forObject(t, Set.of(), WIDGET_WIDTH));
            rows.add(ConfigRow.widget(Component.m_237115_("cynemex.gui.remove"),
                    Button.m_253074_(Component.m_237115_("cynemex.gui.delete_type"), btn -> {
                        applyRows();
                        // Always keep at least one type.
                        if (settings.caravanTypes.size() > 1) settings.caravanTypes.remove(index);
                        m_232761_();
                    }).m_252987_(0, 0, WIDGET_WIDTH, 18).m_253136_(), null));
        }
        rows.add(ConfigRow.widget(Component.m_237115_("cynemex.gui.add"),
                Button.m_253074_(Component.m_237115_("cynemex.gui.add_type"), btn -> {
                    applyRows();
                    // As with kits, the first argument comes from the count: with two types it is
                    // type2.
                    CaravanType t = new CaravanType("type" + settings.caravanTypes.size(), "New type", "WHITE", 10);
                    t.normalise();
                    settings.caravanTypes.add(t);
                    m_232761_();
                }).m_252987_(0, 0, WIDGET_WIDTH, 18).m_253136_(), null));
    }

    private void buildTierRows() {
        List<LootTierDef> tiers = settings.lootTiers;
        for (int i = 0; i < tiers.size(); i++) {
            final int index = i;
            LootTierDef tier = tiers.get(i);
            rows.add(ConfigRow.header(Component.m_237110_(
                    "cynemex.gui.tier_header", tier.label(), tier.entries == null ? 0 : tier.entries.size())));
            // entries is left out because the items are edited in the grid editor that the next
            // button opens.
            rows.addAll(ConfigRow.forObject(tier, Set.of("entries"), WIDGET_WIDTH));
            rows.add(ConfigRow.widget(Component.m_237115_("cynemex.gui.tier_items"),
                    Button.m_253074_(Component.m_237115_("cynemex.gui.edit_items"),
                            btn -> {
                                // The id is read after the rows are applied, so an edited id opens
                                // the renamed tier.
                                applyRows();
                                openEditor(OpenEditorPacket.TYPE_LOOT, tier.id);
                            }).m_252987_(0, 0, WIDGET_WIDTH, 18).m_253136_(), null));
            rows.add(ConfigRow.widget(Component.m_237115_("cynemex.gui.remove"),
                    Button.m_253074_(Component.m_237115_("cynemex.gui.delete_tier"), btn -> {
                        applyRows();
                        // As with types, the last remaining tier is never removed, but the rows
                        // are still rebuilt.
                        if (settings.lootTiers.size() > 1) settings.lootTiers.remove(index);
                        m_232761_();
                    }).m_252987_(0, 0, WIDGET_WIDTH, 18).m_253136_(), null));
        }
        rows.add(ConfigRow.widget(Component.m_237115_("cynemex.gui.add"),
                Button.m_253074_(Component.m_237115_("cynemex.gui.add_tier"), btn -> {
                    applyRows();
                    LootTierDef t = new LootTierDef("tier" + settings.lootTiers.size(), "New tier", "WHITE", 10);
                    // A new tier starts with a single bread entry and, unlike new kits and types,
                    // is added without a normalise call.
                    t.entries.add(new ItemSpec("minecraft:bread", 1, 4, 10));
                    settings.lootTiers.add(t);
                    m_232761_();
                }).m_252987_(0, 0, WIDGET_WIDTH, 18).m_253136_(), null));
    }

    /**
     * Open a grid editor ({@code editorType}: 0 = tier items, 1 = kit gear). Flushes the live config to
     * the server first so the editor opens against the current values.
     */
    private void openEditor(int editorType, String id) {
        applyRows();
        CaravanNetwork.toServer(new SaveConfigPacket(ConfigManager.toJson(settings)));
        // The open request is sent after the save, so the server receives the current values
        // before the editor request.
        CaravanNetwork.toServer(new OpenEditorPacket(editorType, id));
    }

    /** Write every widget's value back into the config object. */
    private void applyRows() {
        // Covers the whole current tab, so rows scrolled out of view are applied too.
        for (ConfigRow row : rows) row.applyToConfig();
    }

    private void layoutRows() {
        // Rows are stacked ConfigRow.HEIGHT apart, starting at contentTop shifted up by scroll. A
        // scroll of 40 puts the first row 40 pixels above the list top.
        int y = contentTop - scroll;
        for (ConfigRow row : rows) {
            if (row.widget != null) {
                row.widget.m_253211_(y);
                row.widget.m_252865_(panelLeft + LABEL_WIDTH);
                // Only a row wholly inside the list area is shown, since widgets are drawn after
                // the scissor is lifted and would cover the tab row or the footer. The bounds
                // match the label test in the render method, so widgets and labels show and hide
                // together.
                row.widget.f_93624_ = y >= contentTop && y + 18 <= contentBottom;
            }
            // y advances for every row, with or without a widget, just as in the render loop, so
            // labels and widgets stay aligned.
            y += ConfigRow.HEIGHT;
        }
    }

    private int maxScroll() {
        int total = rows.size() * ConfigRow.HEIGHT;
        // Total content height minus the visible list height, floored at 0. For example, 30 rows
        // of height 20 give 600, and a list 188 tall then allows 412 pixels of scroll; content
        // that fits gives 0.
        return Math.max(0, total - (contentBottom - contentTop));
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (my >= contentTop && my <= contentBottom) {
            // Each unit of delta moves the list 18 pixels, and a positive delta scrolls up. For
            // example, delta 1 at scroll 30 gives 12; the result is clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (delta * 18)));
            layoutRows();
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xFFFFFF);
        g.m_280653_(f_96547_,
                Component.m_237115_("cynemex.gui.subtitle").m_130940_(ChatFormatting.DARK_GRAY),
                f_96543_ / 2, f_96544_ - 40, 0xAAAAAA);

        // Panel backdrop.
        g.m_280509_(panelLeft - 4, contentTop - 4, panelLeft + PANEL_WIDTH + 4, contentBottom + 4, 0x66000000);
        // Clipping to the list area keeps the labels drawn next from spilling over the tabs or
        // footer.
        g.m_280588_(panelLeft - 4, contentTop, panelLeft + PANEL_WIDTH + 4, contentBottom);

        int y = contentTop - scroll;
        for (ConfigRow row : rows) {
            if (y >= contentTop && y + 18 <= contentBottom) {
                // Headers are drawn flush left in gold, one pixel lower; other labels are indented
                // 4 pixels in light grey.
                if (row.header) {
                    g.m_280430_(f_96547_, row.label, panelLeft, y + 6, 0xFFD65A);
                } else {
                    g.m_280430_(f_96547_, row.label, panelLeft + 4, y + 5, 0xDDDDDD);
                }
            }
            y += ConfigRow.HEIGHT;
        }
        g.m_280618_();

        super.m_88315_(g, mouseX, mouseY, partialTick);

        // The arrow beside the panel appears only when the content is taller than the list area.
        if (maxScroll() > 0) {
            g.m_280430_(f_96547_, Component.m_237113_("↕"), panelLeft + PANEL_WIDTH + 8, (contentTop + contentBottom) / 2, 0x888888);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
