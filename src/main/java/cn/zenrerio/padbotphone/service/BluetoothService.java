/*
 * Holds the single BLE link to the robot and turns GATT callbacks into broadcasts limited to this
 * app. A connection goes like this: initialize gets the adapter, connectRobot opens the GATT
 * client, the connected callback starts service discovery, and after discovery setupNotify can
 * subscribe to the robot's notify characteristic. sendInstruction writes to the write
 * characteristic, and each incoming notification comes back as ACTION_DATA_AVAILABLE with its
 * bytes as text. The public calls and the GATT callback share the current BluetoothGatt, the robot
 * whose UUIDs are used, and the isActiveDisconnect flag, which decides whether a disconnect is
 * reported as normal or unexpected.
 */
package cn.zenrerio.padbotphone.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.common.PadBotApplication;

import java.util.UUID;

/**
 * 通过蓝牙4.0(BLE)与机器人通讯: 连接、发现服务、订阅通知、发送指令.
 * 连接过程中的各个事件以广播发出, 由 PadBotApplication 接收处理.
 */
@SuppressLint("MissingPermission")
public class BluetoothService implements RobotCommunicatService {

	private static final String TAG = "BluetoothService";

	public static final String ACTION_GATT_CONNECTED = "cn.zenrerio.padbotphone.androidservice.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "cn.zenrerio.padbotphone.androidservice.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_EXCEPTION_DISCONNECTED = "cn.zenrerio.padbotphone.androidservice.ACTION_GATT_EXCEPTION_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "cn.zenrerio.padbotphone.androidservice.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_GATT_DESCRIPTOR_WRITE = "cn.zenrerio.padbotphone.androidservice.ACTION_GATT_DESCRIPTOR_WRITE";
	public static final String ACTION_DATA_AVAILABLE = "cn.zenrerio.padbotphone.androidservice.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "cn.zenrerio.padbotphone.androidservice.EXTRA_DATA";

	/** 机器人未给出 UUID 时使用的蓝牙串口模块的服务与特征 */
	private static final String DEFAULT_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
	private static final String DEFAULT_CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
	/** 客户端特征配置描述符, 写入它以开启通知 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls cannot
	 * create two instances.
	 */
	private static BluetoothService instance;

	private Context context;
	private BluetoothManager mBluetoothManager;
	public BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Address of the last GATT connection, kept so a connect to the same robot reuses it.
	 */
	private String mBluetoothDeviceAddress;
	/** 正在连接或已连接的机器人, 取其服务与特征的 UUID */
	private RobotVo connectRobotVo;
	/** 由本端主动断开时为 true, 用于区分正常断开与异常断开 */
	private boolean isActiveDisconnect;

	private BluetoothService() {
	}

	public static synchronized BluetoothService getInstance() {
		if (instance == null) {
			instance = new BluetoothService();
		}
		return instance;
	}

