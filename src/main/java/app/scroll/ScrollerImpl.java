/*
 * Adapts the older android.widget.Scroller to the same ScrollerBase calls as the OverScroller
 * versions, passing each call on to one Scroller built from the context.
 */
package app.scroll;

import android.content.Context;
import android.widget.Scroller;

public class ScrollerImpl extends ScrollerBase {

    private final Scroller scroller;

    public ScrollerImpl(Context context) {
        scroller = new Scroller(context);
    }

    /**
     * Returns true while the animation is still running, and each call moves the position that
     * getCurrX and getCurrY report, so it must be called on every frame.
     */
    @Override public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override public void fling(int startX, int startY, int velocityX, int velocityY, int minX,
            int maxX, int minY, int maxY, int overX, int overY) {
        // Scroller has no overscroll range, so the last two values are ignored.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override public int getCurrY() {
        return scroller.getCurrY();
    }
}
