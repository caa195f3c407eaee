// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.CompoundTag), not the library: written for Cynemex's build and example.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/** Named tags. Getters of a missing or wrongly typed key give the default (0, "", empty). */
public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** put */ public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }
    /** remove */ public void m_128473_(String key) { tags.remove(key); }
    /** contains */ public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** getTagType */ public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? TAG_END : t.m_7060_(); }
    /** contains(key, type); type 99 = any number */
    public boolean m_128425_(String key, int type) {
        byte t = m_128435_(key);
        return t == type || (type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE);
    }

    /** putByte */ public void m_128344_(String k, byte v) { tags.put(k, NumericTag.ofByte(v)); }
    /** putInt */ public void m_128405_(String k, int v) { tags.put(k, NumericTag.ofInt(v)); }
    /** putLong */ public void m_128356_(String k, long v) { tags.put(k, NumericTag.ofLong(v)); }
    /** putDouble */ public void m_128347_(String k, double v) { tags.put(k, NumericTag.ofDouble(v)); }
    /** putBoolean */ public void m_128379_(String k, boolean v) { m_128344_(k, (byte) (v ? 1 : 0)); }
    /** putString */ public void m_128359_(String k, String v) { tags.put(k, StringTag.m_129297_(v)); }
    /** putUUID */ public void m_128362_(String k, UUID v) { tags.put(k, NbtUtils.m_129226_(v)); }

    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : null; }

    /** getByte */ public byte m_128445_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7063_(); }
    /** getInt */ public int m_128451_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7047_(); }
    /** getLong */ public long m_128454_(String k) { NumericTag n = num(k); return n == null ? 0L : n.m_7046_(); }
    /** getDouble */ public double m_128459_(String k) { NumericTag n = num(k); return n == null ? 0d : n.m_7061_(); }
    /** getBoolean */ public boolean m_128471_(String k) { return m_128445_(k) != 0; }
    /** getString */ public String m_128461_(String k) { return tags.get(k) instanceof StringTag s ? s.m_7916_() : ""; }
    /** getCompound: a new empty tag (not stored) when missing */
    public CompoundTag m_128469_(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getList: the list when its elements have the given type (or it is empty), else a new empty list */
    public ListTag m_128437_(String k, int type) {
        if (tags.get(k) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }
    /** hasUUID */ public boolean m_128403_(String k) { return tags.get(k) instanceof IntArrayTag t && t.size() == 4; }
    /** getUUID */ public UUID m_128342_(String k) { return NbtUtils.m_129233_(tags.get(k)); }

    static String quoteKey(String key) { return PLAIN_KEY.matcher(key).matches() ? key : StringTag.m_129303_(key); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(quoteKey(e.getKey())).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
