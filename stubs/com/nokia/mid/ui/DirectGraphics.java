/* Stand-in for the phone maker's DirectGraphics, which no registry serves: draws through the MIDP
   Graphics it wraps. MIDP has no alpha, so a colour keeps its low 24 bits only. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void setARGBColor(int argb) {
        g.setColor(argb & 0xFFFFFF);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
        setARGBColor(argb);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
}
