/*
 * Shows the signed-in user's QR card: on each start it fills the avatar and display name from the
 * user held in DataContainer and runs QrcodeAsyncTask to fetch the card's code string from the
 * server. The navigation bar's right button runs the same task with the renew flag set. The task's
 * result string is encoded locally into a QR bitmap, with a small logo shown over it. The waiting
 * dialog is shown before each task starts and dismissed when the task finishes or yields a null
 * result. View sizes, margins and font sizes are set in code through PHActivity helpers.
 */
package cn.zenrerio.padbotphone.setup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.QrcodeResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.PictureService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.WaitingDialog;
import cn.zenrerio.padbotphone.qrcode.encoding.EncodingHandler;

import com.google.zxing.WriterException;
import com.zenrerio.module.padbot.R;

/**
 * 二维码名片界面
 */
public class PHQrcodeCardActivity extends PHActivity
{
    /** 导航条 **/
    private NavigationBar navigationBar;
    /** 头像  **/
    private HeadPortraitImageView headPhotoImageView;
    /** 用户名 **/
    private TextView usernameTextView;
    /** 二维码 **/
    private ImageView qrcodeImageView;
    /** 二维码中间的 logo **/
    private ImageView logoPadbotImageView;
    /** waiting 框 **/
    private WaitingDialog waitingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setup_qrcode_card);
        navigationBar = (NavigationBar) findViewById(R.id.qrcode_card_navigation_bar_id);
        navigationBar.setBarTitle(getString(R.string.setup_qrcodecard_title_qrcode_card));
        navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
        navigationBar.setRightBarImageButton(R.drawable.icon_navbar_refresh);
        
        // Index 0 is the left (back) button and index 1 the right (refresh) button, matching the
        // two images set just above.
        NavigationBar.NavigationBarListener navigationListener = new NavigationBar.NavigationBarListener()
        {
            @Override
            public void OnNavigationButtonClick(int buttonIndex)
            {
                if(buttonIndex == 0)
                {
                    //左边按钮为返回按钮
                    PHQrcodeCardActivity.this.finish();
                    // Runs right after finish so that the closing uses the slide-out animation
                    // instead of the default transition.
                    PHQrcodeCardActivity.this.overridePendingTransition(R.anim.push_left_in,  R.anim.push_right_out);
                }
                else if(buttonIndex == 1)
                {
                    //右边按钮为更新二维码
                    waitingDialog.show();
                    // Passing true selects the renew path of loadOrRenewQrcodeFromServer, so the
                    // user gets a fresh code rather than the stored one.
                    new QrcodeAsyncTask(DataContainer.getDataContainer().getCurrentUsername(), true).executeTask();
                }
            }
        };
        navigationBar.setNavigationBarListener(navigationListener);
        headPhotoImageView = (HeadPortraitImageView) findViewById(R.id.qrcode_card_head_photo_imageview_id);
        usernameTextView = (TextView) findViewById(R.id.qrcode_card_username_textview_id);
        qrcodeImageView = (ImageView) findViewById(R.id.qrcode_card_qrcode_imageview_id);
        logoPadbotImageView = (ImageView) findViewById(R.id.qrcode_card_logo_padbot_imageview_id);
        // Created in onCreate, which runs before onStart, so the show() call in onStart always has
        // a dialog to show.
        waitingDialog = new WaitingDialog(this);
        
        //设置背景
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.qrcode_card_content_layout);
        // Drawable alpha runs from 0 to 255, so 30 leaves the background about 12% opaque (30 /
        // 255 ≈ 0.12).
        contentLayout.getBackground().setAlpha(30); //设置alpha为半透明效果
        
        //动态设置界面数值
        setupRelativeLayoutParams(R.id.qrcode_card_navigation_bar_id, 112, 0); //设置导航条高度
        
        //二维码展示部分
        setupRelativeLayoutParams(R.id.qrcode_card_qrcode_imageview_id, 400, 400);
        // The 40 by 40 logo sits over the 400 by 400 code area and is sized by the same helper so
        // the two scale together.
        setupRelativeLayoutParams(R.id.qrcode_card_logo_padbot_imageview_id, 40, 40);
        setupRelativeLayoutMargin(R.id.qrcode_card_content_layout, 0, 15, 0, 0);
        setupRelativeLayoutMargin(R.id.qrcode_card_head_photo_layout, 157, 64, 0, 0);
        setupRelativeLayoutMargin(R.id.qrcode_card_username_textview_id, 20, 0, 0, 0);
        setupRelativeLayoutMargin(R.id.qrcode_card_qrcode_image_layout, 0, 15, 0, 0);
        setupRelativeLayoutMargin(R.id.qrcode_card_scan_qrcode_add_my_padbot, 0, 20, 0, 62);
        //字体设置
        setupTextViewFontSize(R.id.qrcode_card_username_textview_id, 16);
        setupTextViewFontSize(R.id.qrcode_card_scan_qrcode_add_my_padbot, 16);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        //加载用户数据
        UserVo userVo = DataContainer.getDataContainer().getCurrentUserVo();
        if(userVo != null && StringUtils.isNotEmpty(userVo.getUsername()))
        {
            // The medium-size avatar is read from local storage only, and the default logo stands
            // in when nothing is cached.
            Bitmap headPhotBitmap = PictureService.getInstance().getMiddle2xHeadPhotoFromLocal(this, userVo.getUsername());
            if(headPhotBitmap == null)
            {
                //如果图片为空，使用默认的图片
                headPhotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
            }
            headPhotoImageView.setLogoImage(headPhotBitmap);
            // The nickname is preferred, and the username is shown only when the nickname is
            // empty.
            if(StringUtils.isNotEmpty(userVo.getNickname()))
            {
                usernameTextView.setText(userVo.getNickname());
            }
            else
            {
                usernameTextView.setText(userVo.getUsername());
            }
            //加载二维码图片
            waitingDialog.show();
            // Because this runs in onStart, the code is fetched again each time the screen becomes
            // visible. The false flag asks for the existing code instead of a new one.
            new QrcodeAsyncTask(userVo.getUsername(), false).executeTask();
        }
    }
    
    /**
     * 得到二维码的异步处理类
     */
    private class QrcodeAsyncTask extends BaseAsyncTask<Void>
    {
        /**
         * Captured at construction so the background thread never reads activity state.
         */
        private String username;
        private boolean isRenew;
        
        public QrcodeAsyncTask(String username, boolean isRenew)
        {
            this.username = username;
            this.isRenew = isRenew;
        }

        @Override
        protected BaseResult doInBackground(Void... params)
        {
            // Runs off the UI thread and only performs the network call. All view changes happen
            // in handlePostExecute.
            return UserService.getInstance().loadOrRenewQrcodeFromServer(username, isRenew);
        }
        
        @Override
        protected void onPostExecute(BaseResult result)
        {
            //关闭 waiting 框
            waitingDialog.dismiss();
            // The dialog is dismissed before delegating to the base class, so it closes whatever
            // branch the result takes.
            super.onPostExecute(result, PHQrcodeCardActivity.this, true);
        }
        
        @Override
        public void handleNullResult()
        {
            super.handleNullResult();
            //处理null，关闭waiting
            if(waitingDialog != null)
            {
                waitingDialog.dismiss();
            }
        }
        
        @Override
        protected void handlePostExecute(BaseResult result)
        {
            // The cast relies on loadOrRenewQrcodeFromServer returning a QrcodeResult.
            QrcodeResult qrcodeResult = (QrcodeResult) result;
            // Both conditions are needed to draw the code. For example, a message code of 10000
            // with an empty code string still falls to the error toast below.
            if(10000 == qrcodeResult.getMessageCode() 
                    && StringUtils.isNotEmpty(qrcodeResult.getQrcode()))
            {
                try
                {
                    // The same 400 used for the image view's layout size is adapted here, so the
                    // generated bitmap matches the view it fills.
                    int dp = PHQrcodeCardActivity.this.getAdaptDp(400);
                    Bitmap bitmap = EncodingHandler.createQRCode(qrcodeResult.getQrcode(), dp);
                    // The logo is set only after encoding succeeds, so no logo appears without a
                    // code under it.
                    logoPadbotImageView.setImageResource(R.drawable.logo_padbot_40);
                    qrcodeImageView.setImageBitmap(bitmap);
                }
                catch (WriterException e)
                {
                    // WriterException comes from the zxing encoder when the string cannot be
                    // encoded. The user gets the same generic error toast as for a bad server
                    // result.
                    ToastUtils.show(PHQrcodeCardActivity.this, R.string.common_message_operation_error);
                }
            }
            else
            {
                //未得到正确的返回
                ToastUtils.show(PHQrcodeCardActivity.this, R.string.common_message_operation_error);
            }
        }
    }
}
