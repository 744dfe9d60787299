package cn.zenrerio.padbotlib.base;

import android.app.Activity;

/**
 * 应用启动界面的基类
 */
public class BaseLaunchActivity extends Activity {
}
