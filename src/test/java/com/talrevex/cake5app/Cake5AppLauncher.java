package com.talrevex.cake5app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts Cake5App under Robolectric, its host here, and prints what the engine stand-in received:
 * mvn -B -q test -Dtest=Cake5AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class Cake5AppLauncher {
    @Test
    public void start() {
        // setup() runs the activity through create, start and resume, so every start-up call is
        // already logged.
        Robolectric.buildActivity(Cake5App.class).setup();
        // Only calls logged under the Cake5App tag are printed; other tags are left out.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cake5App")) {
            System.out.println("engine received: " + item.msg);
        }
    }
}