	/**
	 * 取得蓝牙适配器
	 *
	 * @return 设备有蓝牙时为 true
	 */
	public boolean initialize(Context context) {
		// Stores the application context when there is one, so the singleton does not keep the
		// caller's context alive.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The manager is fetched once and reused; the adapter is read again on every call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server.");
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Services are discovered right after connecting, because no characteristic can be
				// looked up until discovery finishes.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server, active: " + isActiveDisconnect);
				// The GATT is always closed, but the field is cleared only if it is still the
				// current one, so a late callback from an older connection leaves a newer one in
				// place.
				gatt.close();
				if (gatt == mBluetoothGatt) {
					mBluetoothGatt = null;
				}
				if (isActiveDisconnect) {
					broadcastUpdate(ACTION_GATT_DISCONNECTED);
				} else {
					broadcastUpdate(ACTION_GATT_EXCEPTION_DISCONNECTED);
				}
				// Reset so the next disconnect counts as unexpected unless disconnectRobot runs
				// again.
				isActiveDisconnect = false;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Only a successful write to the configuration descriptor signals that subscription
			// finished; other descriptor writes are ignored.
			if (status == BluetoothGatt.GATT_SUCCESS
					&& CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
				broadcastUpdate(ACTION_GATT_DESCRIPTOR_WRITE);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			// Empty notifications are dropped. The bytes are turned into text with the platform
			// default charset.
			if (data != null && data.length > 0) {
				Intent intent = new Intent(ACTION_DATA_AVAILABLE);
				intent.putExtra(EXTRA_DATA, new String(data));
				sendBroadcast(intent);
			}
		}
	};

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	private void sendBroadcast(Intent intent) {
		// 应用内的接收者未导出, 广播只发给本应用
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 连接机器人
	 *
	 * @param address 机器人的蓝牙地址
	 */
	@Override
	public void connectRobot(String address) {
		// Remembers the application's current robot; sendInstruction(String) uses its UUIDs.
		connectRobotVo = PadBotApplication.getApp().getRobotVo();
		connect(address);
	}

	private boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// 同一设备, 复用已有连接
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			return mBluetoothGatt.connect();
		}
		// For a different robot, the old GATT is closed first so only one link is kept.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}

		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// Cleared so that a drop of the new link is reported as unexpected.
		isActiveDisconnect = false;
		// autoConnect false asks for a direct connection now instead of waiting for the device to
		// appear.
		mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}

	/**
	 * 断开与机器人的连接
	 */
	@Override
	public void disconnectRobot() {
		// With nothing to disconnect, the flag stays as it was and no broadcast follows.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Set before disconnecting, so the callback that follows sends ACTION_GATT_DISCONNECTED.
		isActiveDisconnect = true;
		mBluetoothGatt.disconnect();
	}

	/**
	 * 订阅或退订机器人的通知特征; 订阅完成时发出 ACTION_GATT_DESCRIPTOR_WRITE
	 */
	public void setupNotify(RobotVo robotVo, boolean enable) {
		// A null robot keeps the stored one, but the lookup below still receives null and so uses
		// the default UUIDs.
		if (robotVo != null) {
			connectRobotVo = robotVo;
		}
		BluetoothGattCharacteristic characteristic = getCharacteristic(robotVo,
				robotVo == null ? null : robotVo.getNotifyCharactUuid());
		if (characteristic == null) {
			Log.w(TAG, "notify characteristic not found");
			return;
		}
		// Enables delivery on the phone side only; the descriptor write below asks the robot to
		// send.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// Without the descriptor, local delivery stays set but nothing is written and
		// ACTION_GATT_DESCRIPTOR_WRITE is never sent.
		if (descriptor != null) {
			descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * 向已连接的机器人发送指令
	 */
	@Override
	public boolean sendInstruction(String instructionStr) {
		return sendInstruction(connectRobotVo, instructionStr);
	}

	/**
	 * 向指定机器人的写特征发送指令
	 */
	public boolean sendInstruction(RobotVo robotVo, String instructionStr) {
		if (StringUtils.isEmpty(instructionStr)) {
			return false;
		}
		BluetoothGattCharacteristic characteristic = getCharacteristic(robotVo,
				robotVo == null ? null : robotVo.getWriteCharactUuid());
		if (characteristic == null) {
			Log.w(TAG, "write characteristic not found");
			return false;
		}
		Log.i(TAG, "sendInstruction:" + instructionStr);
		// Encoded with the platform default charset.
		characteristic.setValue(instructionStr.getBytes());
		// The field is read once, so a disconnect callback that clears it cannot cause a null
		// dereference between the check and the write.
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null) {
			return false;
		}
		// true only means the write was started.
		return gatt.writeCharacteristic(characteristic);
	}

	/**
	 * 在已发现的服务中找特征, 机器人未给出 UUID 时用蓝牙串口模块的默认 UUID
	 */
	private BluetoothGattCharacteristic getCharacteristic(RobotVo robotVo, String characteristicUuid) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null) {
			return null;
		}
		// The service and the characteristic fall back independently. For example, a robot with
		// its own service UUID but no write UUID uses its service with the default characteristic.
		String serviceUuid = robotVo == null ? null : robotVo.getServiceUuid();
		if (StringUtils.isEmpty(serviceUuid)) {
			serviceUuid = DEFAULT_SERVICE_UUID;
		}
		if (StringUtils.isEmpty(characteristicUuid)) {
			characteristicUuid = DEFAULT_CHARACTERISTIC_UUID;
		}
		// null when discovery has not found the service, for instance before it has finished.
		BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
		if (service == null) {
			return null;
		}
		return service.getCharacteristic(UUID.fromString(characteristicUuid));
	}
}
