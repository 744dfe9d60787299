package cn.zenrerio.padbotphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import com.zenrerio.module.padbot.R;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.main.PHMainFragmentActivity;

/**
 * Serial-port robot link: on an integrated robot head the app talks to the robot over its serial
 * port. The port is played by a file: the robot reads the app's commands from it and appends its replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SerialPortTest.RobotHead.class)
public class SerialPortTest {

    /** The app on the robot's integrated head, a device model the app knows. */
    public static class RobotHead extends PadBotApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setModel("ALPS PADBOT-R610");
            super.onCreate();
        }
    }

    private static File port;

    @Before
    public void setUp() throws IOException {
        DataContainer.destroyContainer();
        if (port == null) {
            // the port is opened once a process, as the device is
            port = File.createTempFile("ttyMT1-", ".port");
            port.deleteOnExit();
            System.setProperty("padbot.serialport", port.getPath());
        }
    }

    @Test
    public void robotTabConnectsOverTheSerialPort() throws Exception {
        AppRunner.servers().cloud.registerUser("serial_head", "secret1", "Head");
        Activity main = RobotTest.logIn(AppRunner.launch(), "serial_head", "secret1");
        assertTrue(String.valueOf(main), main instanceof PHMainFragmentActivity);
        assertEquals("serial link chosen for this device", 1, PadBotPhoneConstants.ROBOT_CONNECT_TYPE);

        // the robot tab connects at once and asks the robot for its serial number
        assertTrue("serial number asked", AppRunner.await(() -> sent().contains("!"), 5000));
        try (FileOutputStream robot = new FileOutputStream(port, true)) {
            robot.write("#rid:PD20170001#".getBytes(StandardCharsets.US_ASCII));
        }
        TextView name = main.findViewById(R.id.robot_name_value_text_view);
        TextView type = main.findViewById(R.id.robot_type_value_text_view);
        assertTrue("serial number shown", AppRunner.await(() -> "PD20170001".equals(name.getText().toString()), 5000));
        assertEquals("PadBot P2", type.getText().toString());
        assertEquals("PD20170001", DataContainer.getDataContainer().getCurrentRobotName());
    }

    private static String sent() {
        try {
            return new String(Files.readAllBytes(port.toPath()), StandardCharsets.US_ASCII);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
