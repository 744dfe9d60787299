package cn.zenrerio.padbotlib.base;

import android.support.v4.app.FragmentActivity;

/**
 * 包含Fragment的界面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
