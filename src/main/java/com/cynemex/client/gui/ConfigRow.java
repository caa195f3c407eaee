/*
 * Builds the rows of a config editor, each pairing a label with an optional control and a deferred
 * write-back action. forObject walks a config object's public fields by reflection and chooses a
 * row builder by field type. Each builder seeds its control from the field's current value and
 * captures a Runnable that later parses the control's state and writes it into that same field.
 * Nothing reaches the config while the user edits: the caller must invoke applyToConfig on each
 * row to commit. A reflective read that fails falls back to false, empty text or an empty list,
 * and a failed parse or write leaves the field as it was.
 */
package com.cynemex.client.gui;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * One row in a config GUI. Built either directly, or reflectively from a config object's public
 * fields (see {@link #forObject}). The {@link #widget} and {@link #apply} are {@code null} for
 * {@code header} rows, which are purely visual section labels.
 */
@OnlyIn(Dist.CLIENT)
public class ConfigRow {

    /** Vertical footprint of every row. */
    public static final int HEIGHT = 22;

    public final Component label;
    /** Optional tooltip. */
    @Nullable
    public final Component tooltip;
    /** The editable control, or {@code null} for header rows. */
    @Nullable
    public final AbstractWidget widget;
    /** Writes the widget's current value back into the config. {@code null} for header rows. */
    @Nullable
    private final Runnable apply;
    /**
     * True only for rows made by header(). Such rows carry no widget and no apply action, so
     * applyToConfig does nothing for them.
     */
    public final boolean header;

    private ConfigRow(Component label, @Nullable Component tooltip, @Nullable AbstractWidget widget,
                      @Nullable Runnable apply, boolean header) {
        this.label = label;
        this.tooltip = tooltip;
        this.widget = widget;
        this.apply = apply;
        this.header = header;
    }

    /**
     * A header row gets a gold label and has no widget, apply action or tooltip.
     */
    public static ConfigRow header(Component label) {
        return new ConfigRow(label.m_6881_().m_130940_(ChatFormatting.GOLD), null, null, null, true);
    }

    /**
     * A null apply makes the row display-only, because applyToConfig then skips it.
     */
    public static ConfigRow widget(Component label, AbstractWidget widget, @Nullable Runnable apply) {
        return new ConfigRow(label, null, widget, apply, false);
    }

    /** Flushes the widget's current value back into the config. */
    public void applyToConfig() {
        if (apply != null) {
            apply.run();
        }
    }

    /**
     * Builds one row per editable field of {@code config}, skipping any field named in
     * {@code excluded}. Supports booleans, numbers, strings and string lists; other types are skipped.
     */
    public static List<ConfigRow> forObject(Object config, Set<String> excluded, int width) {
        List<ConfigRow> rows = new ArrayList<>();
        // getFields returns public fields only, inherited ones included, in no guaranteed order,
        // so the row order follows reflection rather than the declaration order.
        for (Field field : config.getClass().getFields()) {
            if (excluded.contains(field.getName())) {
                continue;
            }
            Class<?> type = field.getType();
            ConfigRow row = null;
            // Only primitive types are matched. A boxed Boolean or Integer field fits no branch
            // and gets no row.
            if (type == boolean.class) {
                row = booleanRow(config, field, width);
            } else if (type == int.class || type == long.class || type == double.class
                    || type == float.class || type == String.class) {
                row = textRow(config, field, width);
            } else if (List.class.isAssignableFrom(type)
                    && field.getGenericType().getTypeName().contains("java.lang.String")) {
                // The element type is checked as text: a List whose generic signature mentions
                // java.lang.String qualifies, such as List<String>. A raw List's type name has no
                // type argument, so it is skipped.
                row = stringListRow(config, field, width);
            }
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static ConfigRow booleanRow(Object config, Field field, int width) {
        // A one-element array lets the click lambda and the apply lambda share one mutable flag.
        // The field itself is untouched until apply runs.
        boolean[] value = {readBoolean(config, field)};
        // Each click flips the shared flag and relabels the button. For example, true becomes
        // false and the label switches from the green "on" key to the red "off" key.
        Button toggle = Button.m_253074_(state(value[0]), b -> {
            value[0] = !value[0];
            b.m_93666_(state(value[0]));
        }).m_252987_(0, 0, width, HEIGHT - 4).m_253136_();
        return widget(Component.m_237113_(humanise(field.getName())), toggle,
                () -> {
                    try {
                        field.setBoolean(config, value[0]);
                    } catch (IllegalAccessException ignored) {
                    }
                });
    }

    private static Component state(boolean value) {
        return value
                ? Component.m_237115_("cynemex.gui.on").m_130940_(ChatFormatting.GREEN)
                : Component.m_237115_("cynemex.gui.off").m_130940_(ChatFormatting.RED);
    }

    private static ConfigRow textRow(Object config, Field field, int width) {
        EditBox box = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, width,
                HEIGHT - 4, Component.m_237113_(field.getName()));
        box.m_94199_(512);
        // Numbers are shown through String.valueOf, so a double field holding 2.0 shows "2.0",
        // which parses back to the same value.
        box.m_94144_(readString(config, field));
        // The text is parsed only when apply runs; writeParsed does the conversion by field type.
        return widget(Component.m_237113_(humanise(field.getName())), box,
                () -> writeParsed(config, field, box.m_94155_()));
    }

    private static ConfigRow stringListRow(Object config, Field field, int width) {
        EditBox box = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, width,
                HEIGHT - 4, Component.m_237113_(field.getName()));
        box.m_94199_(4096);
        // The list is shown joined with ", ", so [a, b] appears as "a, b". Apply later splits it
        // back on commas.
        box.m_94144_(String.join(", ", readStringList(config, field)));
        return widget(Component.m_237113_(humanise(field.getName())), box, () -> {
            List<String> values = new ArrayList<>();
            // Splitting on commas, dropping blank pieces and trimming the rest turns "a, , b ,"
            // into [a, b]. A value that itself contains a comma comes back as separate items.
            for (String part : box.m_94155_().split(",")) {
                if (!part.isBlank()) {
                    values.add(part.trim());
                }
            }
            try {
                // A new ArrayList replaces the field's list rather than changing the old one. An
                // empty box stores an empty list.
                field.set(config, values);
            } catch (IllegalAccessException ignored) {
            }
        });
    }

    private static boolean readBoolean(Object config, Field field) {
        try {
            return field.getBoolean(config);
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    private static String readString(Object config, Field field) {
        try {
            Object value = field.get(config);
            // A null field value is shown as empty text. For a String field, applying that box
            // unchanged then stores "" rather than null.
            return value == null ? "" : String.valueOf(value);
        } catch (IllegalAccessException e) {
            return "";
        }
    }

    private static List<String> readStringList(Object config, Field field) {
        try {
            Object value = field.get(config);
            // The cast does not check element types. forObject routes only fields whose generic
            // type names String to this method.
            return value instanceof List<?> list ? (List<String>) list : List.of();
        } catch (IllegalAccessException e) {
            return List.of();
        }
    }

    /**
     * Parses raw according to the field's declared type. Numeric text is trimmed first, but String
     * text is stored exactly as typed, surrounding spaces included. For example, " 42 " in an int
     * field stores 42, while "4.5" in an int field throws NumberFormatException and leaves the
     * field unchanged.
     */
    private static void writeParsed(Object config, Field field, String raw) {
        Class<?> type = field.getType();
        try {
            if (type == int.class) {
                field.setInt(config, Integer.parseInt(raw.trim()));
            } else if (type == long.class) {
                field.setLong(config, Long.parseLong(raw.trim()));
            } else if (type == double.class) {
                field.setDouble(config, Double.parseDouble(raw.trim()));
            } else if (type == float.class) {
                field.setFloat(config, Float.parseFloat(raw.trim()));
            } else if (type == String.class) {
                field.set(config, raw);
            }
        } catch (NumberFormatException | IllegalAccessException ignored) {
            // Leave the previous value untouched on bad input.
        }
    }

    /** Turns a camelCase field name into a readable label (e.g. {@code startDelayMinutes} -> "Start Delay Minutes"). */
    public static String humanise(String fieldName) {
        // Every uppercase letter after the first gets a space before it, so runs of capitals split
        // apart: maxHP becomes "Max H P". Digits and underscores pass through unchanged, and an
        // empty name gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fieldName.length(); i++) {
            char c = fieldName.charAt(i);
            if (i == 0) {
                sb.append(Character.toUpperCase(c));
            } else if (Character.isUpperCase(c)) {
                sb.append(' ').append(c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Capitalises the first character of a value. */
    public static String titleCase(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        // Only the first character changes. It is upper-cased with the root locale, so the result
        // does not depend on the system language: "north gate" becomes "North gate".
        return value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1);
    }
}
