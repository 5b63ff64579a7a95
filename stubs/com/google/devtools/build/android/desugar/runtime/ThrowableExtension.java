/*
 * One-method replacement for the desugar runtime's ThrowableExtension, which the first commit's
 * code calls and no registry serves.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
