package cn.zenrerio.padbotphone.calling.easevideo;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.calling.PHCallingConfigPopup;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.media.EMCallSurfaceView;
import com.zenrerio.module.padbot.R;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PHCallingEasemobActivity extends PHBaseCallActivity implements IOrientationActivity,
		PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,
		PadBotApplication.IHandleRobotNotifyInterface,
		SpeechRecognizeService.IHandleSpeechRecognizeInterface, 
		OssService.IOssImageInterFace, OnPermissionCallback{
	
	protected EMCallSurfaceView oppositeSurface;
	
	private RobotLeftControlView robotLeftControlView;
	private RobotRightControlView robotRightControlView;
	private RobotGestureControlView robotGestureControlView;
	private RelativeLayout touchControlLayout;
	private RelativeLayout topControlLinearLayout;
	private ImageView speechImageView;
	private LinearLayout powerLayout;
	private ImageView showPointImageView;
	private ImageView chargeButtonImageView;
	private RelativeLayout robotChargeLayout;
	private RelativeLayout logoView;
	private TextView sendMessageContentTv;
	String remoteDeviceDirection;
	private RelativeLayout remoteView;
	FrameLayout showImageFrameLayout;
	String currentDeviceDirection;
	
	private String _otherUsername;
	private int _otherRobotVersion;
	private CallingNotifyVo callingNotifyVo;
	
	private String currentUserName;
	private RobotVo robotVo;
    
    PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
    
    boolean isControlHidden;
    int surfaceLocalWidth = 0;
    int surfaceLocalheight = 0;
    
    boolean _isOtherRobotControl;//对方机器人被开启控制状态
    boolean _isOtherRobotConnect;//对方机器人被开启连接状态
    
    private boolean isLogoViewHidde;
    private boolean isNeedAllHidden;
    private boolean isNeedRemoteHidde;
    
    private StringBuffer robotOrderExecuteBufferStr;
    private int transFileTaskId;
    
    private int obstacleFlag = 3;
    private int lastObstacleFlag;
    private PHCallingConfigPopup configPopup;
    private Handler chargeLayoutHandle;
    
	private PermissionHelper permissionHelper;
	private boolean isReadPermission;
	private String tempFilename;
	private static final String[] MULTI_WRITE_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private boolean hasObstacle;
    
    private RelativeLayout obstacleInfraLayout;
    private ImageView wifiImageView;
    private RelativeLayout wifiImageLayout;
    private Integer[] wifiImages = {R.drawable.robot_wifi_1, R.drawable.robot_wifi_2,
    R.drawable.robot_wifi_3, R.drawable.robot_wifi_4};
    private Timer wifiImageTimer;
    private TimerTask wifiImageTimerTask;
    private boolean isShowTestInfo = false;
    
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private boolean tempAutoInfra;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
    private boolean tempAutoCharge;
    
    private boolean isUseSpeechFunction;
    
    private long lastRobotChargeTime;
    private long lastRobotOrderReceiverTime;

    private int lastRobotChargeValue;
    
    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {

		@Override
		protected HandleResult doInBackground(Void... params) {
			String currentUserName = DataContainer.getDataContainer().getCurrentUsername();
			HandleResult result = RobotService.getInstance().saveRobotConfigToServer(currentUserName,
					robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);

			return result;
		}
        @Override protected void onPostExecute(HandleResult result) {
            super.onPostExecute(result);
            if (result != null) {
                int code = result.getMessageCode();
            }
        }
	}
    
	public void handleDataReceiveEvent(String result){
        Log.i("CallingAnyChat", "接收到的数据：" + result);
		Map<String, Object> map = JsonUtils.jsonToMap(result, new TypeToken<Map<String, Object>>() {});
		if (isShowTestInfo) {
			String msg = result + "  " + (String)map.get("testkey");
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					sendMessageContentTv.setText("收到指令:" + msg);
				}
			});
		}
		
		if (map != null && map.size() > 0) {
			if (map.containsKey("c")) {
				String c = String.valueOf(map.get("c"));
                if (c != null && StringUtils.isNotEmpty(c)) {
                    boolean isControl = false;
                    if ("true".equals(c) || "false".equals(c)) {
                        isControl = Boolean.valueOf(c);
                    } else {
                        isControl = Double.valueOf(c).intValue() == 1 ? true : false;
                    }
                    
                    if (isControl) {
                    	runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (isControlHidden && showPointImageView.getVisibility() != View.VISIBLE) {
									robotLeftControlView.show();
				                    robotRightControlView.show();
				                    touchControlLayout.setVisibility(View.VISIBLE);
				                    
				                    if (isUseSpeechFunction) {
				                    	speechImageView.setVisibility(View.VISIBLE);
									}
				                    
				                }
							}
						});
                    	_isOtherRobotControl = true;
                    	robotGestureControlView.setIsAllowSwipe(true);
                    	
                    } else {
                    	_isOtherRobotControl = false;
                    	
                    	robotGestureControlView.setIsAllowSwipe(false);
                    	
                    	runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								robotLeftControlView.hide();
			                    robotRightControlView.hide();
			                    touchControlLayout.setVisibility(View.GONE);
			                    
			                    if (isUseSpeechFunction) {
			                    	closeSpeechFunction();
								}
			                    obstacleInfraLayout.setVisibility(View.GONE);
			                    robotChargeLayout.setVisibility(View.GONE);
			                    powerLayout.setVisibility(View.GONE);
			                    chargeButtonImageView.setVisibility(View.GONE);
			                    if (configPopup != null && configPopup.isShowing()) {
			                    	configPopup.dismiss();
								}
			                    
							}
						});
                    	
                    	_otherRobotVersion = 0;
                    }
                }
			}
			
			if (map.containsKey("ct")) {
				String ct = String.valueOf(map.get("ct"));
				if (null != ct && StringUtils.isNotEmpty(ct)) {
					
					boolean isConnect = false;
                    if ("true".equals(ct) || "false".equals(ct)) {
                    	isConnect = Boolean.valueOf(ct);
                    } else {
                    	isConnect = Double.valueOf(ct).intValue() == 1 ? true : false;
                    }
					
                    if (isConnect) {
                    	robotGestureControlView.setIsAllowSwipe(true);
                    	_isOtherRobotConnect = true;
                    	showControl();
                    } else {
                    	robotGestureControlView.setIsAllowSwipe(false);
                    	_isOtherRobotControl = false;
                    	_isOtherRobotConnect = false;
                    	lastObstacleFlag = -1;
                    	
                    	_otherRobotVersion = 0;
                    	runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                            	robotLeftControlView.hide();
                                robotRightControlView.hide();
                                touchControlLayout.setVisibility(View.GONE);
                                
                                if (isUseSpeechFunction) {
				                    closeSpeechFunction();
                                }
				                    
                             	obstacleInfraLayout.setVisibility(View.GONE);
                            	robotChargeLayout.setVisibility(View.GONE);
                            	powerLayout.setVisibility(View.GONE);
                            	chargeButtonImageView.setVisibility(View.GONE);
                            	if (configPopup != null && configPopup.isShowing()) {
			                    	configPopup.dismiss();
								}
                            }
                        });
					}
				}
			}
			
			if (map.containsKey("d")) {
				String d = (String)map.get("d");
                if (d != null && StringUtils.isNotEmpty(d)) {
                	remoteDeviceDirection = d;
                }
			}
			
			if (map.containsKey("r")) {
				String r = String.valueOf(map.get("r"));
                if (r != null) {
                	int rLevel = Double.valueOf(r).intValue();
                	if (rLevel >= 0 && rLevel < PadBotConstants.VIDEO_LEVEL.values().length
                			&& localVideoLevel.ordinal() != rLevel) {
                		localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[rLevel];
                    	//保存当前级别
            			CallingRequestService.getInstance().saveLocalVideoLevelWithUsername(
            					this, currentUserName, _otherUsername, rLevel);
                	}
                }
			}
			
			
            //对方机器人版本号
            if (map.containsKey("ver")) {
                String sdkVersion = String.valueOf(map.get("ver"));
                
                if (StringUtils.isNotEmpty(sdkVersion)) {
                    _otherRobotVersion = Double.valueOf(sdkVersion).intValue();
                    
                }
                if (_otherRobotVersion > 0) {
                	runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        	if (configPopup != null && configPopup.isShowing()) {
                        		configPopup.resetLayout(_otherRobotVersion);
    						}
                        }
                    });
				}
            }
			
			if (map.containsKey("b")) {
				String orderStr = String.valueOf(map.get("b"));
                if (orderStr != null && StringUtils.isNotEmpty(orderStr)) {
                	if (robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {
                		lastRobotOrderReceiverTime = System.currentTimeMillis();
						if (!"Y".equals(orderStr) && !"Z".equals(orderStr)) {
							if (robotOrderExecuteBufferStr == null) {
                				robotOrderExecuteBufferStr = new StringBuffer("");
                			}
						
							robotOrderExecuteBufferStr.append(orderStr);
						}
                	}
                }
			}
			
			
			if (map.containsKey("t")) {
                // 接收到任务ID
                transFileTaskId = Double.valueOf(String.valueOf(map.get("t"))).intValue();
                if (transFileTaskId > 0) {// 开启或重新开启任务，将控制传输层禁用
                    Log.i(" transFileTaskId ", "任务ID：" + transFileTaskId);
                    robotGestureControlView.setIsAllowCtrl(false);
                    robotGestureControlView.setIsAllowSwipe(false);
                }
            }
			
			if (map.containsKey("rct")) {
                String str = (String)map.get("rct");
                RobotConfigVo configVo = JsonUtils.jsonToObject(str, RobotConfigVo.class);
                if (configVo != null) {
                	
                	if (configVo.getRobotSpeedType() >= 0
                			&& configVo.getRobotSpeedType() < PadBotConstants.ROBOT_SPEED.values().length) {
                		tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[configVo.getRobotSpeedType()];
                	}
                	if (configVo.getUsbChargingType() >= 0
                			&& configVo.getUsbChargingType() < PadBotConstants.HEAD_USB_CHARGING.values().length) {
                		tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[configVo.getUsbChargingType()];
                	}
                	tempAutoInfra = configVo.getAutoInfra();
                	tempAutoCharge = configVo.getRoboticCharge();
                }
			}
			
			if (map.containsKey("inf")) {
				String inf =(String)map.get("inf");
				
				if (StringUtils.isNotEmpty(inf)) {
					String str[] = inf.split(",");	
					
					boolean leftFlag = false;
					boolean middleFlag = false;
					boolean rightFlag = false;
					boolean hengleftFlag = false;
					boolean hengrightFlag = false;
					
					if (str.length > 0) {
						for (int i = 0; i < str.length; i++) {
							if (_otherRobotVersion >= 1900 && _otherRobotVersion <= 1999) {
								if("-".equals(str[i])){
									continue;
								}
								
								if (i == 0) {
									leftFlag = true;
									middleFlag = true;
								} else if (i == 1) {
									if (Integer.parseInt(str[i]) > 10) {
										rightFlag = true;
									}
								} else if (i == 2) {
									if (Integer.parseInt(str[i]) > 10) {
										rightFlag = true;
									}
								}
							} else {
								if("-".equals(str[i])){
									continue;
								}
								
								// 校验数值格式
								Integer.parseInt(str[i]);
								
								if (i == 0) {
									leftFlag = true;
								} else if (i == 1) {
									rightFlag = true;
								} else if (i == 2) {
									middleFlag = true;
								} else if (i == 3) {
									hengleftFlag = true;
								} else if (i == 4) {
									hengrightFlag = true;
								}
							}
						}
					}
					
					if (!leftFlag && !middleFlag 
							&& !rightFlag && !hengleftFlag && !hengrightFlag
							) {// 若无障碍，不高亮
						obstacleFlag = 0;
						hasObstacle = false;
					} else {
						hasObstacle = true;
						
						if (hengrightFlag) {
							obstacleFlag = 12;
						} else if (leftFlag && !middleFlag && !rightFlag && !hengleftFlag) {
							obstacleFlag = 1;
						} else if (!leftFlag && middleFlag && !rightFlag && !hengleftFlag) {
							obstacleFlag = 2;
						} else if (!leftFlag && !middleFlag && rightFlag && !hengleftFlag) {
							obstacleFlag = 3;
						} else if (!leftFlag && !middleFlag && !rightFlag && hengleftFlag) {
							obstacleFlag = 4;
						} else if (leftFlag && middleFlag && !rightFlag && !hengleftFlag) {
							obstacleFlag = 5;
						} else if (leftFlag && middleFlag && rightFlag && !hengleftFlag) {
							obstacleFlag = 3;
						} else if (leftFlag && middleFlag && !rightFlag && hengleftFlag) {
							obstacleFlag = 7;
						} else if (leftFlag && !middleFlag && rightFlag && !hengleftFlag) {
							obstacleFlag = 3;
						} else if (!leftFlag && middleFlag && rightFlag && !hengleftFlag) {
							obstacleFlag = 3;
						} else if (leftFlag && !middleFlag && !rightFlag && hengleftFlag) {
							obstacleFlag = 10;
						} else if (!leftFlag && middleFlag && !rightFlag && hengleftFlag) {
							obstacleFlag = 11;
						} else if (leftFlag && middleFlag && rightFlag && hengleftFlag) {
							obstacleFlag = 3;
						}
						
					}
					
					if (lastObstacleFlag != obstacleFlag) {
						Message msg = new Message();
						msg.what = obstacleFlag;
						
						obstacleHandle.sendMessage(msg);
						lastObstacleFlag = obstacleFlag;
					}
				}
			}
			
			if (map.containsKey("vol")) {
				String vol = String.valueOf(map.get("vol"));
				
				if (vol.matches("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
					double power = Double.valueOf(vol);
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putDouble("power", power);
					b.putDouble("level", power / 25.0);
					msg.setData(b);
					powerHandler.sendMessage(msg);
				}
			}
			
			if (map.containsKey("hac") && _otherRobotVersion >= 1002) {
				String hacStr = (String)map.get("hac");
				String hacArray[] = hacStr.split(",");
				if (hacArray.length >= 2) {
					int hac = Integer.valueOf(hacArray[0]);
					long time = Long.valueOf(hacArray[1]);
					
					if (hac == 0 && lastRobotChargeValue != hac) {
						if (time - lastRobotChargeTime <= 2) {
							hac = lastRobotChargeValue;
						}
						lastRobotChargeTime = time;
					}
					
					lastRobotChargeValue = hac;
					Log.i("anychat", "hac:" + lastRobotChargeValue);
						 new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							    @Override
							    public void run() {
									Message msg = new Message();
									msg.what = lastRobotChargeValue;
									chargeLayoutHandle.sendMessage(msg);

							    }
							}, 1);
				}
			}
			
			if (map.containsKey("s")) {
				int speed_code = (int) Double.valueOf(String.valueOf(map.get("s"))).doubleValue();
				if (speed_code >= 0 && speed_code < PadBotConstants.ROBOT_SPEED.values().length) {
	                tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[speed_code];
	                //保存在本地
	                DataContainer.getDataContainer().getRobotConfigVo().setRobotSpeedType(speed_code);
	    			RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName,
	    					robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
	    			new SaveRobotConfigAsyncTask();
	                // 向机器人发送速度指令
	                Log.e("speed", "speed : " + tempRobotSpeed);
	                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_LOW == tempRobotSpeed) {
	                	RobotNotifySendHandler.getInstance().sendRobotOrder("D");
	                }
	                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID == tempRobotSpeed) {
	                	RobotNotifySendHandler.getInstance().sendRobotOrder("E");
	                }
	                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST == tempRobotSpeed) {
	                	RobotNotifySendHandler.getInstance().sendRobotOrder("W");
	                }
	                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER == tempRobotSpeed) {
	                	RobotNotifySendHandler.getInstance().sendRobotOrder("]");
	                }
				}
			}
			
			if (map.containsKey("h")) {
				int h_code = (int) Double.valueOf(String.valueOf(map.get("h"))).doubleValue();

				if (h_code >= 0 && h_code < PadBotConstants.HEAD_USB_CHARGING.values().length) {
	                tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[h_code];
	                //保存在本地
	                DataContainer.getDataContainer().getRobotConfigVo().setUsbChargingType(h_code);
	    			RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName,
	    					robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
	    			new SaveRobotConfigAsyncTask();
	                
	                if (PadBotConstants.HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP == tempUsbCharge) {
	                	padbotApp.isUsbPowerOn = true;
	                }
	                
	                
	                if (padbotApp.deviceChargeSearchTimer == null) {
	                    padbotApp.deviceChargeSearchTimer = new Timer();
	                    
	                    padbotApp.deviceChargeSearchTimerTask = new TimerTask(){ 
	                        public void run() { 
	                        	Message msg = new Message();
	                            msg.what = 3;
	                            padbotApp.sendBluetoothHandle.sendMessage(msg);
	                        } 
	                    };
	                    
	                    padbotApp.deviceChargeSearchTimer.scheduleAtFixedRate(padbotApp.deviceChargeSearchTimerTask, 200, padbotApp.deviceChargeSearchTimePeriod);
	                } else {
	                	Message msg = new Message();
	                    msg.what = 3;
	                    padbotApp.sendBluetoothHandle.sendMessage(msg);
	                }
				}
			}
			
			if (map.containsKey("a")) {
				String auto_charge = String.valueOf(map.get("a"));
                boolean isAutoCharge = false;
                if (isNumeric(auto_charge)) {
                	auto_charge = auto_charge.substring(0,1);
                }
                
                if ("true".equals(auto_charge) || "false".equals(auto_charge)) {
                	isAutoCharge = Boolean.valueOf(auto_charge);
                } else {
                	isAutoCharge = Double.valueOf(auto_charge).intValue() == 1 ? true : false;
                }
                
                tempAutoInfra = isAutoCharge;
				
                DataContainer.getDataContainer().getRobotConfigVo().setAutoInfra(isAutoCharge);

                RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName,
						robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
				new SaveRobotConfigAsyncTask();
                
				if (isAutoCharge) {
					RobotNotifySendHandler.getInstance().sendRobotOrder("Y");
					new Timer().schedule(new TimerTask() {
						public void run() {
							RobotNotifySendHandler.getInstance().sendRobotOrder("&");
						}
					}, 373);
				} else {
					RobotNotifySendHandler.getInstance().sendRobotOrder("Z");
				}
			}
			
			if (map.containsKey("rc")) {
				String rc_flag = String.valueOf(map.get("rc"));
                boolean isChange = false;
                if (isNumeric(rc_flag)) {
                	rc_flag = rc_flag.substring(0,1);
                }
                
                if ("true".equals(rc_flag) || "false".equals(rc_flag)) {
                	isChange = Boolean.valueOf(rc_flag);
                } else {
                	isChange = Double.valueOf(rc_flag).intValue() == 1 ? true : false;
                }
                
                tempAutoCharge = isChange;
				
                DataContainer.getDataContainer().getRobotConfigVo().setRoboticCharge(isChange);

                RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName,
						robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
				new SaveRobotConfigAsyncTask();
                
				if (isChange) {
					RobotNotifySendHandler.getInstance().sendRobotOrder("+");
				} else {
					RobotNotifySendHandler.getInstance().sendRobotOrder("-");
				}
			} else if (map.containsKey("sic")) {
				String sic = (String)map.get("sic");
                if (StringUtils.isNotEmpty(sic)) {
                	if ("1".equals(sic)) {
                		isNeedAllHidden = false;
                		isNeedRemoteHidde = true;
                		
                		runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								remoteView.setVisibility(View.GONE);
								showImageFrameLayout.setVisibility(View.INVISIBLE);
								robotGestureControlView.setIsAllowCtrl(true);
								robotGestureControlView.setIsAllowSwipe(true);
								
								adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
							}
						});
                		
					}
				}
			
			}
			
			if (map.containsKey("ic")) {
				String isControl = String.valueOf(map.get("ic"));
				 
                if (StringUtils.isNotEmpty(isControl)) {
                    try {
                    	if ("1".equals(isControl)) {
                    		isNeedAllHidden = false;
                    		isNeedRemoteHidde = true;
                    		
                    		runOnUiThread(new Runnable() {
    							
    							@Override
    							public void run() {
    								remoteView.setVisibility(View.GONE);
    								adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
    							}
    						});
                    	}
					} catch (Exception e) {
						//ignore
					}
                }
			
			} else if (map.containsKey("cs")) {
				String csStr = (String)map.get("cs");
				
				if(StringUtils.isNotEmpty(csStr)){
	                int cameraState = Integer.parseInt(csStr);
	                //保存当前状态
	    			CallingRequestService.getInstance().saveRemoteCameraStateWithUsername(
	    					this, currentUserName, _otherUsername, cameraState);
	    			Log.i("anychatCamera", "state : " + csStr);
	    			
	    			String remind = "";
                    if (cameraState == 0) {// 无摄像头
                        remind += getResources().getString(
                                R.string.calling_anychat_the_other_party_does_not_have_a_camera);
                        
                        isLogoViewHidde = false;
                        isNeedAllHidden = true;
                        
                    }
                    // 关闭摄像头
                    if (cameraState == 1) {
                        remind += getResources().getString(R.string.calling_anychat_the_other_is_close_the_camera);
                        isLogoViewHidde = false;
                        isNeedAllHidden = true;
                        runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								setupFrameLayoutParams(
			        					R.id.local_surface,
			        					1,
			        					1);

	                            logoView.setVisibility(View.VISIBLE);
	                            logoView.bringToFront();
	                            topControlLinearLayout.bringToFront();
							}
						});

                    } else {
                    	remind += getResources().getString(R.string.calling_anychat_the_other_is_open_the_camera);
                        isLogoViewHidde = true;
                        isNeedAllHidden = false;
                        
                        runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								logoView.setVisibility(View.INVISIBLE);
								
                                Display sc = getWindowManager().getDefaultDisplay();
                                final int screenWidth = sc.getWidth();
                                final int screenHeight = sc.getHeight();
								

                                RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(-1, -1);
                                
                                if (oppositeSurface == null) {
                                	oppositeSurface = (EMCallSurfaceView) findViewById(R.id.opposite_surface);
                                }
                                

                                oppositeSurface.setLayoutParams(surfaceParams);
                                
                                setupFrameLayoutParams(
                                		R.id.anychat_local_video_layout,
                                		surfaceLocalheight, 
                                		surfaceLocalWidth);
                                
                                setupFrameLayoutParams(
                                		R.id.local_surface,
                                		surfaceLocalheight, 
                                        surfaceLocalWidth);
							}
						});
                        
                    }
				}
			} else if (map.containsKey("cf")) {
				String text = (String)map.get("cf");   
                
                if (StringUtils.isNotEmpty(text)) {
                	if (Camera.getNumberOfCameras() > 1) {
                		handler.sendEmptyMessage(6);
					}
                }
            } else if (map.containsKey("in")) {
				String text = (String)map.get("in");
                if (StringUtils.isNotEmpty(text)) {
                	tempFilename = text;
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                		isReadPermission = false;
                		permissionHelper.setForceAccepting(false).request(MULTI_WRITE_PERMISSIONS);
					} else {
						String ossHeadUrl = IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea());
						downLoad(ossHeadUrl + "/" + text);
                    	tempFilename = null;
					}
                }
            } else if (map.containsKey("ns")) {
            	String str = (String)map.get("ns");   
                
                if (StringUtils.isNotEmpty(str)) {
                	try {
                		final int level = Integer.valueOf(str);
                		
                		runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (_isOtherRobotConnect) {
									if (wifiImageLayout.getVisibility() != View.VISIBLE) {
										wifiImageLayout.setVisibility(View.VISIBLE);
                                	}
									
								} else {
									wifiImageLayout.setVisibility(View.GONE);
								}

								
								if (level >= 4) {
									if (wifiImageTimer == null) {
										wifiImageTimer = new Timer();
										wifiImageTimer.scheduleAtFixedRate(wifiImageTimerTask, 100, 700);
									}
								} else {
									if (wifiImageTimer != null) {
										wifiImageTimer.cancel();
										wifiImageTimer = null;
									}
								}
								
								if (level >= 1 && level <= wifiImages.length) {
									Drawable drawable = getResources().getDrawable(wifiImages[level - 1]);
									wifiImageView.setImageDrawable(drawable);
								}
							}
						});
                		
					} catch (Exception e) {
						e.printStackTrace();
					}
                	
				}
            
			}
		}

	}
    
}
