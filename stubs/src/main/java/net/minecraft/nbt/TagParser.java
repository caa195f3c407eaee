// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.TagParser), not the library: written for Cynemex's build and example.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Reads SNBT (what CompoundTag.toString() writes). Bad input throws IllegalArgumentException (unchecked). */
public class TagParser {
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final String s;
    private int pos;

    public TagParser(String s) { this.s = s; }

    /** parseTag: the whole string must be one compound */
    public static CompoundTag m_129359_(String text) {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.compound();
        p.skip();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at position " + pos + ": "
                + s.substring(Math.max(0, pos - 10), Math.min(s.length(), pos)) + "<--[HERE]");
    }

    private void skip() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
    private boolean at(char c) { skip(); return pos < s.length() && s.charAt(pos) == c; }
    private void expect(char c) {
        if (!at(c)) throw error("Expected '" + c + "'");
        pos++;
    }
    private static boolean plain(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private Tag value() {
        skip();
        if (pos >= s.length()) throw error("Expected value");
        char c = s.charAt(pos);
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        String token = unquoted();
        if (token.isEmpty()) throw error("Expected value");
        return typed(token);
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (at('}')) { pos++; return tag; }
        while (true) {
            skip();
            if (pos >= s.length()) throw error("Expected key");
            char c = s.charAt(pos);
            String key = c == '"' || c == '\'' ? quoted() : unquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.m_128365_(key, value());
            // A comma must be followed by another entry here, so "{a:1,}" fails; Minecraft accepts
            // a trailing comma.
            if (at(',')) { pos++; continue; }
            expect('}');
            return tag;
        }
    }

    private Tag list() {
        expect('[');
        skip();
        // Only "[I;" arrays are read; "[B;" and "[L;" fail here, though Minecraft reads them as
        // byte and long arrays.
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && s.charAt(pos) == 'I') {
            pos += 2;
            List<NumericTag> items = new ArrayList<>();
            if (!at(']')) {
                while (true) {
                    // Any number is taken, such as 1b, and made an int; Minecraft allows only int
                    // elements.
                    if (!(value() instanceof NumericTag n)) throw error("Expected a number in the array");
                    items.add(n);
                    if (at(',')) { pos++; continue; }
                    break;
                }
            }
            expect(']');
            int[] a = new int[items.size()]; for (int i = 0; i < a.length; i++) a[i] = items.get(i).m_7047_(); return new IntArrayTag(a);
        }
        ListTag list = new ListTag();
        if (at(']')) { pos++; return list; }
        while (true) {
            Tag t = value();
            try { list.add(t); } catch (UnsupportedOperationException e) { throw error("Can't mix tag types in a list"); }
            if (at(',')) { pos++; continue; }
            expect(']');
            return list;
        }
    }

    private String quoted() {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            // Any escaped character is kept; Minecraft allows a backslash only before the quote or
            // another backslash.
            if (c == '\\') {
                if (pos >= s.length()) break;
                b.append(s.charAt(pos++));
            } else if (c == q) {
                return b.toString();
            } else b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String unquoted() {
        int start = pos;
        while (pos < s.length() && plain(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    private static Tag typed(String t) {
        try {
            if (t.length() > 1) {
                char suffix = Character.toLowerCase(t.charAt(t.length() - 1));
                String body = t.substring(0, t.length() - 1);
                // NaN and Infinity with an f or d suffix are numbers here; Minecraft keeps them as
                // strings.
                boolean dec = DECIMAL.matcher(body).matches() || body.matches("[-+]?(NaN|Infinity)");
                boolean integer = INTEGER.matcher(body).matches();
                if (suffix == 'f' && dec) return NumericTag.ofFloat(Float.parseFloat(body));
                if (suffix == 'd' && dec) return NumericTag.ofDouble(Double.parseDouble(body));
                if (suffix == 'b' && integer) return NumericTag.ofByte(Byte.parseByte(body));
                if (suffix == 's' && integer) return NumericTag.ofShort(Short.parseShort(body));
                if (suffix == 'l' && integer) return NumericTag.ofLong(Long.parseLong(body));
            }
            if (INTEGER.matcher(t).matches()) return NumericTag.ofInt(Integer.parseInt(t));
            if (DECIMAL.matcher(t).matches()) return NumericTag.ofDouble(Double.parseDouble(t));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as an unquoted word
        }
        if (t.equalsIgnoreCase("true")) return NumericTag.ofByte((byte) 1);
        if (t.equalsIgnoreCase("false")) return NumericTag.ofByte((byte) 0);
        return StringTag.m_129297_(t);
    }
}
