package cn.zenrerio.padbotphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import com.zenrerio.module.padbot.R;
import com.zenrerio.module.padbot.robot.PHRobotConfigActivity;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.ui.SwitchButton;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.main.PHMainFragmentActivity;
import cn.zenrerio.padbotphone.robot.PHRobotControlActivity;
import cn.zenrerio.padbotphone.robot.PHRobotSearchActivity;
import cn.zenrerio.padbotphone.service.BluetoothService;

/**
 * Find a robot over Bluetooth LE from the robot tab, connect, drive it, change its settings.
 * The robot is played by a Bluetooth device on Robolectric's shadows: it advertises its name, serves
 * the GATT the cloud lists for it, takes commands on its write characteristic and answers by notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobotTest.BlePhone.class)
public class RobotTest {

    /** The app on a phone with Bluetooth LE. */
    public static class BlePhone extends PadBotApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            super.onCreate();
        }
    }

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The robot the test connects to. */
    private BleRobot robot;

    /** Screens this test opened, closed again at its end as leaving them would. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // a new start of the app: nothing connected yet (the container outlives the test's application)
        DataContainer.destroyContainer();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        DataContainer.destroyContainer();
    }

    @Test
    public void findConnectDriveAndConfigureRobot() throws Exception {
        Activity main = findAndConnect("robot_ble", "PadBot-BLE-0001", "00:11:22:33:44:55");

        // drive: push the left wheel up; a short drag of the right wheel turns gently, a full one sharpest;
        // let go, then turn on the spot the same way
        main.findViewById(R.id.robot_direction_control_image_view).performClick();
        Activity control = open(main);
        assertTrue(String.valueOf(control), control instanceof PHRobotControlActivity);
        View wheel = control.findViewById(R.id.robot_control_left_view_id);
        View turn = control.findViewById(R.id.robot_control_right_view_id);
        robot.clear();
        touch(wheel, MotionEvent.ACTION_DOWN, 50, 100);
        touch(wheel, MotionEvent.ACTION_MOVE, 50, 1);
        for (int i = 0; i < 2; i++) {
            touch(turn, MotionEvent.ACTION_DOWN, 150, 100);
            touch(turn, MotionEvent.ACTION_MOVE, 165, 100);
            touch(turn, MotionEvent.ACTION_MOVE, 295, 100);
            touch(turn, MotionEvent.ACTION_UP, 295, 100);
            touch(wheel, MotionEvent.ACTION_UP, 50, 1); // the second time round the left wheel is already let go
        }
        List<String> drives = Arrays.asList("X1", "XJ", "XM", "X1", "0", "X3", "X7", "0");
        AppRunner.await(() -> drives.equals(robot.drives()), 3000);
        assertEquals(drives, robot.drives());

        // the buttons' words are string resources, as on every other screen
        XmlResourceParser layout = control.getResources().getLayout(R.layout.activity_robot_robot_control);
        List<Integer> words = new ArrayList<>();
        for (int at = layout.next(); at != XmlPullParser.END_DOCUMENT; at = layout.next()) {
            if (at == XmlPullParser.START_TAG && "Button".equals(layout.getName())) {
                words.add(layout.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0));
            }
        }
        assertEquals(Arrays.asList(R.string.common_back, R.string.action_settings), words);

        // settings: the robot's version shows them; turning obstacle avoidance off reaches robot and cloud
        control.findViewById(R.id.robot_control_config).performClick();
        Activity config = open(control);
        assertTrue(String.valueOf(config), config instanceof PHRobotConfigActivity);
        assertEquals(View.VISIBLE, config.findViewById(R.id.robot_config_auto_elude_layout).getVisibility());
        assertEquals("PadBot-BLE-0001",
                ((TextView) config.findViewById(R.id.robot_config_robot_name_textview)).getText().toString());
        SwitchButton avoid = config.findViewById(R.id.robot_config_auto_elude_switchbutton);
        assertTrue("avoidance on by default", avoid.isChecked());
        robot.clear();
        avoid.performClick();
        assertTrue("robot told", AppRunner.await(() -> robot.received().contains("Z"), 3000));
        assertTrue("saved on the cloud", AppRunner.await(() -> {
            RobotConfigVo saved = RobotService.getInstance().loadRobotConfigFromServer("robot_ble", "PadBot-BLE-0001")
                    .getRobotConfigVo();
            return saved != null && !saved.getAutoInfra();
        }, 5000));
    }

    @Test
    public void robotLostWhileDrivingClosesTheControlScreen() throws Exception {
        Activity main = findAndConnect("robot_ble_lost", "PadBot-BLE-0002", "00:11:22:33:44:88");
        main.findViewById(R.id.robot_direction_control_image_view).performClick();
        Activity control = open(main);

        robot.goAway();
        assertTrue("control screen closed", AppRunner.await(control::isFinishing, 3000));
        assertEquals(AppRunner.app().getString(R.string.common_robot_connect_exception), ShadowToast.getTextOfLatestToast());
        assertNull(DataContainer.getDataContainer().getCurrentRobotVo());
    }

    @Test
    public void robotNamedWithALineBreakIsFoundAndItsTurnEasesOff() throws Exception {
        // the robot's radio sends its name with a line break at the end
        Activity main = findAndConnect("robot_ble_crlf", "PadBot-BLE-0003", "PadBot-BLE-0003\r\n", "00:11:22:33:44:99");

        // searching again hears a device named by a single letter; the search goes on
        main.findViewById(R.id.my_robot_navigation_bar).findViewWithTag(Integer.valueOf(1)).performClick();
        Activity search = open(main);
        BluetoothAdapter adapter = BluetoothService.getInstance().mBluetoothAdapter;
        assertTrue("scanning", AppRunner.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 3000));
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device(adapter, "00:11:22:33:44:AA", "P"), -70, new byte[0]);
        assertFalse(search.isFinishing());
        close(search);

        // turn on the spot fully right, then slide back towards the middle: the turn eases off
        main.findViewById(R.id.robot_direction_control_image_view).performClick();
        View turn = open(main).findViewById(R.id.robot_control_right_view_id);
        robot.clear();
        touch(turn, MotionEvent.ACTION_DOWN, 295, 100);
        touch(turn, MotionEvent.ACTION_MOVE, 295, 100);
        touch(turn, MotionEvent.ACTION_MOVE, 165, 100);
        touch(turn, MotionEvent.ACTION_UP, 165, 100);
        List<String> drives = Arrays.asList("X7", "X3", "0");
        AppRunner.await(() -> drives.equals(robot.drives()), 3000);
        assertEquals(drives, robot.drives());
    }

    /**
     * Logs the user in, opens the search screen from the robot tab, hears the robot (and two devices that
     * are no robot of the cloud's) and connects to it with its row's switch; returns the main screen.
     */
    private Activity findAndConnect(String username, String robotName, String address) throws Exception {
        return findAndConnect(username, robotName, robotName, address);
    }

    /** As above, the robot's radio advertising it under the given name. */
    private Activity findAndConnect(String username, String robotName, String advertisedName, String address)
            throws Exception {
        AppRunner servers = AppRunner.servers();
        servers.cloud.registerUser(username, "secret1", "Robot Owner");
        servers.cloud.registerRobot(robotName, "P1", "PadBot P1", null, SERVICE.toString(), NOTIFY.toString(),
                WRITE.toString(), null);
        BluetoothAdapter adapter = BluetoothService.getInstance().mBluetoothAdapter;
        assertNotNull("the app set Bluetooth LE up", adapter);
        shadowOf(adapter).setEnabled(true);
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        LocationManager location = (LocationManager) AppRunner.app().getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        robot = new BleRobot(adapter, address, advertisedName);

        // the robot tab's search button opens the search screen, which starts scanning
        Activity main = logIn(AppRunner.launch(), username, "secret1");
        assertTrue(String.valueOf(main), main instanceof PHMainFragmentActivity);
        main.findViewById(R.id.my_robot_navigation_bar).findViewWithTag(Integer.valueOf(1)).performClick();
        Activity search = open(main);
        assertTrue(String.valueOf(search), search instanceof PHRobotSearchActivity);
        assertTrue("scanning", AppRunner.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 3000));
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();

        // the robot, a robot the cloud does not know and another device are heard; only the robot is listed
        scan.onLeScan(robot.device, -55, new byte[0]);
        scan.onLeScan(device(adapter, "00:11:22:33:44:66", "P-unknown-robot"), -70, new byte[0]);
        scan.onLeScan(device(adapter, "00:11:22:33:44:77", "Headphones"), -40, new byte[0]);
        ListView list = search.findViewById(R.id.robot_list_view);
        assertTrue("robot listed", AppRunner.await(() -> rows(list).contains(robotName), 5000));
        AppRunner.await(() -> false, 300);
        assertEquals(Collections.singletonList(robotName), rows(list));

        // its switch connects: GATT services found, notifications on, the robot answers its version
        SwitchButton connectSwitch = findSwitch(list, address);
        assertNotNull("row switch", connectSwitch);
        connectSwitch.performClick();
        assertTrue("connected", AppRunner.await(() -> robot.notifying
                && DataContainer.getDataContainer().getCurrentRobotVo() != null, 5000));
        assertEquals(robotName, DataContainer.getDataContainer().getCurrentRobotName());
        assertTrue("robot asked about itself", AppRunner.await(() -> !robot.received().isEmpty(), 3000));
        robot.notify("#ver:1002#");
        assertTrue("version read", AppRunner.await(
                () -> DataContainer.getDataContainer().getCurrentRobotVo().getRobotVersion() == 1002, 3000));
        search.findViewById(R.id.robot_search_navigation_bar).findViewWithTag(Integer.valueOf(0)).performClick();
        assertTrue(search.isFinishing());
        close(search);
        return main;
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the screen the given one started last, keeping it to close it again. */
    private Activity open(Activity from) {
        Intent intent = null;
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            intent = i;
        }
        assertNotNull("a screen was started", intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user left the screen: it pauses, stops and goes. */
    private void close(Activity activity) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == activity) {
                screens.remove(screen);
                screen.pause().stop().destroy();
                return;
            }
        }
    }

    static Activity logIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.user_name_edit_text)).setText(username);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        assertTrue("logged in", AppRunner.await(login::isFinishing, 10000));
        return AppRunner.next(login);
    }

    private static BluetoothDevice device(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The robot names the list shows. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((RobotVo) adapter.getItem(i)).getRobotName());
        }
        return names;
    }

    /** The connect switch of the row for a robot address, as the list lays its rows out. */
    private static SwitchButton findSwitch(ListView list, String address) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = findSwitch(list.getChildAt(i), address);
            if (found != null) {
                return (SwitchButton) found;
            }
        }
        return null;
    }

    private static View findSwitch(View view, String address) {
        if (view instanceof SwitchButton && address.equals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findSwitch(((ViewGroup) view).getChildAt(i), address);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The robot at the far end of the radio link: a device with the robot's name whose GATT has the
     * service the cloud lists for it, a notify characteristic it answers on and a write characteristic
     * it takes commands from.
     */
    static final class BleRobot implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        final BluetoothDevice device;
        private final BluetoothGattService service;
        private final BluetoothGattCharacteristic notifyCharacteristic;
        private final List<String> received = Collections.synchronizedList(new ArrayList<>());
        private BluetoothGatt gatt;
        private BluetoothGattCallback app;
        volatile boolean notifying;

        BleRobot(BluetoothAdapter adapter, String address, String name) {
            device = device(adapter, address, name);
            shadowOf(device).setGattConnectionInterceptor(this);
            service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(notifyCharacteristic);
            service.addCharacteristic(write);
        }

        @Override
        public void onNewGattConnection(BluetoothGatt newGatt) {
            gatt = newGatt;
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            app = shadow.getGattCallback();
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notifyCharacteristic);
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                    notifying = descriptor.getCharacteristic() == notifyCharacteristic && Arrays.equals(
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
                    app.onDescriptorWrite(g, descriptor, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                    if (WRITE.equals(characteristic.getUuid())) {
                        received.add(new String(characteristic.getValue()));
                    }
                    app.onCharacteristicWrite(g, characteristic, status);
                }
            });
            // the link comes up a moment after the app asks for it, as a radio's would
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(device.getAddress()));
        }

        /** Sends the app a notification, as the robot does once the app has subscribed. */
        void notify(String text) {
            assertTrue("app subscribed to the robot's notifications", notifying);
            notifyCharacteristic.setValue(text.getBytes());
            app.onCharacteristicChanged(gatt, notifyCharacteristic);
        }

        /** The robot is switched off or out of reach: the link drops without the app asking. */
        void goAway() {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }

        List<String> received() {
            synchronized (received) {
                return new ArrayList<>(received);
            }
        }

        /** The drive commands received, without heartbeats and queries. */
        List<String> drives() {
            return received().stream().filter(sent -> sent.matches("X.|0")).collect(Collectors.toList());
        }

        void clear() {
            received.clear();
        }
    }
}
