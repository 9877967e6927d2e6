// Stand-in for Minecraft's net.minecraft.nbt.LongTag.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;
    public LongTag(long value) { this.value = value; }
    /**
     * Always a new instance, whereas Minecraft's LongTag.valueOf reuses cached tags for small
     * values.
     */
    public static LongTag m_128882_(long value) { return new LongTag(value); }
    @Override public byte m_7060_() { return 4; }
    @Override public LongTag m_6426_() { return this; }
    @Override public int m_263179_() { return 16; }
    @Override public Number m_8103_() { return value; }
    @Override public String toString() { return value + "L"; }
}
