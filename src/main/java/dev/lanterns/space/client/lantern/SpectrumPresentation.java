/*
 * Draws client-side visuals for players whose held ring is marked by SpectrumBonds, keyed on the
 * palette style id that color() returns. For red, orange and black, the Pre health-overlay handler
 * cancels the vanilla bar and paints its own pixel hearts, advancing gui.leftHeight so later
 * left-side HUD elements stack above them. For black, PaleSkin lays a translucent tint over six
 * player model parts, and hand() does the same for a single arm. The two reset handlers share the
 * tinted flag: each restores an opaque white shader color and clears the flag.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternOutfit;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.recruitment.SpectrumBonds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class SpectrumPresentation {
  private static boolean tinted;

  /**
   * Yields the style id only for a marked ring and an empty string otherwise, so callers' equals
   * checks against a color name fail for unmarked rings.
   */
  private static String color(AbstractClientPlayer player) {
    ItemStack ring = GreenLantern.ring(player);
    return SpectrumBonds.marked(ring) ? LanternPalette.style(ring).id() : "";
  }

  // Replaces the vanilla health bar with spectrum-colored hearts for red, orange and black bonds.
  @SubscribeEvent
  public static void before(RenderGuiOverlayEvent.Pre e) {
    // The vanilla overlay is canceled only if there is a local player, this is the health overlay,
    // the color is red, orange or black, the HUD is shown and survival elements are drawn. count
    // is half the sum of m_21233_ and m_6103_, rounded up: 20 and 6 give 13 hearts, so rows is 2
    // and spacing is 10. Each row beyond two lowers spacing by one, down to 3. left centers a
    // 182-pixel bar. Two status effects override the color, and the second check wins.
    var mc=Minecraft.m_91087_();if(mc.f_91074_==null||!e.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id()))return; String color=color(mc.f_91074_);if(!color.equals("red")&&!color.equals("orange")&&!color.equals("black"))return; ForgeGui gui=(ForgeGui)mc.f_91065_;if(mc.f_91066_.f_92062_||!gui.shouldDrawSurvivalElements())return; e.setCanceled(true);GuiGraphics g=e.getGuiGraphics();int count=(int)Math.ceil((mc.f_91074_.m_21233_()+mc.f_91074_.m_6103_())/2f),rows=(count+9)/10,spacing=Math.max(3,10-(rows-2)),left=g.m_280182_()/2-91,top=g.m_280206_()-gui.leftHeight;int rgb=color.equals("orange")?0xFFFF8C22:color.equals("red")?0xFFE93565:0xFFB1AABA; if(mc.f_91074_.m_21023_(MobEffects.f_19614_))rgb=0xFF88A53D; if(mc.f_91074_.m_21023_(MobEffects.f_19615_))rgb=0xFF51445B;
    // Hearts fill left to right, ten to a row, with rows stacking upward. Each slot gets a dark
    // backing, then a fill offset by one pixel. Slots where index*2 is below m_21233_ fill from
    // m_21223_ minus index*2. Later slots fill from what is left of m_6103_, in their own color.
    // An amount above 1 fills both halves, and one up to 1 fills one half. leftHeight then grows
    // by rows*spacing, plus 10-spacing when rows were compressed.
    for(int i=0;i<count;i++){int x=left+(i%10)*8,y=top-(i/10)*spacing;heart(g,x,y,0xFF160E17,2);float amount=i*2>=mc.f_91074_.m_21233_()?mc.f_91074_.m_6103_()-(i*2-mc.f_91074_.m_21233_()):mc.f_91074_.m_21223_()-i*2;if(amount>0)heart(g,x+1,y+1,i*2>=mc.f_91074_.m_21233_()?0xFFFFD34B:rgb,amount>1?2:1);} gui.leftHeight+=rows*spacing+(spacing==10?0:10-spacing); g.m_280246_(1,1,1,1);
       }
  // Pixel heart; halves==2 also fills the right half.
  private static void heart(GuiGraphics g,int x,int y,int rgb,int halves){g.m_280509_(x,y+1,x+3,y+4,rgb);g.m_280509_(x+1,y,x+3,y+1,rgb);g.m_280509_(x+1,y+4,x+4,y+5,rgb);g.m_280509_(x+2,y+5,x+4,y+6,rgb);g.m_280509_(x+3,y+6,x+4,y+7,rgb);if(halves==2){g.m_280509_(x+4,y,x+6,y+1,rgb);g.m_280509_(x+3,y+1,x+7,y+4,rgb);g.m_280509_(x+4,y+4,x+6,y+5,rgb);g.m_280509_(x+4,y+5,x+5,y+6,rgb);}}
  /**
   * Restores the color only after the health overlay and only while tinted is set, then clears the
   * flag so the restore runs once.
   */
  @SubscribeEvent public static void after(RenderGuiOverlayEvent.Post e){if(tinted&&e.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())){e.getGuiGraphics().m_280246_(1,1,1,1);tinted=false;}}
  /**
   * Runs after the whole GUI pass, so a tint still set at that point cannot carry into the next
   * frame.
   */
  @SubscribeEvent public static void reset(RenderGuiEvent.Post e){if(tinted){e.getGuiGraphics().m_280246_(1,1,1,1);tinted=false;}}

  /**
   * Player render layer that redraws six model parts through a translucent render type on a plain
   * white texture, tinted pale at alpha 0.22.
   */
  public static final class PaleSkin extends RenderLayer<AbstractClientPlayer,PlayerModel<AbstractClientPlayer>>{
    private static final ResourceLocation PALE=ResourceLocation.fromNamespaceAndPath("minecraft","textures/misc/white.png");
    public PaleSkin(RenderLayerParent<AbstractClientPlayer,PlayerModel<AbstractClientPlayer>> p){super(p);}
    /**
     * Bails out unless the color is black and both m_20145_ and m_5833_ are false. Each part is
     * scaled by 1.001 inside its own push/pop, so the tint sits just over the base skin and the
     * pose is restored before the next part.
     */
    @Override public void m_6494_(PoseStack p,MultiBufferSource b,int l,AbstractClientPlayer player,float walk,float amount,float t,float age,float yaw,float pitch){ if(!SpectrumPresentation.color(player).equals("black")||player.m_20145_()||player.m_5833_())return; VertexConsumer out=b.m_6299_(RenderType.m_110473_(PALE));PlayerModel<AbstractClientPlayer> m=m_117386_(); for(ModelPart part:new ModelPart[]{m.f_102808_,m.f_102810_,m.f_102812_,m.f_102811_,m.f_102814_,m.f_102813_}){p.m_85836_();p.m_85841_(1.001f,1.001f,1.001f);part.m_104306_(p,out,l,OverlayTexture.f_118083_,0.78f,0.83f,0.73f,0.22f);p.m_85849_();} }
  }

  /**
   * First-person counterpart of PaleSkin for one arm, reusing its texture, scale and tint; it
   * skips when LanternOutfit.worn is true rather than on m_5833_.
   */
  public static void hand(PoseStack p,MultiBufferSource b,int l,AbstractClientPlayer player,ModelPart arm) {if(!color(player).equals("black")||player.m_20145_()||LanternOutfit.worn(player))return;p.m_85836_();p.m_85841_(1.001f,1.001f,1.001f);arm.m_104306_(p,b.m_6299_(RenderType.m_110473_(PaleSkin.PALE)),l,OverlayTexture.f_118083_,0.78f,0.83f,0.73f,0.22f);p.m_85849_();}

  private SpectrumPresentation() {
  }
}
