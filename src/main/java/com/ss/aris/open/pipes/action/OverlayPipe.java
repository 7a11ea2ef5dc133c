package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.BasePipe;

/**
 * A pipe that shows its result in a window over the console (an AdvanceConsole).
 */
public abstract class OverlayPipe extends BasePipe {
    public OverlayPipe(int id) {
        super(id);
    }
}
