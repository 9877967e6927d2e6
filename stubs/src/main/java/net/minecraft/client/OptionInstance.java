// Stand-in for Minecraft's net.minecraft.client.OptionInstance.
package net.minecraft.client;

public class OptionInstance<T> {
    /**
     * Only a value is kept here, with no setter, caption or tooltip as in Minecraft's class.
     */
    private T value;
    public OptionInstance(T value) { this.value = value; }
    public T m_231551_() { return value; }
}
