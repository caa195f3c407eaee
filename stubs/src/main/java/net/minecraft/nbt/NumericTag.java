// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NumericTag), not the library: written for Cynemex's build and example.
package net.minecraft.nbt;

/** A number tag: byte, short, int, long, float or double, told apart by its id. */
public class NumericTag implements Tag {
    private final byte id;
    /**
     * Number's casts truncate toward zero, so a double -1.5 reads here as int -1. The game's float
     * and double tags floor it to -2.
     */
    private final Number value;

    protected NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    public static NumericTag ofByte(byte v) { return new NumericTag(TAG_BYTE, v); }
    public static NumericTag ofShort(short v) { return new NumericTag(TAG_SHORT, v); }
    public static NumericTag ofInt(int v) { return new NumericTag(TAG_INT, v); }
    public static NumericTag ofLong(long v) { return new NumericTag(TAG_LONG, v); }
    public static NumericTag ofFloat(float v) { return new NumericTag(TAG_FLOAT, v); }
    public static NumericTag ofDouble(double v) { return new NumericTag(TAG_DOUBLE, v); }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; }

    /** getAsLong */ public long m_7046_() { return value.longValue(); }
    /** getAsInt */ public int m_7047_() { return value.intValue(); }
    /** getAsByte */ public byte m_7063_() { return value.byteValue(); }
    /** getAsDouble */ public double m_7061_() { return value.doubleValue(); }

    @Override public String m_7916_() { return value.toString(); }

    @Override public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_SHORT -> value + "s";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            default -> value.toString();
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }

    @Override public int hashCode() { return value.hashCode() * 31 + id; }
}
