// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag.
package net.minecraft.nbt;

/**
 * m_8103_ and the NumericTag integer getters truncate toward zero here, so -1.5 gives -1, while
 * Minecraft's DoubleTag floors it and gives -2.
 */
public class DoubleTag extends NumericTag {
    private final double value;
    public DoubleTag(double value) { this.value = value; }
    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }
    @Override public byte m_7060_() { return 6; }
    @Override public DoubleTag m_6426_() { return this; }
    @Override public int m_263179_() { return 16; }
    @Override public Number m_8103_() { return value; }
    @Override public String toString() { return value + "d"; }
}
