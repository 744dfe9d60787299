/*
 * Queues robot instructions and sends them through the communication service. A shared timer sends
 * one instruction every 60 milliseconds, wrapped according to the current robot's version. The
 * first call to getInstance, or the first call after destroy, starts the timer and the send task.
 * sendRobotOrder also keeps a repeating heartbeat that queues "X" while a motion-type order is
 * active. The queue, timer and send task are static and shared by every caller.
 */
package cn.zenrerio.padbotphone.service;

import android.util.Log;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RobotNotifySendHandler {
	
	private static final String TAG = "RobotNotifySendHandler";
	
	/**
	 * Milliseconds between queue polls, since Timer periods are in milliseconds.
	 */
	private static final int SEND_ORDER_PERIOD = 60;
	/**
	 * Heartbeat delay and period in milliseconds; the first "X" is queued 600 ms after the order
	 * that starts it.
	 */
	private static final int ROBOT_HEART_BEAT_PERIOD = 600;
		
	private static Timer timer;
	private static ConcurrentLinkedQueue<String> sendQueue = new ConcurrentLinkedQueue<String>();
	
	private TimerTask robotHeartBeatTask;
	private static TimerTask sendTimerTask;
	
	private static RobotNotifySendHandler instance = new RobotNotifySendHandler();
	
	private RobotNotifySendHandler(){
		
	}
	
	public static RobotNotifySendHandler getInstance(){
		
		// A null timer means either first use or a prior destroy, so both cases rebuild the timer
		// and the send task here.
		if(timer == null) {
			
			if (instance == null) {
				instance = new RobotNotifySendHandler();
			}
			
			timer = new Timer();
			
			sendTimerTask = new TimerTask() {

				@Override
				public void run() {
					try {
						// On an empty queue poll returns null, which isNotEmpty rejects, so idle
						// ticks send nothing.
						String instruction = sendQueue.poll();

						if (StringUtils.isNotEmpty(instruction)) {
							Log.i(TAG, "发送指令:" + instruction + " , queue length:"
									+ sendQueue.size());

							int robotVersion = DataContainer
									.getDataContainer()
									.getCurrentRobotVo()
									.getRobotVersion();
							// For example, "X5" becomes "mX5n" for version 1850 and "pX5q" for
							// version 1950; versions outside the three ranges send the text
							// unchanged.
							if (robotVersion >= 1802 && robotVersion <= 1899) {
								instruction = "m" + instruction + "n";
							} else if (robotVersion >= 1902 && robotVersion <= 1999) {
								instruction = "p" + instruction + "q";
							} else if (robotVersion >= 2000 && robotVersion <= 2099) {
								instruction = "m" + instruction + "n";
							}

							RobotCommunicatServiceFactory.getRobotCommunicatService().
							sendInstruction(instruction);
						}

					} catch (Exception e) {
						// Any failure here, including a missing current robot, is logged, and the
						// polled instruction is dropped rather than queued again.
						Log.e(TAG, "send instruction failed", e);
					}
				}
			};
			
			timer.schedule(sendTimerTask, 0, SEND_ORDER_PERIOD);
		}
		
		return instance;
	}
	
	private void sendNotify(String notifyInstruction){
		sendQueue.offer(notifyInstruction);
	}
	
	public void destroy(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		if(sendTimerTask != null){
			sendTimerTask.cancel();
			sendTimerTask = null;
		}
		
		instance = null;
	}

	public void sendRobotOrder(String instruction){

		RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();

		if (robotVo != null && StringUtils.isNotEmpty(instruction)) {
			
			if (!instruction.equals("0")
					&& !instruction.equals("<")
					&& !instruction.equals(">")
					&& !instruction.equals("%")) {
				
				// 除停止, 左转和右转和暂停指令外, 均启动心跳指令;
				if (instruction.equals("X5")
						|| instruction.equals("XA")
						|| instruction.equals("X1")
						|| instruction.equals("X2")
						|| instruction.equals("X3")
						|| instruction.equals("X4")
						|| instruction.equals("X6")
						|| instruction.equals("X7")
						|| instruction.equals("X8")
						|| instruction.equals("X9")
						|| instruction.equals("XB")
						|| instruction.equals("XC")
						|| instruction.equals("XF")
						|| instruction.equals("XG")
						|| instruction.equals("XH")
						|| instruction.equals("XI")
						|| instruction.equals("XJ")
						|| instruction.equals("XK")
						|| instruction.equals("XL")
						|| instruction.equals("XM")
						|| instruction.equals("XN")
						|| instruction.equals("XO")
						|| instruction.equals("XP")
						|| instruction.equals("XQ")
						|| instruction.equals("XR")
						|| instruction.equals("XS")
						|| instruction.equals("XT")
						|| instruction.equals("XU")) {

					// Cancelling and scheduling anew restarts the 600 ms countdown, so repeated
					// orders keep pushing the next heartbeat back.
					if (robotHeartBeatTask != null) {
						robotHeartBeatTask.cancel();
						robotHeartBeatTask = null;
						Log.i(TAG, "robotHeartBeatTask set nil");
					}

					if (robotHeartBeatTask == null) {
						robotHeartBeatTask = new TimerTask() {

							@Override
							public void run() {
								// The heartbeat calls sendRobotOrder again with "X", which is in
								// neither list, so "X" is only queued and the heartbeat task is
								// left as it is.
								sendRobotOrder("X");
							}
						};
						timer.schedule(robotHeartBeatTask, ROBOT_HEART_BEAT_PERIOD, ROBOT_HEART_BEAT_PERIOD);
						Log.i(TAG, "robotHeartBeatTask build");
					}
					
					// 队列中超过15个未执行指令，则清空
					if(sendQueue.size() > 15){
						// Clearing happens before this order is offered below, so the new order
						// still reaches the queue.
						sendQueue.clear();
					}
				}
				
			} else { 

				// Orders in the excluded set end any running heartbeat before they are queued.
				if (robotHeartBeatTask != null) {
					robotHeartBeatTask.cancel();
					robotHeartBeatTask = null;
					Log.i(TAG, "robotHeartBeatTask set nil");
				}
			}

			sendNotify(instruction);
		}
	}
	
	/**
	 * Unlike sendRobotOrder, this never starts or cancels the heartbeat, and it applies the queue
	 * limit to every order.
	 */
	public void sendRobotOrderWithoutHeartBeat(String instruction){

		RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();

		if (robotVo != null && StringUtils.isNotEmpty(instruction)) {
			// 队列中超过15个未执行指令，则清空
			if(sendQueue.size() > 15){
				sendQueue.clear();
			}
			
			sendNotify(instruction);
		}
	}
}
