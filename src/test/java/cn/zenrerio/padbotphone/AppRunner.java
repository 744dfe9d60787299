package cn.zenrerio.padbotphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.zenrerio.padbotphone.welcome.PHWelcomeActivity;
import stubserver.CloudServer;
import stubserver.WebSyncServer;

/** Runs the app as its user would: the stand-in servers on loopback, the launcher activity, the screens it opens. */
public class AppRunner {

    private static AppRunner running;

    public final CloudServer cloud;
    public final WebSyncServer webSync;

    private AppRunner() throws Exception {
        // the app reads these addresses when it starts (the build sets them, see pom.xml)
        webSync = WebSyncServer.start(URI.create(System.getProperty("padbot.websync.server")).getPort());
        cloud = CloudServer.start(URI.create(System.getProperty("padbot.server")).getPort());
        cloud.setWebSync(webSync);
    }

    /** The stand-in servers of this class loader, started on the first call. */
    public static synchronized AppRunner servers() throws Exception {
        if (running == null) {
            running = new AppRunner();
        }
        return running;
    }

    /** Starts the launcher activity and lets its splash time pass; returns the screen it opens next. */
    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(PHWelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return next(splash);
    }

    /** Opens the activity that the given one started last, or null. */
    public static Activity next(Activity from) {
        Intent intent = null;
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            intent = i;
        }
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Waits for the condition without running the main loop: the app's screens get no results meanwhile. */
    public static boolean waitOffMainLoop(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
