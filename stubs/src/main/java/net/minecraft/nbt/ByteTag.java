// Stand-in for Minecraft's net.minecraft.nbt.ByteTag.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;
    public ByteTag(byte value) { this.value = value; }
    /**
     * Allocates a new tag each time, while Minecraft returns cached instances.
     */
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }
    @Override public byte m_7060_() { return 1; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public int m_263179_() { return 9; }
    @Override public Number m_8103_() { return value; }
    @Override public String toString() { return value + "b"; }
}
