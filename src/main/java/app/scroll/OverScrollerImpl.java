/*
 * Adapts android.widget.OverScroller to the ScrollerBase calls used for flings, passing each call
 * on to one OverScroller built from the given context. A caller starts a fling, then calls
 * computeScrollOffset on each frame and reads getCurrX and getCurrY until it returns false or
 * isFinished is true.
 */
package app.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OverScrollerImpl extends ScrollerBase {

    private boolean pendingReset = false;
    /**
     * Protected so that IcsScrollerImpl can step the same OverScroller directly.
     */
    protected final OverScroller overScroller;

    public OverScrollerImpl(Context context) {
        overScroller = new OverScroller(context);
    }


    /**
     * When pendingReset is set, one step is taken and its result thrown away before the step whose
     * result is returned. The flag is then cleared, so this happens only once per set.
     */
    @Override public boolean computeScrollOffset() {
        if (pendingReset) {
            overScroller.computeScrollOffset();
            pendingReset = false;
        }
        return overScroller.computeScrollOffset();
    }

    @Override public void fling(int startX, int startY, int velocityX, int velocityY, int minX,
            int maxX, int minY, int maxY, int overX, int overY) {
        overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override public void forceFinished(boolean finished) {
        overScroller.forceFinished(finished);
    }

    @Override public boolean isFinished() {
        return overScroller.isFinished();
    }

    @Override
    public int getCurrX() {
        return overScroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return overScroller.getCurrY();
    }
}
