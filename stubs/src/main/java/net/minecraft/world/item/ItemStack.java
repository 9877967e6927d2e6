// Stand-in for Minecraft's net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** An item, a count and an optional tag. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of(tag): the stack saved by save(); EMPTY when unreadable. */
    public static ItemStack m_41712_(CompoundTag saved) {
        try {
            Item air = Items.f_41852_;
            ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
            Item item = id == null ? air : BuiltInRegistries.f_257033_.m_7745_(id);
            ItemStack stack = new ItemStack(item == null ? air : item, saved.m_128445_("Count"));
            if (saved.m_128425_("tag", Tag.TAG_COMPOUND)) stack.tag = saved.m_128469_("tag").m_6426_();
            return stack.m_41619_() ? f_41583_ : stack;
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    /** save: id, Count and tag into the given compound. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** is(item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41769_(-n); }
    public int m_41741_() { return m_41720_().m_41459_(); }

    /** split: takes up to n off this stack. */
    public ItemStack m_41620_(int n) {
        int taken = Math.min(n, m_41613_());
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }
    public ItemStack m_41777_() { return m_255036_(m_41613_()); }
    /** copyWithCount */
    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, n);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    // --- tag ---
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    /** getTagElement */
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND) ? tag.m_128469_(key) : null; }
    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        if (!m_41784_().m_128425_(key, Tag.TAG_COMPOUND)) tag.m_128365_(key, new CompoundTag());
        return tag.m_128469_(key);
    }

    /** Forge: the item can do that with this stack (a hoe tills...). */
    public boolean canPerformAction(net.minecraftforge.common.ToolAction action) { return m_41720_().canPerformAction(this, action); }
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }
    /** matches: same item, count and tag. */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    // --- damage ---
    public boolean m_41763_() { return !m_41619_() && m_41720_().m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    public int m_41776_() { return m_41720_().m_41462_(); }
    /** hurtAndBreak: wears the item by amount (not for a creative player); worn out, it breaks and is used up. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, java.util.function.Consumer<T> onBreak) {
        // Unlike Minecraft, this also wears the stack on the client side, and Unbreaking never
        // spares a point.
        if (!m_41763_() || entity instanceof Player player && player.m_150110_().f_35937_) return;
        m_41721_(m_41773_() + amount);
        if (m_41773_() >= m_41776_()) {
            onBreak.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // --- names and looks ---
    /** getHoverName: the custom name in display.Name, else the item's name. */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", Tag.TAG_STRING)) {
            String json = display.m_128461_("Name");
            try {
                // Only a top-level text field or a bare string is read, so styles and extra parts
                // are lost, whereas Minecraft parses the whole text component.
                var e = JsonParser.parseString(json);
                if (e.isJsonObject() && e.getAsJsonObject().has("text")) return Component.m_237113_(e.getAsJsonObject().get("text").getAsString());
                if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
            } catch (RuntimeException ignored) {}
            // Here the raw Name string is shown; Minecraft instead removes an unreadable Name and
            // falls back to the item's name.
            return Component.m_237113_(json);
        }
        return m_41720_().m_7626_(this);
    }
    /** isEnchanted */
    public boolean m_41793_() { return tag != null && tag.m_128425_("Enchantments", Tag.TAG_LIST) && !tag.m_128437_("Enchantments", Tag.TAG_COMPOUND).isEmpty(); }

    // --- use, passed to the item ---
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); }
    /**
     * This passes straight to the item, whereas Minecraft's also checks adventure-mode CanPlaceOn
     * and counts the use stat.
     */
    public InteractionResult m_41661_(UseOnContext context) { return m_41720_().m_6225_(context); }
    public ItemStack m_41671_(Level level, LivingEntity entity) { return m_41720_().m_5922_(this, level, entity); }
    public void m_41674_(Level level, LivingEntity entity, int remainingTicks) { m_41720_().m_5551_(this, level, entity, remainingTicks); }
    public void m_41731_(Level level, LivingEntity entity, int remainingTicks) { m_41720_().m_5929_(level, entity, this, remainingTicks); }
    public int m_41779_() { return m_41720_().m_8105_(this); }
    public UseAnim m_41780_() { return m_41720_().m_6164_(this); }
    public float m_41691_(BlockState state) { return m_41720_().m_8102_(this, state); }
    public boolean m_41735_(BlockState state) { return m_41720_().isCorrectToolForDrops(this, state); }

    // Mojang names, as some of the mod's code calls them.
    public boolean isEmpty() { return m_41619_(); }
    public CompoundTag getOrCreateTag() { return m_41784_(); }
    public UseAnim getUseAnimation() { return m_41780_(); }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
