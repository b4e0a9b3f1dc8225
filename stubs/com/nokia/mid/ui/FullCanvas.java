// Stand-in for Nokia's FullCanvas, which no registry serves: a plain MIDP Canvas that turns on
// full-screen mode, so the game's canvas covers the whole display.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
