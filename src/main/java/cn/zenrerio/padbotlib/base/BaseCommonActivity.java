package cn.zenrerio.padbotlib.base;

import android.app.Activity;

/**
 * 应用普通界面的基类
 */
public class BaseCommonActivity extends Activity {
}
