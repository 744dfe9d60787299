package cn.zenrerio.padbotphone.calling;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import webrtc.App;

public class PHCallingIcelinkActivity extends PHActivity implements
		IOrientationActivity,PadBotApplication.IHandleInvalidLoginInterface,
		PadBotApplication.IHandleCallingHandleInterface,PadBotApplication.IHandleRobotNotifyInterface,
		SpeechRecognizeService.IHandleSpeechRecognizeInterface,
		App.FMIcelinkDataInterface,App.FMIcelinkConferenceInterface,OssService.IOssImageInterFace,OnPermissionCallback {

	private ImageView powerImageView;
	private ImageView obstacleInfraImageView;    
	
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
	private Drawable obstacleTopDrawable_12;
	
	private String lastObstacleInfra;
	
	private String tempImageTransferName;

	private RobotLeftControlView robotLeftControlView;
	private RobotRightControlView robotRightControlView;
	private boolean isInTouchControl;
	
	/**语音控制相关组件**/
	private ImageView speechInputImageView;//麦克风
	private ImageView speechPointImageView;//点
	private boolean isInSpeechControl;//是否在语音控制中 
	private Pattern pattern = Pattern.compile("\\d+");

	private Timer speechControlStopTimer;//自动停止任务
	private TimerTask speechControlStopTimerTask;
	private TimerTask speechDismissPointTimerTask;//消失点任务

	/**10：停止语音移动，11：隐藏语音控制点**/
	private Handler speechControlHandler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 10){
				stopSpeechControlMoveWithoutShowPoint();
			}else if(msg.what == 11){
				dismissSpeechPoint();
			}
		};
	};
	
	private RobotVo robotVo;
  
	private String scalePicture(String tempFilePath){
		//得到目标文件夹
		String tempFilePathName =  Environment.getExternalStorageDirectory() + File.separator +  "temp"+ File.separator ;
		File targetFolder = new File(tempFilePathName);
		if (!targetFolder.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			targetFolder.mkdir();
		}
		 String extName = tempFilePath.substring(tempFilePath.lastIndexOf("."), tempFilePath.length());
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 tempImageTransferName = "Padbot_Temp_" + sdf.format(new Date()) + "_" + (System.currentTimeMillis()/1000)+ extName;
		 String myCaptureFile = tempFilePathName + tempImageTransferName;
		 Bitmap.CompressFormat  format = Bitmap.CompressFormat.JPEG;
			//根据扩展名获取压缩图片的压缩格式
		 if(StringUtils.isNotEmpty(extName)){
		 	if (".jpg".equals(extName.toLowerCase())||".jpeg".equals(extName.toLowerCase())) {
				format = Bitmap.CompressFormat.JPEG;
			} else if (".png".equals(extName.toLowerCase())) {
				format = Bitmap.CompressFormat.PNG;
			}
		 }
		 
		Bitmap tempImgFileBitmap = null;
		// 首先获取原来的图片的大小，直接获取size
		try {
			// 通过inJustDecodeBounds这个值设为true，可以在不把图片加载到内存的情况下获取到图片的尺寸
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(tempFilePath, opt);

			/** 根据固定的最高尺寸进行缩放 **/
			int maxImageSize = 1980;
			double ratio = 1;
			// 分别获取当前图片的宽和高
			int picWidth = opt.outWidth;
			int picHeight = opt.outHeight;
			double adjustWidth = picWidth;
			double adjustHeight = picHeight;
			BigDecimal bi1 = new BigDecimal(Double.toString(picWidth));
			BigDecimal bi2 = new BigDecimal(Double.toString(picHeight));
			BigDecimal bi3 = new BigDecimal(Double.toString(maxImageSize));
			Log.i("tempFilePath", "原图片尺寸大小为："
					+ picWidth + "*" + picHeight);

			if (picWidth > maxImageSize || picHeight > maxImageSize) {
				/**
				 * 宽度和高低哪个大用哪个进行缩放比例计算
				 */
				if (picWidth > picHeight) {
					ratio = bi1.divide(bi3, 10, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
				} else {
					ratio = bi2.divide(bi3, 10, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
				}

			}

			if(ratio>1){
				BigDecimal bi5 = new BigDecimal(Double.toString(ratio));
				
				adjustWidth = bi1.divide(bi5,10,BigDecimal.ROUND_HALF_UP).doubleValue();
				adjustHeight = bi2.divide(bi5,10,BigDecimal.ROUND_HALF_UP).doubleValue();
			}
			
			Log.i("tempFilePath", "压缩后的图片尺寸大小为："
					+ adjustWidth + "*" + adjustHeight);

			opt.inSampleSize = (int) (ratio + 0.9);

			opt.inJustDecodeBounds = false;

			BigDecimal adjustPicWidthBd = new BigDecimal(adjustWidth);
			adjustPicWidthBd = adjustPicWidthBd.setScale(0,
					BigDecimal.ROUND_HALF_UP);
			opt.outWidth = adjustPicWidthBd.intValue();

			BigDecimal adjustPicHeightBd = new BigDecimal(adjustHeight);
			adjustPicHeightBd = adjustPicHeightBd.setScale(0,
					BigDecimal.ROUND_HALF_UP);
			opt.outHeight = adjustPicHeightBd.intValue();
		
           
          FileInputStream fis = new FileInputStream(tempFilePath);
          BufferedInputStream bis = new BufferedInputStream(fis); //通过一个高效的读取方式
          tempImgFileBitmap =BitmapFactory.decodeStream(bis,null,opt);
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(myCaptureFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if(out!=null&&tempImgFileBitmap!=null){
		  BufferedOutputStream bos = new BufferedOutputStream(out);
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  tempImgFileBitmap.compress(format, 100, baos);
	      Log.i("tempFilePath","压缩尺寸后的图片文件大小为："+baos.toByteArray().length/1024);
	      if(baos.toByteArray().length/1024>1024){//图片大于1MB时降低质量压缩
				  baos.reset();//重置baos即清空baos
				  tempImgFileBitmap.compress(format, 80, baos);//按80%质量压缩，把压缩后的数据存放到baos中
				  tempImgFileBitmap.compress(format, 80, bos);
				  Log.i("tempFilePath","压缩80%质量的图片文件大小为："+baos.toByteArray().length/1024);
			  }else{
				  tempImgFileBitmap.compress(format, 100, bos);
			  }
			
			 try {
				bos.flush();
				bos.close();
				return myCaptureFile;
			} catch (IOException e) {
				Log.e("saveImageError",e.getMessage());
			}
		}
		return "";
		
	}
	/**电压**/
	@Override
	public void notifyVoltage(final int powerValue){
		Timer myTimer = new Timer();     
		myTimer.schedule(new TimerTask(){ 
			
			@Override 
			public void run(){ 
				sendNewMessageByKey("vol",powerValue);
			} 
		}, 1010); 
	}

	public void setPowerImageView(double myPowerValue){
		  
		  if(3.0<=myPowerValue){
			  if(powerDrawable_4==null){
				   powerDrawable_4 = getResources().getDrawable(R.drawable.robot_battery_4);
			  }
			  powerImageView.setImageDrawable(powerDrawable_4);
		  }else if(2.0<=myPowerValue&&3.0>myPowerValue){
			  if(powerDrawable_3==null){
				  powerDrawable_3 = getResources().getDrawable(R.drawable.robot_battery_3);
			  }
			  powerImageView.setImageDrawable(powerDrawable_3);
		  }else if(1.0<=myPowerValue&&2.0>myPowerValue){
              if(powerDrawable_2==null){
            	  powerDrawable_2 = getResources().getDrawable(R.drawable.robot_battery_2);
			  }
			 powerImageView.setImageDrawable(powerDrawable_2);
		  }else if(0.5<=myPowerValue&&myPowerValue<1.0){
              if(powerDrawable_1==null){
            	  powerDrawable_1 = getResources().getDrawable(R.drawable.robot_battery_1);
			  }
			  powerImageView.setImageDrawable(powerDrawable_1);
		  }else if(0.5>myPowerValue){
			  if(powerDrawable_0==null){
				  powerDrawable_0 = getResources().getDrawable(R.drawable.robot_battery_0);
			  }
			  powerImageView.setImageDrawable(powerDrawable_0);
		  }
		  
	  }
	
	
	/**红外**/
	@Override
	public void notifyInfra(String infraData){
		RobotDefaultInfo rdo = DataContainer.getDataContainer().getRobotDefaultInfo();
		if(rdo==null){
			return;
		}
		
		String[] infras = infraData.split(",");
		String tempInfraStr = "";
		
		if(infras.length>0){
			for(int i=0; i<infras.length; i++){
				try{
					Integer inIntValue = Integer.valueOf(infras[i]);
					if(robotVo!=null&&robotVo.getRobotVersion()<=1999&&robotVo.getRobotVersion()>=1900){//1900~1999版本的机器人
						if(i==0&&inIntValue<rdo.getLeftFrontInfra()){ //左前
							tempInfraStr += inIntValue+",";
						}else if(i==1&&inIntValue>rdo.getFrontInfra()){//前
							tempInfraStr += inIntValue+",";
						}else if(i==2&&inIntValue>rdo.getFrontInfra()){
							tempInfraStr += inIntValue+",";
						}else{
							tempInfraStr += "-,";
						}
					}else{
						if(i==0&&inIntValue<rdo.getLeftFrontInfra()){     //左前
							tempInfraStr += inIntValue+",";
						}else if(i==1&&inIntValue>rdo.getFrontInfra()){ //前
							tempInfraStr += inIntValue+",";
						}else if(i==2&&inIntValue<rdo.getRightFrontInfra()){   //右前
							tempInfraStr += inIntValue+",";
						}else if(i==3&&inIntValue<rdo.getBackInfra()){   //后
							tempInfraStr += inIntValue+",";
						}else if(i==4&&inIntValue<rdo.getTopInfra()){   //顶部
							tempInfraStr += inIntValue+",";
						}else{
							tempInfraStr += "-,";
						}
					}
				}catch(Exception e){
				}
			}
		}
		
		if(StringUtils.isNotEmpty(tempInfraStr)&& ",".equals(tempInfraStr.substring(tempInfraStr.length()-1, tempInfraStr.length()))){//判断最后一个是否是逗号如果是就去掉
			tempInfraStr = tempInfraStr.substring(0,tempInfraStr.length()-1);
		}
		final String infraDataStr = tempInfraStr;
		
        if(StringUtils.isNotEmpty(infraDataStr)&&!infraDataStr.equals(lastObstacleInfra)){
        	lastObstacleInfra = infraDataStr;
        	Timer playTime = new Timer();     
    		playTime.schedule(new TimerTask(){ 
    			
    			@Override 
    			public void run(){ 
    				Date tempDate = new Date();
    				Log.i("a===================",lastObstacleInfra);
    				sendNewMessageByKey("inf",lastObstacleInfra);
    			} 
    		}, 2000); 
		}
        
        if(robotVo!=null&&StringUtils.isNotEmpty(robotVo.getRobotName())&&robotVo.getRobotVersion()<=1001){//旧版本机器人发送刷新指令
        	RobotNotifySendHandler.getInstance().sendRobotOrder("&");
        }
	}
	 
	public void setObstacleInfraImageView(int infraPosition){
			  if(1==infraPosition){//左
				  if(obstacleLeftdrawable_1==null){
					  obstacleLeftdrawable_1 = getResources().getDrawable(R.drawable.robot_obstacle_left); 
				  }
				  obstacleInfraImageView.setImageDrawable(obstacleLeftdrawable_1); 
			  } else if(2==infraPosition){//右
				  if(obstacleRightdrawable_2==null){
					  obstacleRightdrawable_2 = getResources().getDrawable(R.drawable.robot_obstacle_right); 
				  }
				  obstacleInfraImageView.setImageDrawable(obstacleRightdrawable_2);
				  
			  }else if(3==infraPosition){//中
				  if(obstacleMiddledrawable_3==null){
					  obstacleMiddledrawable_3 = getResources().getDrawable(R.drawable.robot_obstacle_mid); 
				  }
				  obstacleInfraImageView.setImageDrawable(obstacleMiddledrawable_3);
				  
			  }else if(4==infraPosition){//后
				  if(obstacleBackdrawable_4==null){
					  obstacleBackdrawable_4 = getResources().getDrawable(R.drawable.robot_obstacle_back); 
				  }
				  obstacleInfraImageView.setImageDrawable(obstacleBackdrawable_4); 
				  
			  }else if(5==infraPosition){//左和右
				  if(obstacleLeftRightdrawable_5==null){
					  obstacleLeftRightdrawable_5 = getResources().getDrawable(R.drawable.robot_obstacle_left_right); 
				  }
				  obstacleInfraImageView.setImageDrawable(obstacleLeftRightdrawable_5);
				  
			  }else if(7==infraPosition){//左、右和后
				  if(obstacleLeftRightBackdrawable_7==null){
					  obstacleLeftRightBackdrawable_7 = getResources().getDrawable(R.drawable.robot_obstacle_left_right_back); 
				  }
				  obstacleInfraImageView.setImageDrawable(obstacleLeftRightBackdrawable_7);
				  
			  }else if(10==infraPosition){//左下方
				  if(obstacleLeftBackdrawable_10==null){
					  obstacleLeftBackdrawable_10 = getResources().getDrawable(R.drawable.robot_obstacle_left_back); 
				  }
				  obstacleInfraImageView.setImageDrawable(obstacleLeftBackdrawable_10);
				  
			  }else if(11==infraPosition){//右下方
				  if(obstacleRightBackdrawable_11==null){
					  obstacleRightBackdrawable_11 = getResources().getDrawable(R.drawable.robot_obstacle_right_back); 
				  }
				  obstacleInfraImageView.setImageDrawable(obstacleRightBackdrawable_11);
				  
			  }else if(12==infraPosition){//顶部
			      if(obstacleTopDrawable_12==null){
			    	  obstacleTopDrawable_12 = getResources().getDrawable(R.drawable.robot_obstacle_top); 
				   }
				   obstacleInfraImageView.setImageDrawable(obstacleTopDrawable_12);
			   }
	}
	/**回充应答**/
	@Override
	public void notifyAutoCharge(final int robotStatus){
		Timer myTimer = new Timer();     
		myTimer.schedule(new TimerTask(){ 
			
			@Override 
			public void run(){ 
				sendNewMessageByKey("hac",robotStatus+","+(System.currentTimeMillis()));
			} 
		}, 1040);
	}
	/**软件版本**/
	@Override
	public void notifyVersion(final int robotVersionValue){
		sendNewMessageByKey("ver",robotVersionValue);
	}
	  
	@Override
	public void notifyDisconnect(){
		sendNewMessageByKey("ct",false);
	}
	
	@Override
	public void notifyConnect(){
		sendNewMessageByKey("ct",true);
	}

	@Override
	public void speechRegcognizeStart(){
		startSpeechListeningAnimation();
		speechInputImageView.setImageResource(R.drawable.icon_robot_speech_input_enable);
	}

	@Override
	public void speechRegcognizeEnd(){
		stopSpeechListeningAnimation();
		speechInputImageView.setImageResource(R.drawable.icon_robot_speech_input_disable);
	}

	@Override
	public void speechRegcognizSuccess(String cmdString){
            if(isInTouchControl){
            	return;
            }
            
		    if(pattern.matcher(cmdString).matches()){
		    	int cmdValue = Integer.parseInt(cmdString);
                if(speechPointImageView.getVisibility()!=View.VISIBLE){
                	speechPointImageView.setVisibility(View.VISIBLE);
                }
                
                isInSpeechControl = true;
                if(1000==cmdValue){//停止指令
                	isInSpeechControl = false;//语音控制停止结束
                	stopSpeechControlMove();
                }else if(1001==cmdValue){
                	speechControlForward();
        	        prepareSpeechControlStopOrder(3000);
                }else if(1002==cmdValue){
                	speechControlLeft();
        	        prepareSpeechControlStopOrder(3000);
                }else if(1003==cmdValue){
                	speechControlRight();
        	        prepareSpeechControlStopOrder(3000);
                }else if(1004==cmdValue){
                	speechControlBack();
        	        prepareSpeechControlStopOrder(2000);
                }else if(1005==cmdValue){
                	speechControlUpHead();
        	        prepareSpeechControlStopOrder(2000);
                }else if(1006==cmdValue){
                	speechControlDownHead();
        	        prepareSpeechControlStopOrder(2000);
                }else if(1007==cmdValue){
                	speechControlForward();
                }else if(1008==cmdValue){
                	speechControlLeft();
                }else if(1009==cmdValue){
                	speechControlRight();
                }else if(1010==cmdValue){
                	speechControlBack();
                }else{
                	isInSpeechControl = false;//语音控制停止结束
                    stopSpeechControlMove();
                }
            }
     }
     
	/**
	 * 停止语音移动指令
	 */
	public void stopSpeechControlMove() {
		sendBluetoothOrder("0");
		
		stopSpeechPointAnimation();
		speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_stop);
		prepareDismissSpeechPoint(1500);
		
		robotLeftControlView.stopAutoMove();
		robotRightControlView.stopAutoMove();
	}
	
	/**
	 * 停止语音移动指令，不显示停止点
	 */
	private void stopSpeechControlMoveWithoutShowPoint(){
		sendBluetoothOrder("0");
		
		stopSpeechPointAnimation();
		if(speechPointImageView.getVisibility()==View.VISIBLE){
			speechPointImageView.setVisibility(View.GONE);
		}
		
		robotLeftControlView.stopAutoMove();
		robotRightControlView.stopAutoMove();
	}

	/**
	 * 语音控制前进
	 */
	public void speechControlForward() {
		sendBluetoothOrder("X1");
		stopSpeechPointAnimation();
		startSpeechForwardPointAnimation();
		
		robotLeftControlView.goForwardAutoMove();
		robotRightControlView.stopAutoMove();
	}

	/**
	 * 语音控制后退
	 */
	public void speechControlBack() {
		sendBluetoothOrder("X4");
		stopSpeechPointAnimation();
		startSpeechBackwardPointAnimation();
		
		robotLeftControlView.goBackAutoMove();
		robotRightControlView.stopAutoMove();
	}

	/**
	 * 语音控制左转
	 */
	public void speechControlLeft() {
		sendBluetoothOrder("X2");
		stopSpeechPointAnimation();
		startSpeechLeftPointAnimation();
		
		robotLeftControlView.stopAutoMove();
		robotRightControlView.turnLeftAutoMove();
	}

	/**
	 * 语音控制右转
	 */
	public void speechControlRight() {
		sendBluetoothOrder("X3");
		stopSpeechPointAnimation();
		startSpeechRightPointAnimation();
		
		robotLeftControlView.stopAutoMove();
		robotRightControlView.turnRightAutoMove();
	}
	
	/**
	 * 语音控制抬头
	 */
	public void speechControlUpHead() {
		sendBluetoothOrder("X5");
		stopSpeechPointAnimation();
		startSpeechUpHeadPointAnimation();
	}
	
	/**
	 * 语音控制低头
	 */
	public void speechControlDownHead() {
		sendBluetoothOrder("XA");
		stopSpeechPointAnimation();
		startSpeechDownHeadPointAnimation();
	}

	public void prepareSpeechControlStopOrder(int delay){
		speechControlStopTimerTask = new TimerTask(){
			@Override 
			public void run(){ 
				speechControlHandler.sendEmptyMessage(10);
			} 
		};
		speechControlStopTimer.schedule(speechControlStopTimerTask, delay);
	}

	private void prepareDismissSpeechPoint(int delay){
		if(speechDismissPointTimerTask!=null){
			speechDismissPointTimerTask.cancel();
			speechDismissPointTimerTask = null;
		}
		
		speechDismissPointTimerTask = new TimerTask(){
			@Override 
			public void run(){
				speechControlHandler.sendEmptyMessage(11);
			} 
		};
		
		speechControlStopTimer.schedule(speechDismissPointTimerTask, delay);
	}
	
	private void dismissSpeechPoint(){
		if(speechPointImageView.getVisibility()==View.VISIBLE){
			speechPointImageView.setVisibility(View.GONE);
		}
		if(speechDismissPointTimerTask!=null){
			speechDismissPointTimerTask.cancel();
			speechDismissPointTimerTask = null;
		}
	}
}
