// Stand-in for the runtime class that Android's desugar build tool adds to an app; it is not
// served on its own. Only the member that the app calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
