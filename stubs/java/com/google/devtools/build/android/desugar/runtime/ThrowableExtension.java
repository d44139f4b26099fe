/*
 * Stand-in for the desugar runtime's ThrowableExtension, which the Android build tools add to an app
 * and no Maven registry serves. Only the member the project calls: it prints the stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
