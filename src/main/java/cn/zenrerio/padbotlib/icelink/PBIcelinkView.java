/*
 * Process-wide holder for the local video preview view, so one view object can be handed from one
 * layout to another. setLocalVideoView first detaches the view from any old parent.
 */
package cn.zenrerio.padbotlib.icelink;

import android.view.View;
import android.view.ViewGroup;

/**
 * IceLink通话的视频视图：保存本地预览视图，供通话界面放入自己的布局。
 */
public class PBIcelinkView {

    private static PBIcelinkView instance = new PBIcelinkView();

    private View localVideoView;

    private PBIcelinkView() {
    }

    public static PBIcelinkView getInstance() {
        return instance;
    }

    public View getLocalVideoView() {
        return localVideoView;
    }

    /**
     * 设置本地预览视图；视图若仍在旧的布局中，先从中移除
     */
    public void setLocalVideoView(View view) {
        // An Android view can have only one parent, so adding it to a new layout while the old one
        // still holds it would throw.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        localVideoView = view;
    }
}
