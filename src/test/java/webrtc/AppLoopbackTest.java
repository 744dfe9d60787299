/*
 * Robolectric tests of the call app, the JPEG codec and the camera capturer, run on the host JVM.
 * The first test builds two sides with the same session id, and each side starts signalling, local
 * media and a conference in that order. It waits for both links to come up, then checks that a
 * data-channel message from one side reaches the other. Callbacks arrive through the main looper,
 * so await keeps idling that looper while it polls a queue. The remaining tests feed the codec and
 * the capturer a synthetic NV21 frame. The capturer's frame must come back mirrored row by row.
 */
package webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.widget.RelativeLayout;

import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import fm.SingleAction;
import fm.icelink.webrtc.DefaultProviders;
import fm.icelink.webrtc.JpegCodec;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoFormat;
import fm.icelink.webrtc.VideoPlane;
import fm.video.Buffer;
import fm.video.CaptureEvent;
import fm.video.Scale;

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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

import stubserver.WebSyncServer;
import webrtc.video.MyAndroidCapturer;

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
        // Grants both permissions on the shadow application, so code that checks them finds them
        // granted. DefaultProviders receives the same context.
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
        // Gives up after 30 seconds. Each pass idles the main looper first, because tasks posted
        // to it run only when the test lets them; without this, callbacks posted there would never
        // fill the queue.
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

    /**
     * A null error means success and becomes "ok". Any other error text becomes the value itself,
     * so assertEquals shows the message on failure.
     */
    private static SingleAction<String> into(final BlockingQueue<String> queue) {
        return new SingleAction<String>() {
            public void invoke(String error) {
                queue.add(error == null ? "ok" : error);
            }
        };
    }

    /**
     * One call side: an App wired back to this object for conference and data events, plus bounded
     * queues. ArrayBlockingQueue.add throws once a queue is full.
     */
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

        /**
         * Each step must report "ok" before the next one starts, so signalling is up before local
         * media, and local media is up before the conference.
         */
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
        // Both sides use "call-1" and the same server URL, so they join the same conference.
        Side phone = new Side("call-1");
        Side robot = new Side("call-1");
        phone.start(url);
        robot.start(url);

        // Both links must be up before any message is sent.
        assertEquals("up", await(phone.linkUps));
        assertEquals("up", await(robot.linkUps));

        String command = "{\"c\":\"X1\"}";
        phone.app.sendMessage(command);
        assertEquals(command, await(robot.messages));

        BlockingQueue<String> done = new ArrayBlockingQueue<String>(4);
        // Stopping must complete with "ok". The phone's queue must then be empty, which shows it
        // did not receive its own message.
        phone.app.stopConference(into(done));
        assertEquals("ok", await(done));
        assertNull(phone.messages.poll());
    }

    /**
     * The JPEG codec takes a camera frame as the capture providers hand it on (NV21). The host has
     * no JPEG compressor behind YuvImage, so only that the frame is taken (not refused) is checked.
     */
    @Test
    public void jpegCodecTakesACameraFrame() {
        // NV21 takes 1.5 bytes per pixel: 320*240 = 76800 luma bytes plus 38400 chroma bytes,
        // 115200 in all. The bytes are all zero.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        assertNotNull(new JpegCodec().encode(new VideoBuffer(320, 240, new VideoPlane(frame), VideoFormat.NV21)));
    }

    /** The robot's own head films with its back camera, whose frames the capturer mirrors before they are sent. */
    @Test
    public void headDeviceBackCameraFrameIsMirroredWhole() throws Exception {
        // With this model and a back-facing camera at index 0, the test expects the captured frame
        // to be mirrored.
        ShadowBuild.setModel("PADBOT T1");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        Application application = RuntimeEnvironment.getApplication();
        MyAndroidCapturer capturer = new MyAndroidCapturer(application, Scale.Contain, new TextureView(application));
        final BlockingQueue<Buffer> frames = new ArrayBlockingQueue<Buffer>(4);
        capturer.setDesiredDeviceNumber(0);
        capturer.setDesiredWidth(320);
        capturer.setDesiredHeight(240);
        capturer.setDesiredFrameRate(30);
        // Only onBufferCaptured is used. It hands each captured buffer to the queue.
        capturer.initialize(new CaptureEvent() {
            public void onBufferCaptured(Buffer buffer) {
                frames.add(buffer);
            }

            public void onCameraParameters(Camera.Parameters parameters) {
            }

            public void onDebugMessageLogged(String message) {
            }

            public void onInfoMessageLogged(String message) {
            }

            public void onWarnMessageLogged(String message) {
            }

            public void onErrorMessageLogged(String message) {
            }

            public void onFatalMessageLogged(String message) {
            }
        });
        assertTrue(capturer.start());

        // NV21: 240 luma rows, then 120 rows of interleaved V/U pairs
        int width = 320;
        int height = 240;
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Mixing i*7 with the row number makes bytes differ along a row and between rows, so a
            // mirror can be told apart from the input. For example, i=1 gives 7, and i=320 gives
            // 2241, which casts to the byte -63.
            frame[i] = (byte) (i * 7 + i / width);
        }
        byte[] expected = new byte[frame.length];
        // Each luma row is reversed: x=0 takes column 319 and x=319 takes column 0.
        for (int row = 0; row < height; row++) {
            for (int x = 0; x < width; x++) {
                expected[row * width + x] = frame[row * width + width - 1 - x];
            }
        }
        // Chroma rows are reversed by two-byte V/U pairs, keeping each pair in order: x=0 takes
        // bytes 318 and 319.
        for (int row = height; row < height * 3 / 2; row++) {
            for (int x = 0; x < width; x += 2) {
                expected[row * width + x] = frame[row * width + width - 2 - x];
                expected[row * width + x + 1] = frame[row * width + width - 1 - x];
            }
        }

        // Passes a copy, so frame keeps its original bytes while the capturer works on the copy.
        shadowOf(capturer.getCamera()).invokePreviewCallback(frame.clone());
        Buffer captured = await(frames);
        capturer.stop();
        // The expected array covers the whole frame, luma and chroma, compared against plane 0.
        assertArrayEquals(expected, captured.getPlanes()[0].getData());
    }
}
