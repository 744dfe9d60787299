package webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.RelativeLayout;

import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import fm.SingleAction;
import fm.icelink.webrtc.DefaultProviders;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.WebSyncServer;

/** Two call sides in one JVM (one plays the robot) meet through the WebSync stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLoopbackTest {
    private WebSyncServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = WebSyncServer.start(0);
        url = "http://127.0.0.1:" + server.getPort() + "/websync.ashx";
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        DefaultProviders.setAndroidContext(application);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for a value while letting the main looper run the posted callbacks. */
    private static <T> T await(BlockingQueue<T> queue) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = queue.poll(50, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    private static SingleAction<String> into(final BlockingQueue<String> queue) {
        return new SingleAction<String>() {
            public void invoke(String error) {
                queue.add(error == null ? "ok" : error);
            }
        };
    }

    private static class Side implements App.FMIcelinkConferenceInterface, App.FMIcelinkDataInterface {
        final App app = new App();
        final BlockingQueue<String> results = new ArrayBlockingQueue<String>(16);
        final BlockingQueue<String> linkUps = new ArrayBlockingQueue<String>(4);
        final BlockingQueue<String> messages = new ArrayBlockingQueue<String>(16);
        final RelativeLayout container = new RelativeLayout(RuntimeEnvironment.getApplication());

        Side(String sessionId) {
            app.setSessionId(sessionId);
            app.setIcelinkConferenceInterface(this);
            app.setIcelinkDataInterface(this);
        }

        public void FMIcelinkLinkInitEvent() {
        }

        public void FMIcelinkLinkUpEvent() {
            linkUps.add("up");
        }

        public void FMIcelinkLinkDownEvent() {
        }

        public void FMIcelinkDataLinkReceiveEvent(String message) {
            messages.add(message);
        }

        void start(String url) throws Exception {
            app.startSignalling(url, into(results));
            assertEquals("ok", await(results));
            app.startLocalMediaWithRemote(container, PBIcelinkView.getInstance(), into(results));
            assertEquals("ok", await(results));
            app.startConference("127.0.0.1:3478", "user", "password", into(results));
            assertEquals("ok", await(results));
        }
    }

    @Test
    public void dataChannelMessageReachesThePeer() throws Exception {
        Side phone = new Side("call-1");
        Side robot = new Side("call-1");
        phone.start(url);
        robot.start(url);

        assertEquals("up", await(phone.linkUps));
        assertEquals("up", await(robot.linkUps));

        String command = "{\"c\":\"X1\"}";
        phone.app.sendMessage(command);
        assertEquals(command, await(robot.messages));

        BlockingQueue<String> done = new ArrayBlockingQueue<String>(4);
        phone.app.stopConference(into(done));
        assertEquals("ok", await(done));
        assertNull(phone.messages.poll());
    }
}
