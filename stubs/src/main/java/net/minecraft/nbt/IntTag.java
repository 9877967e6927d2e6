// Stand-in for Minecraft's net.minecraft.nbt.IntTag.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;
    public IntTag(int value) { this.value = value; }
    /**
     * Always builds a new tag, whereas Minecraft's IntTag.valueOf hands out cached instances for
     * small values.
     */
    public static IntTag m_128679_(int value) { return new IntTag(value); }
    @Override public byte m_7060_() { return 3; }
    @Override public IntTag m_6426_() { return this; }
    @Override public int m_263179_() { return 12; }
    @Override public Number m_8103_() { return value; }
    @Override public String toString() { return value + ""; }
}
