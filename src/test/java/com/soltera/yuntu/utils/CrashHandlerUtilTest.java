/*
 * Checks that CrashHandlerUtil's singleton installs itself as the default uncaught-exception
 * handler and that a null throwable reaches no earlier handler, restoring the process-wide default
 * afterwards.
 */
package com.soltera.yuntu.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerUtilTest {
    @Test
    public void initReplacesHandlerAndNullThrowableReturns() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        // A recording handler is installed before init, so a null throwable passed on to the
        // previous default would show up in seen.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            CrashHandlerUtil handler = CrashHandlerUtil.getInstance();
            handler.init(RuntimeEnvironment.getApplication());
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
            handler.uncaughtException(Thread.currentThread(), null);
            assertTrue(seen.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
