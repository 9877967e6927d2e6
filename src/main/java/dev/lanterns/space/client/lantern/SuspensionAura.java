/*
 * Adds a render layer to living-entity renderers that draws colored shells around a mob held by a
 * construct grip. appearance() looks the mob up in GripVisuals, resolves the grip owner as a
 * player in the client level and reads that player's ring, returning null as soon as any step
 * fails. The layer then redraws the mob's model three times at growing scales in the ring color,
 * with outer shells fainter, and registers the mob with EnergyGlow.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lanterns.space.client.ShaderPackCompatibility;
import dev.lanterns.space.lantern.ConstructNetwork;
import dev.lanterns.space.lantern.GreenLantern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Renders the gripping player's ring color around a non-player living body held by a construct grip. */
public final class SuspensionAura<T extends LivingEntity,M extends EntityModel<T>> extends RenderLayer<T,M> {
  /**
   * color is packed RGB; strength is the ring's glow divided by 100 and scales every shell's
   * alpha.
   */
  public record Appearance(int color,float strength){}

  private SuspensionAura(LivingEntityRenderer<T,M> renderer){super(renderer);}
  public static <T extends LivingEntity,M extends EntityModel<T>> void attach(LivingEntityRenderer<T,M> renderer){renderer.m_115326_(new SuspensionAura<>(renderer));}

  public static Appearance appearance(LivingEntity mob){
    Minecraft mc=Minecraft.m_91087_();
    // Only living non-player mobs in the client's current level qualify, and only when m_20177_
    // against the local player is false.
    if(mc.f_91074_==null||mc.f_91073_!=mob.m_9236_()||mob instanceof Player||!mob.m_6084_()||mob.m_20177_(mc.f_91074_)) return null;
    ConstructNetwork.Grip grip=GripVisuals.state(mob.m_19879_()); if(grip==null) return null;
    // The owner must resolve to a Player in this level, and an empty ring or one with zero charge
    // shows nothing.
    if(!(mc.f_91073_.m_6815_(grip.owner()) instanceof Player owner)) return null; ItemStack ring=GreenLantern.ring(owner); if(ring.m_41619_()||GreenLantern.charge(ring)==0) return null;
    return new Appearance(GreenLantern.color(ring),GreenLantern.glow(ring)/100f);
  }

  @Override public void m_6494_(PoseStack pose,MultiBufferSource buffers,int packedLight,T mob,float limb,float amount,float partial,float age,float yaw,float pitch){
    // Nothing is drawn for a strength of zero or less, or during a shader-pack shadow pass.
    Appearance aura=appearance(mob); if(aura==null||aura.strength()<=0f||ShaderPackCompatibility.shadowPass()) return;
    EnergyGlow.track(mob);
    // Splits the packed color into 0..1 channels; 0xFF8040 gives 1.0, about 0.5 and about 0.25.
    float red=((aura.color()>>16)&0xFF)/255f,green=((aura.color()>>8)&0xFF)/255f,blue=(aura.color()&0xFF)/255f;
    for(int layer=0;layer<3;layer++){
      // Shell scales are 1.008, 1.026 and 1.044, and alpha is 0.85, 0.26 and 0.13 times strength,
      // drawn at full brightness with RIM.
      pose.m_85836_();float grow=1.008f+layer*0.018f;pose.m_85841_(grow,grow,grow);
      m_117386_().m_7695_(pose,buffers.m_6299_(EnergyRender.RIM),0xF000F0,OverlayTexture.f_118083_,red,green,blue,(layer==0?0.85f:0.26f/layer)*aura.strength());pose.m_85849_();
    }
  }
}
