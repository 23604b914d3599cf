package com.daldetec.module.analytics;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import stubserver.AnalyticsApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The loan SDK's event log: EventBatcher's batching, and EventTracker storing and uploading to the server. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void batcherHandsOverEachFullBatchInOrderAndFlushDrainsTheRest() {
        final List<List<String>> handled = new ArrayList<>();
        EventBatcher<String> batcher = new EventBatcher<>(3, new BatchHandler<Long, String>() {
            public int count() { return 0; }
            public Map<Long, String> load(int pageSize) { return null; }
            public void handle(Collection<String> batch) { handled.add(new ArrayList<>(batch)); }
            public int remove(Collection<Long> ids) { return 0; }
        });
        batcher.add("1");
        batcher.add("2");
        assertEquals(0, handled.size());
        assertEquals(2, batcher.size());
        batcher.add("3");
        batcher.add("4");
        assertEquals(Arrays.asList(Arrays.asList("1", "2", "3")), handled);

        assertEquals(1, batcher.flush());
        assertEquals(0, batcher.flush());
        assertEquals(Arrays.asList(Arrays.asList("1", "2", "3"), Arrays.asList("4")), handled);
        assertEquals(0, batcher.size());
    }

    private static List<JsonObject> awaitReceived(String user, int count) throws InterruptedException {
        for (int i = 0; i < 500 && AnalyticsApi.received(user).size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return AnalyticsApi.received(user);
    }

    @Test
    public void trackedEventsAreUploadedPerBatchThenAfterTheFlushDelayAndDroppedWhenDisabled() throws Exception {
        EventTracker.init(RuntimeEnvironment.getApplication());
        EventTracker.getInstance().setUserId("u-events-1");

        for (int i = 0; i < 10; i++) {
            EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.click("login"), "登录点击").setResult("-1").build());
        }
        List<JsonObject> received = awaitReceived("u-events-1", 10);
        assertEquals(10, received.size());
        JsonObject first = received.get(0);
        assertEquals("WIZ", first.get("moduleId").getAsString());
        assertEquals("wiz_reg", first.get("pageId").getAsString());
        assertEquals("clk_login", first.get("actionId").getAsString());
        assertEquals("-1", first.get("actionStatus").getAsString());
        for (int i = 0; i < 100 && EventTracker.getInstance().count() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, EventTracker.getInstance().count());

        // less than a batch waits in memory until the flush delay
        EventTracker.track(Event.newExceptionBuilder("login_exce", "登录异常").setDescription("接口异常").toJson());
        Thread.sleep(100);
        assertEquals(10, AnalyticsApi.received("u-events-1").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        received = awaitReceived("u-events-1", 11);
        assertEquals(11, received.size());
        assertEquals("exception", received.get(10).get("pageId").getAsString());
        assertEquals("接口异常", received.get(10).get("remark2").getAsString());

        EventTracker.setEnabled(false);
        EventTracker.track(Event.newWizBuilder("wiz_reg", Event.Action.pageView(), "注册页").build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(100);
        EventTracker.setEnabled(true);
        assertEquals(11, AnalyticsApi.received("u-events-1").size());
    }
}
