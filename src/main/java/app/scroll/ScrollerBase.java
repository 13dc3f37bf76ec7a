/*
 * Holds no state and implements nothing. Every method is abstract, so each subclass alone decides
 * how fling bounds and overscroll apply, when the scroll counts as finished, and what positions it
 * reports.
 */
package app.scroll;

/**
 * The scroller contract that ScrollerImpl, OverScrollerImpl and IcsScrollerImpl fulfil, so callers
 * can fling and step a scroll without knowing which framework scroller runs it.
 */
public abstract class ScrollerBase {

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX,
            int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
