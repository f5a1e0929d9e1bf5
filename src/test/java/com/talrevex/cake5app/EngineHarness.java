/*
 * Base for the Robolectric tests: before each test it builds Cake5App through a full start, keeps
 * the controller and the resumed activity, and offers helpers that read Log messages by tag. What
 * the engine received is read as the messages logged under the Cake5App tag, so assertions compare
 * those strings, and the looper helper lets work finished on other threads reach that log.
 */
package com.talrevex.cake5app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts Cake5App as Robolectric builds it and reads what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineHarness {
    protected ActivityController<Cake5App> controller;
    protected Cake5App app;

    @Before
    public void startApp() {
        // setup() runs create, start, postCreate, resume and visible in that order, so every test
        // begins from a resumed activity.
        controller = Robolectric.buildActivity(Cake5App.class).setup();
        app = controller.get();
    }

    protected static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static List<String> engine() {
        return logged("Cake5App");
    }

    protected static void assertReceived(String call) {
        assertTrue(call + " not in " + engine(), engine().contains(call));
    }

    /** Runs the main looper until the engine has received call, for work done off the main thread. */
    protected static void awaitReceived(String call) throws InterruptedException {
        // Gives up after 500 rounds of about 10 ms, roughly five seconds, and then lets
        // assertReceived fail with the whole log in its message.
        for (int i = 0; i < 500 && !engine().contains(call); i++) {
            idleMainLooper();
        }
        assertReceived(call);
    }

    protected static void idleMainLooper() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * The result type is inferred from the assignment, so a field of another type fails only at
     * the implicit cast.
     */
    protected <T> T proxy(String name) {
        return ReflectionHelpers.getField(app, name);
    }
}
