// Stand-in for Minecraft's net.minecraft.nbt.FloatTag.
package net.minecraft.nbt;

/**
 * The integer getters inherited from NumericTag truncate toward zero here, so -1.5f gives -1,
 * whereas Minecraft's FloatTag floors the value and gives -2.
 */
public class FloatTag extends NumericTag {
    private final float value;
    public FloatTag(float value) { this.value = value; }
    public static FloatTag m_128566_(float value) { return new FloatTag(value); }
    @Override public byte m_7060_() { return 5; }
    @Override public FloatTag m_6426_() { return this; }
    @Override public int m_263179_() { return 12; }
    @Override public Number m_8103_() { return value; }
    @Override public String toString() { return value + "f"; }
}
