/* Stand-in for the phone maker's CanvasPlus, which no registry serves: its font comes from
   the MIDP Font of the same face, style and size. */
package com.alcatelonetouchx;

import javax.microedition.lcdui.Font;

public class CanvasPlus {
    public static Font getFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }
}
