/*
 * An inventory-only energy tool item that wraps a HandheldAbility and borrows its vanilla item's
 * mining speed, correct-tool test, tool actions and attribute modifiers, several of them only
 * while the stack's tag has Active set. Server-side use goes through EnergyEquipment, which checks
 * that the stack is valid and the player owns the input, tests energy with canPay, spends it with
 * pay and reports a shortfall with needsCharge. A block use costs 15 and is delegated to the
 * vanilla item before being queued in ToolWork. The bow ability is drawn like a vanilla bow and,
 * on release, pays 12 plus a power-scaled amount to spawn an EnergyArrow. Dropping discards the
 * tool, and the book-enchant, repair and grindstone-repair hooks return false.
 */
package dev.lanterns.space.lantern;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import dev.lanterns.space.client.lantern.EquipmentRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.event.ForgeEventFactory;

public final class EnergyTool extends Item {
    /**
     * Fixed at construction; it decides the name, tooltip, vanilla delegate and whether the item
     * acts as a bow or on blocks.
     */
    public final HandheldAbility ability;

    public EnergyTool(HandheldAbility ability) {
        super(new Properties().m_41487_(1).m_41486_());
        this.ability = ability;
    }

    @Override
    public boolean m_142095_() { return false; }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Handheld stacks keep the parent's name; other sizes join the size label and ability
        // label, e.g. a size labelled "Large" with an ability labelled "Pickaxe" reads "Large
        // Pickaxe".
        return ToolSize.of(stack) == ToolSize.HANDHELD
                ? super.m_7626_(stack)
                : Component.m_237113_(ToolSize.of(stack).label + " " + ability.label);
    }

    @Override
    public boolean m_8120_(ItemStack stack) { return false; }

    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) { return false; }

    @Override
    public boolean isRepairable(ItemStack stack) { return false; }

    @Override
    public boolean canGrindstoneRepair(ItemStack stack) { return false; }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) { return false; }

    @Override
    public boolean onDroppedByPlayer(ItemStack stack, Player player) {
        // Returning false stops Forge from dropping the stack; on a server, the tool is discarded
        // through EnergyEquipment instead.
        if (player instanceof ServerPlayer serverPlayer) {
            EnergyEquipment.discard(serverPlayer, stack);
        }
        return false;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // The item entity is removed only when the level's f_46443_ flag is false, and returning
        // true skips the rest of Forge's item-entity update.
        if (!entity.m_9236_().f_46443_) entity.m_146870_();
        return true;
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // Without a tag or with Active unset, the speed is a flat 1.0F; otherwise the vanilla
        // item's speed for that block applies.
        return stack.m_41782_() && stack.m_41783_().m_128471_("Active") ? ability.vanilla().m_8102_(stack, state) : 1.0F;
    }

    @Override
    public boolean m_8096_(BlockState state) { return ability.vanilla().m_8096_(state); }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        // The vanilla item is asked about a fresh stack of itself, so beyond the Active check this
        // stack's tag has no effect on the answer.
        return stack.m_41782_()
                && stack.m_41783_().m_128471_("Active")
                && ability.vanilla().canPerformAction(new ItemStack(ability.vanilla()), action);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Inactive stacks expose no modifiers, while the stack-less m_7167_ overload below always
        // returns the vanilla set.
        return stack.m_41782_() && stack.m_41783_().m_128471_("Active")
                ? ability.vanilla().m_7167_(slot)
                : ImmutableMultimap.of();
    }

    @Override
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) {
        // On a server, a stack that EnergyEquipment rejects refuses the action, and clients skip
        // this check; the stack validated is the player's m_21205_ stack.
        if (player instanceof ServerPlayer serverPlayer
                && !EnergyEquipment.valid(serverPlayer, player.m_21205_())) {
            return false;
        }
        return ability.vanilla().m_6777_(state, level, pos, player);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return ability.vanilla().m_7167_(slot);
    }

    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        // A sneaking ring bearer still reaches the battery block's own use action.
        return level.m_8055_(pos).m_60713_((Block) LanternContent.BATTERY.get())
                && !GreenLantern.ring(player).m_41619_();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Off-hand use and contexts without a player fail outright.
        if (player == null || context.m_43724_() != InteractionHand.MAIN_HAND) return InteractionResult.FAIL;
        if (player instanceof ServerPlayer serverPlayer) {
            // These checks run before the ability filter below, so a bow, sword or pickaxe still
            // returns FAIL when the stack is invalid, the input is not owned or fewer than 15
            // units can be paid.
            if (!EnergyEquipment.valid(serverPlayer, context.m_43722_()) || !EnergyEquipment.ownsInput(serverPlayer)) return InteractionResult.FAIL;
            if (!EnergyEquipment.canPay(serverPlayer, context.m_43722_(), 15)) {
                EnergyEquipment.needsCharge(serverPlayer, 15);
                return InteractionResult.FAIL;
            }
        }

        // Bow, sword and pickaxe have no block interaction of their own.
        if (ability == HandheldAbility.BOW || ability == HandheldAbility.SWORD
                || ability == HandheldAbility.PICKAXE) return InteractionResult.PASS;
        // Both states are captured before delegating because the vanilla use may change them;
        // ToolWork.queueUse receives the pre-use clicked block and its neighbour on the clicked
        // face.
        BlockState before = context.m_43725_().m_8055_(context.m_8083_());
        BlockState adjacent = context.m_43725_().m_8055_(
                context.m_8083_().m_121945_(context.m_43719_()));
        InteractionResult result = ability.vanilla().m_6225_(context);
        // Energy is spent only when the vanilla result passes m_19077_, so a failed use costs
        // nothing; the 15 paid here matches the canPay check above, and flight is marked used for
        // 12.
        if (result.m_19077_() && player instanceof ServerPlayer serverPlayer) {
            EnergyEquipment.pay(serverPlayer, context.m_43722_(), 15);
            LanternFlight.markUsed(serverPlayer, 12);
            ToolWork.queueUse(serverPlayer, context, ability, before, adjacent);
        }
        return result;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return ability == HandheldAbility.BOW ? UseAnim.BOW : UseAnim.NONE;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 72000 is the same draw length vanilla bows use, while non-bow abilities report 0.
        return ability == HandheldAbility.BOW ? 72000 : 0;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Off-hand use is refused before any energy check.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (player instanceof ServerPlayer serverPlayer && (!EnergyEquipment.valid(serverPlayer, stack) || !EnergyEquipment.ownsInput(serverPlayer))) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (ability == HandheldAbility.BOW) {
            // Server players must be able to pay 12, while clients, lacking that query, only
            // require the Active tag.
            if (player instanceof ServerPlayer serverPlayer
                    ? !EnergyEquipment.canPay(serverPlayer, stack, 12)
                    : !stack.m_41782_() || !stack.m_41783_().m_128471_("Active")) {
                if (player instanceof ServerPlayer serverPlayer) {
                    EnergyEquipment.needsCharge(serverPlayer, 12);
                }
                return InteractionResultHolder.m_19100_(stack);
            }
            // A non-null result from Forge's nock event replaces the normal start of use.
            InteractionResultHolder<ItemStack> nock = ForgeEventFactory.onArrowNock(stack, level, player, hand, true);
            if (nock != null) {
                return nock;
            }
            player.m_6672_(hand);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remainingTicks) {
        if (ability != HandheldAbility.BOW || !(user instanceof ServerPlayer player)) return;
        // Held ticks are m_8105_ minus the remaining ticks; Forge's loose event may alter that
        // value, and a negative result cancels the shot.
        int charge = ForgeEventFactory.onArrowLoose(stack, level, player, m_8105_(stack) - remainingTicks, true);
        if (charge < 0) return;
        // Power comes from BowItem.m_40661_ applied to the charge; a result below 0.1 ends the
        // shot before any energy is paid.
        float power = BowItem.m_40661_(charge);
        if (power < 0.1D) return;
        // The cost is 12 plus ceil(power × 12): power 0.5 costs 12 + 6 = 18 and full power 1.0
        // costs 24. If pay fails, no arrow is created.
        if (!EnergyEquipment.pay(player, stack, 12 + (int) Math.ceil(power * 12.0F))) return;
        EnergyArrow arrow = new EnergyArrow(LanternContent.ARROW.get(), level);
        arrow.m_5602_(player);
        // Sneaking forces a handheld-size arrow whatever size the stack has.
        arrow.size(player.m_6144_() ? ToolSize.HANDHELD : ToolSize.of(stack));
        // The arrow's ring and color come straight from the stack tag's RingId and Color.
        arrow.ring = stack.m_41783_().m_128342_("RingId");
        arrow.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
        // Launch speed scales as power × 3, and only power of at least 1.0 passes true to
        // m_36762_.
        arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, power * 3.0F, 1.0F);
        arrow.m_36781_(2.0D);
        arrow.m_36762_(power >= 1.0F);
        arrow.color(stack.m_41783_().m_128451_("Color"));
        level.m_7967_(arrow);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 0.8F, 1.1F + power * 0.2F);
        // A released shot marks flight used for 20, compared with 12 for a block use.
        LanternFlight.markUsed(player, 20);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new EquipmentRenderer.Extension());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237113_(ability.help));
        // Non-handheld sizes describe floating use, plus a radius line for the bow from
        // ToolSize.radius; handheld stacks get the ring-or-Will requirement lines below instead.
        if (ToolSize.of(stack) != ToolSize.HANDHELD) {
            lines.add(Component.m_237113_(ToolSize.of(stack).label
                    + " / floating. Sneak for precise single-block work."));
            lines.add(Component.m_237113_("Requires the original offhand ring. Aim + V dismisses; wheel changes size."));
            if (ability == HandheldAbility.BOW) {
                lines.add(Component.m_237113_("Wide piercing arrow / "
                        + ToolSize.of(stack).radius + " block radius. Sneak shoots one target."));
            }
        }
        if (ToolSize.of(stack) == ToolSize.HANDHELD) {
            lines.add(Component.m_237113_("Requires its owner's charged offhand ring or earned 100% character Will."));
            lines.add(Component.m_237113_("Ring removed: vanishes, unless full Will sustains one tool. Scroll to switch with a ring."));
        }
        lines.add(Component.m_237113_("Inventory only: cannot be traded, stored, crafted or repaired. Dropping dismisses this tool."));
    }
}
