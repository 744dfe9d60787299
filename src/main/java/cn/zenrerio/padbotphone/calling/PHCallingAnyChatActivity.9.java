package cn.zenrerio.padbotphone.calling;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.service.BluetoothService;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.zenrerio.module.padbot.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频通话Activity，通过AnyChat发起的视频通话
 */
public class PHCallingAnyChatActivity extends PHActivity implements
		AnyChatBaseEvent, AnyChatTextMsgEvent, AnyChatTransDataEvent,
		AnyChatStateChgEvent, IOrientationActivity,
		PadBotApplication.IHandleCallingHandleInterface,
		PadBotApplication.IHandleRobotNotifyInterface,
		SpeechRecognizeService.IHandleSpeechRecognizeInterface {
	//障碍物提示用于判断是否有障碍物可提示的标志：关闭，左侧，右侧，中间，后面
	private int obstacleFlag = 3; 
	private String lastObstacleInfra;

	private static boolean isChargeing;
	
	private ImageView powerImageView;
	private Drawable powerDrawable_0;
	private Drawable powerDrawable_1;
	private Drawable powerDrawable_2;
	private Drawable powerDrawable_3;
	private Drawable powerDrawable_4;
	
	private Drawable obstacleLeftdrawable_1;
	private Drawable obstacleRightdrawable_2;
	private Drawable obstacleMiddledrawable_3;
	private Drawable obstacleBackdrawable_4;
	private Drawable obstacleLeftRightdrawable_5;
	private Drawable obstacleLeftRightBackdrawable_7;
	private Drawable obstacleLeftBackdrawable_10;
	private Drawable obstacleRightBackdrawable_11;
	
	private ImageView obstacleInfraImageView;
	private static boolean isChargeSearching;
	private ImageView speechPointImageView;
	private boolean isInSpeechControl;
	private boolean isInTouchControl;
	
	private RobotVo robotVo;
	private ImageView speechInputImageView;
	
	private RobotLeftControlView robotLeftControlView;
	private RobotRightControlView robotRightControlView;

	private String scalePicture(String filename) {
		String backStr="";
		Bitmap bmp = null; 
		String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + "temp"+ File.separator;
		File dirFirstFile = new File(ALBUM_PATH);//将要保存图片的路径 
		if(!dirFirstFile.exists() && Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) { 
		    dirFirstFile.mkdir(); 
		}
		
		//获取文件后缀
		String suf = "." + filename.substring(filename.lastIndexOf(".") + 1, filename.length());
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");       
		String date = sDateFormat.format(new Date());
		String tempFilePath = ALBUM_PATH + "Padbot_Temp_" + date + "_" + System.currentTimeMillis()/1000 + suf;
		Bitmap.CompressFormat compress = Bitmap.CompressFormat.JPEG;
		if (StringUtils.isNotEmpty(suf)) {
			String ext = suf.substring(1).toLowerCase();
			if ("jpg".equals(ext) || "jpeg".equals(ext)) {
				compress = Bitmap.CompressFormat.JPEG;
			} else if ("png".equals(ext)) {
				compress = Bitmap.CompressFormat.PNG;
			}
		}
		try { 
			BitmapFactory.Options opts = new BitmapFactory.Options();
			//开始读入图片，此时把options.inJustDecodeBounds 设回true了
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename,opts);//此时返回bm为空
			int ww = opts.outWidth;
			int hh = opts.outHeight;
			Double sp = 1.0;
			double sw = 1980.0;
			/**
			 * 根据宽度，长度，尺寸规格来算压缩比例W,H
			 */
			BigDecimal b1 = new BigDecimal(Double.toString(ww)); 
			BigDecimal b2 = new BigDecimal(Double.toString(hh)); 
			BigDecimal b3 = new BigDecimal(Double.toString(sw)); 
			Log.i("tempFilePath", "原图片尺寸大小为：" + ww + "*" + hh);
			if (ww>sw || hh>sw) {//如果图片的宽或高超过1980，才进行压缩
				if (ww > hh) {//如果宽大于高，以宽作为参照除
					sp = b1.divide(b3,10,BigDecimal.ROUND_HALF_UP).doubleValue();
				} else {//否则按高度压缩
					sp = b2.divide(b3,10,BigDecimal.ROUND_HALF_UP).doubleValue();
				}
			}
			double dw=ww, dh=hh;
			if (sp>1) {
				BigDecimal bp = new BigDecimal(Double.toString(sp)); 
				dw = b1.divide(bp,10,BigDecimal.ROUND_HALF_UP).doubleValue();
				dh = b2.divide(bp,10,BigDecimal.ROUND_HALF_UP).doubleValue();
			}
			Log.i("tempFilePath", "压缩后的图片尺寸大小为：" + dw + "*" + dh);
			//重新设置options
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inSampleSize = (int)(sp+0.9);//设置压缩比例，取最大的   
			newOpts.inJustDecodeBounds = false;   
			newOpts.outWidth = new BigDecimal(dw).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();  
			newOpts.outHeight = new BigDecimal(dh).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			FileInputStream fis = new FileInputStream(filename);
			BufferedInputStream bis = new BufferedInputStream(fis);
			bmp = BitmapFactory.decodeStream(bis,null,newOpts); //返回缩小的位图
		}catch (Exception e) {
			e.printStackTrace();
		}

		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tempFilePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if(fos != null) {
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(compress, 100, baos);//质量压缩方法，100表示不压缩
			Log.i("tempFilePath", "压缩尺寸后的图片文件大小为：" + baos.toByteArray().length / 1024);
			if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行质量压缩
				//质量压缩开始
				baos.reset();//重置baos即清空baos
				bmp.compress(compress, 80, baos);//设置质量为80
				bmp.compress(compress, 80, bos);
				Log.i("tempFilePath", "压缩80%质量的图片文件大小为：" + baos.toByteArray().length / 1024);
			} else {
				bmp.compress(compress, 100, bos);
			}
			try {
				bos.flush();
				bos.close();
				backStr = tempFilePath;
			} catch (IOException e) {
				Log.e("saveImageError", e.getMessage());
			}
		}
		return backStr;
	}
	
	@Override
	public void notifyVoltage(int power) {
		final int powerValue = power;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				sendNewMessageByKey("vol", powerValue);
			}
		}, 1010);
	}

	public void setPowerImageView(double power) {
		if(3 <= power) {
			if(powerDrawable_4 == null) {  
				powerDrawable_4 = getResources().getDrawable(R.drawable.robot_battery_4);
			}
			powerImageView.setImageDrawable(powerDrawable_4);
		} else if(2 <= power && 3 > power) {
			if(powerDrawable_3 == null) {
				powerDrawable_3 = getResources().getDrawable(R.drawable.robot_battery_3);
			}
			powerImageView.setImageDrawable(powerDrawable_3);
		} else if(1 <= power && 2 > power) {
			if(powerDrawable_2 == null) {
				powerDrawable_2 = getResources().getDrawable(R.drawable.robot_battery_2);
			}
			powerImageView.setImageDrawable(powerDrawable_2);
		} else if(0.5 <= power && power < 1) {
			if(powerDrawable_1 == null) {
				powerDrawable_1 = getResources().getDrawable(R.drawable.robot_battery_1);
			}
			powerImageView.setImageDrawable(powerDrawable_1);
		} else if(0.5 > power) {
			if(powerDrawable_0 == null) {
				powerDrawable_0 = getResources().getDrawable(R.drawable.robot_battery_0);
			}
			powerImageView.setImageDrawable(powerDrawable_0);
		}
	}
	
	@Override
	public void notifyInfra(String infra) {
		if(!isChargeing &&! isChargeSearching) {
			RobotDefaultInfo robotDefaultInfo = DataContainer.getDataContainer().getRobotDefaultInfo();
			if(robotDefaultInfo != null) {
				String[] infraArray = infra.split(",");
				String infraStr = "";
				if (infraArray.length > 0){
					for(int i = 0; i < infraArray.length; i++) {
						try {
							int infraInt = Integer.valueOf(infraArray[i]);
							if(i == 0) {
								if(infraInt < robotDefaultInfo.getLeftFrontInfra()) {
									infraStr = infraStr.concat(infraInt + ",");
								} else {
									infraStr = infraStr.concat("-,");
								}	
							} else if(i==1) {
								if(infraInt > robotDefaultInfo.getFrontInfra()) {
									infraStr = infraStr.concat(infraInt + ",");
								} else {
									infraStr = infraStr.concat("-,");
								}
							} else if(i==2) {
								if(infraInt < robotDefaultInfo.getRightFrontInfra()) {
									infraStr = infraStr.concat(infraInt + ",");
								} else {
									infraStr = infraStr.concat("-,");
								}
							} else if(i==3) {
								if(infraInt < robotDefaultInfo.getBackInfra()) {
									infraStr = infraStr.concat(infraInt + ",");
								} else {
									infraStr = infraStr.concat("-,");
								}
							} else {
								infraStr = infraStr.concat("-,");
							}
						} catch(Exception ex) {
						}
					}
				}
				if(StringUtils.isNotEmpty(infraStr) && ",".equals(infraStr.substring(infraStr.length()-1, infraStr.length()))) {
					infraStr = infraStr.substring(0, infraStr.length()-1);
				}
				if (StringUtils.isNotEmpty(infraStr) && !infraStr.equals(lastObstacleInfra)) {
					lastObstacleInfra = infraStr;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {  
						@Override  
						public void run() {  
							new Date();
							sendNewMessageByKey("inf", lastObstacleInfra);
						}  
					}, 2000);
				}
				if(robotVo != null && StringUtils.isNotEmpty(robotVo.getServiceUuid())) {
					if(robotVo.getRobotVersion() <= 1001) {
						BluetoothService.getInstance().sendInstruction(robotVo, "&");
					}
				}
			}
		} else {
			obstacleFlag = 0;
		}
	}
	
	public void setObstacleInfraImageView(int obstFlag) {
		if(1 == obstFlag) {
			if(obstacleLeftdrawable_1 == null) {
				obstacleLeftdrawable_1 = getResources().getDrawable(R.drawable.robot_obstacle_left);
			}
			obstacleInfraImageView.setImageDrawable(obstacleLeftdrawable_1);
		} else if(2 == obstFlag) {
			if(obstacleRightdrawable_2 == null) {
				obstacleRightdrawable_2 = getResources().getDrawable(R.drawable.robot_obstacle_right);
			}
			obstacleInfraImageView.setImageDrawable(obstacleRightdrawable_2);
		} else if(3 == obstFlag) {
			if(obstacleMiddledrawable_3 == null) {
				obstacleMiddledrawable_3 = getResources().getDrawable(R.drawable.robot_obstacle_mid);
			}
			obstacleInfraImageView.setImageDrawable(obstacleMiddledrawable_3);
		} else if(4 == obstFlag) {
			if(obstacleBackdrawable_4 == null) {
				obstacleBackdrawable_4 = getResources().getDrawable(R.drawable.robot_obstacle_back);
			}
			obstacleInfraImageView.setImageDrawable(obstacleBackdrawable_4);
		} else if(5 == obstFlag) {
			if(obstacleLeftRightdrawable_5 == null) {
				obstacleLeftRightdrawable_5 = getResources().getDrawable(R.drawable.robot_obstacle_left_right);
			}
			obstacleInfraImageView.setImageDrawable(obstacleLeftRightdrawable_5);
		} else if(7 == obstFlag) {
			if(obstacleLeftRightBackdrawable_7 == null) {
				obstacleLeftRightBackdrawable_7 = getResources().getDrawable(R.drawable.robot_obstacle_left_right_back);
			}
			obstacleInfraImageView.setImageDrawable(obstacleLeftRightBackdrawable_7);
		} else if(10 == obstFlag) {
			if(obstacleLeftBackdrawable_10 == null) {
				obstacleLeftBackdrawable_10 = getResources().getDrawable(R.drawable.robot_obstacle_left_back);
			}
			obstacleInfraImageView.setImageDrawable(obstacleLeftBackdrawable_10);
		} else if(11 == obstFlag) {
			if(obstacleRightBackdrawable_11 == null) {
				obstacleRightBackdrawable_11 = getResources().getDrawable(R.drawable.robot_obstacle_right_back);
			}
			obstacleInfraImageView.setImageDrawable(obstacleRightBackdrawable_11);
		}
	}

	@Override
	public void notifyAutoCharge(int charge) {
		final int chargeValue = charge;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				sendNewMessageByKey("hac", chargeValue + "," + System.currentTimeMillis());
			}
		}, 1040);
	}

	@Override
	public void notifyVersion(int version) {
		sendNewMessageByKey("ver", version);
	}

	@Override
	public void notifyDisconnect() {
		sendNewMessageByKey("ct", false);
	}
	
	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	private static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565; 
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }

	@Override
	public void notifyConnect() {
		sendNewMessageByKey("ct", true);
	}

	@Override
	public void buildGrammarSuccesss() {
	}

	@Override
	public void buildGrammarError(String errorCode) {
	}

	@Override
	public void speechRegcognizeStart() {
		startSpeechListeningAnimation();
		speechInputImageView.setImageResource(R.drawable.icon_robot_speech_input_enable);
	}

	@Override
	public void speechRegcognizeEnd() {
		stopSpeechListeningAnimation();
		speechInputImageView.setImageResource(R.drawable.icon_robot_speech_input_disable);
	}
	private Pattern pattern = Pattern.compile("\\d+");
	
	@Override
	public void speechRegcognizSuccess(String resultString) {
		if(! isInTouchControl) {
			Matcher m = this.pattern.matcher(resultString);
			boolean isDigit = m.matches();
			if(isDigit) {
				int transResult = Integer.parseInt(resultString);
				if(speechPointImageView.getVisibility() != View.VISIBLE) {
					speechPointImageView.setVisibility(View.VISIBLE);
				}
				isInSpeechControl = true;
				if(1000 == transResult) {
					isInSpeechControl = false;
					stopSpeechControlMove();
				} else if(1001 == transResult) {
					speechControlForward();
					prepareSpeechControlStopOrder(3000);
				} else if(1002 == transResult) {
					speechControlLeft();
					prepareSpeechControlStopOrder(3000);
				} else if(1003 == transResult) {
					speechControlRight();
					prepareSpeechControlStopOrder(3000);
				} else if(1004 == transResult) {
					speechControlBack();
					prepareSpeechControlStopOrder(2000);
				} else if(1005 == transResult) {
					speechControlUpHead();
					prepareSpeechControlStopOrder(2000);
				} else if(1006 == transResult) {
					speechControlDownHead();
					prepareSpeechControlStopOrder(2000);
				} else if(1007 == transResult) {
					speechControlForward();
				} else if(1008 == transResult) {
					speechControlLeft();
				} else if(1009 == transResult) {
					speechControlRight();
				} else if(1010 == transResult) {
					speechControlBack();
				} else {
					isInSpeechControl = false;
					stopSpeechControlMove();
				}
			}
		}	
	}

	@Override
	public void speechRegcognizeError(String errorCode) {
	}

	public void stopSpeechControlMove() {
		sendBluetoothOrder("0");
		stopSpeechPointAnimation();
		speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_stop);
		prepareDismissSpeechPoint(1500);
		robotLeftControlView.stopAutoMove();
		robotRightControlView.stopAutoMove();
	}
	
	private void stopSpeechControlMoveWithoutShowPoint() {
		sendBluetoothOrder("0");
		stopSpeechPointAnimation();
		if(speechPointImageView.getVisibility() == (View.VISIBLE)) {
			speechPointImageView.setVisibility(View.GONE);
		}
		robotLeftControlView.stopAutoMove();
		robotRightControlView.stopAutoMove();
	}
	
	public void speechControlForward() {
		sendBluetoothOrder("X1");
		stopSpeechPointAnimation();
		startSpeechForwardPointAnimation();
		robotLeftControlView.goForwardAutoMove();
		robotRightControlView.stopAutoMove();
	}
	
	public void speechControlBack() {
		sendBluetoothOrder("X4");
		stopSpeechPointAnimation();
		startSpeechBackwardPointAnimation();
		robotLeftControlView.goBackAutoMove();
		robotRightControlView.stopAutoMove();
	}
	
	public void speechControlLeft() {
		sendBluetoothOrder("X2");
		stopSpeechPointAnimation();
		startSpeechLeftPointAnimation();
		robotLeftControlView.stopAutoMove();
		robotRightControlView.turnLeftAutoMove();
	}
	
	public void speechControlRight() {
		sendBluetoothOrder("X3");
		stopSpeechPointAnimation();
		startSpeechRightPointAnimation();
		robotLeftControlView.stopAutoMove();
		robotRightControlView.turnRightAutoMove();
	}
	
	public void speechControlUpHead() {
		sendBluetoothOrder("X5");
		stopSpeechPointAnimation();
		startSpeechUpHeadPointAnimation();
	}
	
	public void speechControlDownHead() {
		sendBluetoothOrder("XA");
		stopSpeechPointAnimation();
		startSpeechDownHeadPointAnimation();
	}
	
}
