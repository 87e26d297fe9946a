/* Stand-in for the phone maker's FullCanvas, which no registry serves: a Canvas that takes the
   whole screen, so getWidth()/getHeight() give all of it and the soft keys reach keyPressed. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas throws IllegalStateException from addCommand and setCommandListener, but this
 * stub keeps Canvas's versions, which accept them.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
