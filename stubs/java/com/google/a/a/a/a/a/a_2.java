/*
 * Stand-in for the obfuscated name of the desugar runtime's ThrowableExtension: a(Throwable) is its
 * printStackTrace. It hands on to the ThrowableExtension stand-in.
 */
package com.google.a.a.a.a.a;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public final class a_2 {
    private a_2() {
    }

    public static void a(Throwable throwable) {
        ThrowableExtension.printStackTrace(throwable);
    }
}
