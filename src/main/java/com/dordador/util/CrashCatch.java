/*
 * Uncaught-exception handler: prints the stack trace, stores the exception's text under
 * "exception" in the shared configuration, and swallows any failure while saving.
 */
package com.dordador.util;

public class CrashCatch implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            ex.printStackTrace();
            try {
                Configurations.getConfigurations(null).setValue("exception", ex.toString());
			} catch (Exception e) {
			}
        }
    }

}
