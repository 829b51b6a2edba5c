/*
 * Checks under Robolectric that UploadQueue reports how many uploads are pending through EventBus
 * SendThreadPoolSize events. It also checks that those events are delivered on the main thread and
 * that the count falls to zero once the queued work finishes. The test subscribes itself around
 * each test and queues two uploads of a small file written to the cache dir. It then pumps the
 * main looper until a zero count arrives or 20 seconds pass, and checks the first and last counts
 * and the thread of every event.
 */
package com.syrivan.skitudelibrary.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadQueueTest {

    private final List<Integer> counts = new ArrayList<>();
    private final List<Boolean> onMainThread = new ArrayList<>();

    @Subscribe
    public void onEvent(UploadEvents.SendThreadPoolSize event) {
        counts.add(event.getThreadPoolSize());
        // Each event records whether it ran on the main looper, so the last assertion can catch
        // any event delivered from a background thread.
        onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void postsThePendingCountOnTheMainThreadUntilTheQueueIsEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("path", photo.getAbsolutePath());

        UploadQueue.getInstance().addOperation(app, "avatar", data, "1700000000");
        UploadQueue.getInstance().addOperation(app, "avatar", data, "1700000000");
        long end = System.currentTimeMillis() + 20000;
        // Sleeping gives the upload work time to run off the main thread, while idle() delivers
        // the events posted to the main looper. The loop stops at the first zero count or at the
        // deadline. If nothing was posted by then, counts.get(0) below throws instead of
        // asserting.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!counts.contains(0) && System.currentTimeMillis() < end);

        assertEquals(Integer.valueOf(1), counts.get(0));
        assertEquals(Integer.valueOf(0), counts.get(counts.size() - 1));
        assertEquals(0, UploadQueue.getInstance().getTasks());
        assertEquals(false, onMainThread.contains(false));
    }
}
