package com.google.devtools.build.android.desugar.runtime;

/**
 * Replacement for the desugaring runtime's helper that the compiled code calls: it prints the
 * stack trace as Throwable itself does.
 */
public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
