/*
 * Square toolbar button that draws its glyph from small rectangles and lines picked by the icon
 * string. The tooltip shows "label: help", and clicking runs the given Runnable. The selected and
 * active flags only change the colours.
 */
package dev.lanterns.space.client.lantern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class WorkbenchIcon extends Button {
    private final String icon; private final boolean selected;
    WorkbenchIcon(int x,int y,int size,String label,String icon,boolean selected,Runnable run,String help){
        // Uses the label as the message and keeps the default narration.
        super(x,y,size,size,Component.m_237113_(label),b->run.run(),s->s.get());
        this.icon=icon; this.selected=selected; m_257544_(Tooltip.m_257550_(Component.m_237113_(label+": "+help)));
    }
    @Override public void m_87963_(GuiGraphics g,int mx,int my,float pt){
        // Inactive buttons draw in grey instead of the accent colour.
        int c=f_93623_?LanternUi.accent():0xFF63756C;
        g.m_280509_(m_252754_(),m_252907_(),m_252754_()+f_93618_,m_252907_()+f_93619_,selected?LanternUi.shade(.22F):0xFF111B20);
        // The outline is highlighted when the button is selected or hovered.
        g.m_280637_(m_252754_(),m_252907_(),f_93618_,f_93619_,selected||m_198029_()?c:0xFF30423E);
        // Glyphs are drawn in a 10 by 10 box centred on the button; some reach 1 px outside it.
        int x=m_252754_()+f_93618_/2-5,y=m_252907_()+f_93619_/2-5;
        switch(icon){
            // Front, side and top share one outlined box, filled in the centre, on the right, or
            // along the top.
            case "front","side","top"->{g.m_280637_(x,y,10,10,c); if(icon.equals("front")) g.m_280509_(x+2,y+2,x+8,y+8,c);
                if(icon.equals("side")) g.m_280509_(x+6,y+1,x+9,y+9,c); if(icon.equals("top")) g.m_280509_(x+1,y+1,x+9,y+4,c);}
            case "draw"->{for(int i=0;i<8;i++) g.m_280509_(x+i,y+7-i,x+i+3,y+10-i,c);}
            case "erase"->{g.m_280637_(x,y+3,9,6,c); g.m_280656_(x+1,x+9,y+10,c);}
            case "emitter"->{g.m_280637_(x+2,y+2,6,6,c); g.m_280656_(x-1,x+10,y+5,c); g.m_280315_(x+5,y-1,y+10,c);} 
            case "seat"->{g.m_280509_(x,y,x+2,y+8,c); g.m_280509_(x,y+6,x+9,y+8,c); g.m_280509_(x+7,y+8,x+9,y+11,c);}
            case "rotor"->{g.m_280509_(x+4,y+4,x+7,y+7,c); g.m_280656_(x-1,x+3,y+5,c); g.m_280656_(x+7,x+11,y+5,c); g.m_280315_(x+5,y-1,y+3,c); g.m_280315_(x+5,y+7,y+11,c);} 
            case "wheel"->{g.m_280637_(x+1,y+1,9,9,c); g.m_280637_(x,y+2,11,7,c); g.m_280509_(x+4,y+4,x+7,y+7,c);} 
            // Draws a shaft along y+4 and a vertical stroke at the far end. The head has four
            // columns widening from the tip; for undo, column i is at x+i and spans y+4-i to
            // y+4+i.
            case "undo","redo"->{var left=icon.equals("undo"); int tip=left?x:x+10; g.m_280656_(x,x+10,y+4,c); g.m_280315_(left?x+10:x,y+4,y+10,c); for(int i=0;i<4;i++) g.m_280315_(tip+(left?i:-i),y+4-i,y+4+i,c);}
            case "clear"->{g.m_280656_(x,x+10,y+1,c); g.m_280637_(x+2,y+3,7,8,c);}
            // Unknown icon names fall back to a centred "?".
            default->g.m_280137_(Minecraft.m_91087_().f_91062_,"?",m_252754_()+f_93618_/2,m_252907_()+(f_93619_-8)/2,c);
        }
    }
}
