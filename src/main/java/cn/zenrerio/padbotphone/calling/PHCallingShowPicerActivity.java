/*
 * Shows an image file in a popup window over a semi-transparent black backdrop, with a save
 * control and a close control. The save click goes to a listener the caller passes in, and the
 * close click dismisses the popup. The constructor inflates the layout and wires both controls. If
 * the path is not empty, it decodes the file into a bitmap and shows it, then sets the window's
 * size, touch, focus, animation and background. getLayoutParams separately works out a size that
 * fits a bitmap into a given width without enlarging it.
 */
package cn.zenrerio.padbotphone.calling;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.zenrerio.padbotlib.util.FileUtils;
import cn.zenrerio.padbotlib.util.StringUtils;

import com.zenrerio.module.padbot.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PHCallingShowPicerActivity extends PopupWindow {
    View showMainView;
    ImageView saveImageView,closeImageView,showImageView;
    public PHCallingShowPicerActivity(Activity activity,View.OnClickListener saveListener,String tempFilePath){
        super(activity);
        Log.i("tempFilePath",tempFilePath);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //加载弹出框的布局
        showMainView = inflater.inflate(R.layout.activity_calling_show_picer, null);
        saveImageView = (ImageView) showMainView.findViewById(R.id.calling_show_pice_save_image_view);
        closeImageView = (ImageView) showMainView.findViewById(R.id.calling_show_pice_close_image_view);
        showImageView = (ImageView) showMainView.findViewById(R.id.calling_show_picer_show_image_view);
        
        // Saving is left entirely to the caller; this window only forwards the click to the
        // listener it was given.
        saveImageView.setOnClickListener(saveListener);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // An empty path, a missing file or undecodable data leaves the image view as the layout
        // defines it, and the popup still builds normally.
        if(StringUtils.isNotEmpty(tempFilePath)){
            Bitmap bm = getLoacalBitmap(tempFilePath);
            if(bm!=null){
                DisplayMetrics metric = new DisplayMetrics();
                WindowManager wm = activity.getWindowManager();
                wm.getDefaultDisplay().getMetrics(metric);
                showImageView.setImageBitmap(bm);
            }
        }
        
        this.setContentView(showMainView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is neither outside-touchable nor focusable, so the close control is this
        // window's own way of dismissing itself.
        this.setOutsideTouchable(false);
        // Disabling clipping lets the popup window extend past the screen edges instead of being
        // kept inside them.
        this.setClippingEnabled(false);
        this.setFocusable(false);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明黑色
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
    /**
     * Returns the decoded bitmap. It returns null when the file cannot be opened, after printing
     * the stack trace, or when BitmapFactory cannot decode the stream. The finally block passes
     * the stream to closeQuietly on every path, including when opening failed and fis is still
     * null.
     */
    private Bitmap getLoacalBitmap(String url) {
        FileInputStream fis = null;
        try {
             fis = new FileInputStream(url);
             return BitmapFactory.decodeStream(fis);  //把流转化为Bitmap图片
         } catch (FileNotFoundException e) {
             e.printStackTrace();
             return null;
         } finally {
             FileUtils.closeQuietly(fis);
         }
    }
    /**
     * Keeps the image's aspect ratio and shrinks only images wider than width. For a 800x600
     * bitmap with width 400, rate is 0.75 and the result is 400x300. A 200x100 bitmap with width
     * 400 keeps 200x100.
     */
    private LinearLayout.LayoutParams getLayoutParams(Bitmap bm,int width){
        float imgWidth = bm.getWidth();
        float imgHeight = bm.getHeight();
        // 显示宽度需求大于实际图片宽度
        Log.i("hello","原始图片高度："+imgHeight+"原始图片宽度："+imgWidth);
        // This is float division, so a zero-width bitmap yields Infinity or NaN instead of
        // throwing. That value is then replaced, because 0 is never more than width.
        float rate = imgHeight/imgWidth;
        Log.i("hello","原始高宽比："+rate);
        float displayWidth = width;
        float displayHeight = displayWidth*rate;
        if(imgWidth<=displayWidth){
            displayHeight = imgHeight;
            displayWidth = imgWidth;
        }
        Log.i("hello","处理后图片高度："+displayHeight+"处理后图片宽度："+displayWidth);
        // The casts truncate, so 299.7 becomes 299.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int)displayWidth, (int) displayHeight);
        return linearParams;
    }
}
