// Stand-in for Minecraft's net.minecraft.nbt.ShortTag.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;
    public ShortTag(short value) { this.value = value; }
    /**
     * Always a new instance, whereas Minecraft's ShortTag.valueOf reuses cached tags for small
     * values.
     */
    public static ShortTag m_129258_(short value) { return new ShortTag(value); }
    @Override public byte m_7060_() { return 2; }
    @Override public ShortTag m_6426_() { return this; }
    @Override public int m_263179_() { return 10; }
    @Override public Number m_8103_() { return value; }
    @Override public String toString() { return value + "s"; }
}
