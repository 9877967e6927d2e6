/*
 * Integer slider over [min, max] built on a fraction from 0 to 1, which number() maps back to a
 * rounded integer. Dragging, select() and the arrow keys all end by calling changed with the new
 * number, and label formats the text shown above the track.
 */
package dev.lanterns.space.client.lantern;

import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

final class WorkshopSlider extends AbstractSliderButton {
    private final int min,max; private final IntConsumer changed; private final IntFunction<String> label;
    WorkshopSlider(int x,int y,int w,int min,int max,int value,IntFunction<String> label,IntConsumer changed){
        // Starting value becomes a clamped fraction. When max equals min the divisor is 1, so
        // there is no division by zero.
        super(x,y,w,22,Component.m_237119_(),Math.max(0,Math.min(1,(value-min)/(double)Math.max(1,max-min))));
        this.min=min; this.max=max; this.label=label; this.changed=changed; m_5695_();
    }
    /**
     * Rounds to the nearest step; for example, min 0, max 10 and fraction 0.47 give 5.
     */
    int number(){return min+(int)Math.round(f_93577_*(max-min));}
    /**
     * Clamps v to the range, then refreshes the label and notifies the listener.
     */
    void select(int v){f_93577_=(Math.max(min,Math.min(max,v))-min)/(double)Math.max(1,max-min);m_5695_();changed.accept(number());}
    /**
     * The label is still null while the superclass constructor runs, so relabeling is skipped
     * then; the constructor calls this again once the field is set.
     */
    @Override protected void m_5695_(){ if(label!=null) m_93666_(Component.m_237113_(label.apply(number())));}
    @Override protected void m_5697_(){changed.accept(number());}
    @Override public boolean m_7933_(int key,int scan,int mods){
        // GLFW 262 (right) and 263 (left) step the value by exactly one; select() clamps it at the
        // ends.
        if(key!=263&&key!=262) return super.m_7933_(key,scan,mods);
        select(number()+(key==262?1:-1)); return true;
    }
    @Override public void m_87963_(GuiGraphics g,int mx,int my,float partial){
        Font font=Minecraft.m_91087_().f_91062_;
        // The text is trimmed to the widget width and drawn on the top line, with the track 17 px
        // below.
        g.m_280056_(font,font.m_92834_(m_6035_().getString(),f_93618_),m_252754_(),m_252907_(),LanternUi.text(),false);
        int y=m_252907_()+17,x=m_252754_()+4,w=f_93618_-8,thumb=x+(int)Math.round(f_93577_*w);
        g.m_280509_(x,y-1,x+w,y+2,LanternUi.shade(.17F)); g.m_280509_(x,y-1,thumb,y+2,LanternUi.accent());
        // Step marks appear only for 16 steps or fewer. For example, a range of 4 on a 100 px
        // track puts marks at 0, 25, 50, 75 and 100.
        if(max>min&&max-min<=16) for(int step=0;step<=max-min;step++){int tx=x+(w*step)/(max-min);g.m_280509_(tx,y-2,tx+1,y+3,LanternUi.shade(.33F));}
        g.m_280509_(thumb-3,y-4,thumb+4,y+5,m_198029_()?0xFFEFFFF5:LanternUi.accent());
        g.m_280509_(thumb-1,y-2,thumb+2,y+3,LanternUi.shade(.12F));
    }
}
