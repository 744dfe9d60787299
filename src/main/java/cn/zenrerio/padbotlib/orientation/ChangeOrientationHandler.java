/*
 * Turns rotation angles, sent in messages whose what code is 888, into one of four orientation
 * types and reports changes to the owning activity. The angle arrives in arg1, and the new type is
 * compared with the last reported one. Only when the system auto-rotate setting is on does the
 * reported type advance.
 */
package cn.zenrerio.padbotlib.orientation;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

public class ChangeOrientationHandler extends Handler {

	private Activity activity;
	private int lastOrientationType;
	private int currentOrientationType;
	
	public ChangeOrientationHandler(Activity activity) {
		super();
		this.activity = activity;
		this.lastOrientationType = 1;
		this.currentOrientationType = 1;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 888)
		{
			int rotationDegree = msg.arg1;
			// The bands are half-open: 45 gives 2, 135 gives 3, 225 gives 4 and 315 gives 1.
			// Angles outside 0 to 359, such as -1, fall through to 1.
			if(rotationDegree >= 45 && rotationDegree < 135)
			{
				currentOrientationType =2;
			}
			else if(rotationDegree >= 135 && rotationDegree < 225)
			{
				currentOrientationType =3;
			}
			else if(rotationDegree >= 225 && rotationDegree < 315)
			{
				currentOrientationType =4;
			}
			else if((rotationDegree >= 315 && rotationDegree < 360) || (rotationDegree >= 0 && rotationDegree < 45))
			{
				currentOrientationType =1;
			}
			else
			{
				currentOrientationType = 1;
			}
			if(lastOrientationType != currentOrientationType)
			{
				if(currentOrientationType == 2)
				{
					Log.d("ChangeOrientationHandler","currentOrientationType = ORIENTATION_TYPE_45_TO_135");
				}
				
				if(currentOrientationType == 3)
				{
					Log.d("ChangeOrientationHandler","currentOrientationType = ORIENTATION_TYPE_135_TO_225");
				}
				
				if(currentOrientationType == 4)
				{
					Log.d("ChangeOrientationHandler","currentOrientationType = ORIENTATION_TYPE_225_TO_315");
				}
			
				if(currentOrientationType == 1)
				{
					Log.d("ChangeOrientationHandler","currentOrientationType = ORIENTATION_TYPE_315_TO_45");
				}
				
				boolean autoRotateOn = (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);

				// With auto-rotate off, the last type stays unchanged, so the activity is sent the
				// old type again, and the next differing reading repeats this.
				if(autoRotateOn)
				{
					lastOrientationType = currentOrientationType;
				}
				
				if(activity instanceof IOrientationActivity)
				{
					((IOrientationActivity)activity).handleChangeOrientaiton(lastOrientationType);
				}
				Log.d("ChangeOrientationHandler","autoRotateOn : "+autoRotateOn);
			}
			
		}
		
		
		super.handleMessage(msg);
	}

}
