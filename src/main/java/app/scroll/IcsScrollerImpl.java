/*
 * Overrides only the parent's stepping, so each call advances the shared OverScroller exactly once
 * and skips the parent's pendingReset check.
 */
package app.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IcsScrollerImpl extends OverScrollerImpl {

    public IcsScrollerImpl(Context context) {
        super(context);
    }

    @Override public boolean computeScrollOffset() {
        return overScroller.computeScrollOffset();
    }
}
