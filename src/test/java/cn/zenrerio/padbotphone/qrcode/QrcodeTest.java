/*
 * Checks the QR features of the app. The card screen, reached through the more tab and the account
 * screen, must show an image that ZXing decodes to the code the server holds for the user. A scan
 * screen is fed one synthetic camera preview frame showing another user's code. It must then
 * finish, toast success and leave both users friends on the server. There is no real camera, so
 * the test reads the camera the scan view opened by reflection and pushes a frame it builds itself
 * through Robolectric's camera shadow.
 */
package cn.zenrerio.padbotphone.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenrerio.module.padbot.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.Peer;
import cn.zenrerio.padbotphone.qrcode.activity.PHQrcodeScanActivity;
import cn.zenrerio.padbotphone.qrcode.core.QRCodeView;
import cn.zenrerio.padbotphone.setup.PHMyAccountActivity;
import cn.zenrerio.padbotphone.setup.PHQrcodeCardActivity;

/** My QR card, and adding a friend by scanning the friend's card. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeTest {

    @After
    public void stopServices() {
        Peer.stopServices();
    }

    @Test
    public void myCardShowsTheCodeTheServerGaveMe() throws Exception {
        Activity main = Peer.logInApp("qr_card");
        main.findViewById(R.id.tab_rb_more).performClick();
        // Runs the main looper's queued work from the tab click before the next view is looked up.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.myself_account_cell_layout_id).performClick();
        Activity account = AppRunner.next(main);
        assertTrue(String.valueOf(account), account instanceof PHMyAccountActivity);
        account.findViewById(R.id.my_account_qrcode_layout_id).performClick();
        Activity card = AppRunner.next(account);
        assertTrue(String.valueOf(card), card instanceof PHQrcodeCardActivity);

        ImageView qrcode = (ImageView) card.findViewById(R.id.qrcode_card_qrcode_imageview_id);
        // The image may be set after the screen opens, so the test waits up to 10000 ms for a
        // bitmap drawable.
        assertTrue(AppRunner.await(() -> qrcode.getDrawable() instanceof BitmapDrawable, 10000));
        Bitmap bitmap = ((BitmapDrawable) qrcode.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The pixels are read row by row, with a stride equal to the width, into the luminance
        // source that ZXing binarises and decodes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String shown = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        String mine = Peer.of("qr_card", DataContainer.getDataContainer().getLoginUuid()).qrcode();
        assertEquals(mine, shown);
    }

    @Test
    public void scanningAFriendsCardAddsTheFriend() throws Exception {
        Peer other = Peer.register("qr_shown");
        String code = other.qrcode();
        // Granted before login, so the scan screen can open the camera without a permission
        // prompt.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = Peer.logInApp("qr_scanner");

        main.findViewById(R.id.tab_rb_account).performClick();
        ShadowLooper.idleMainLooper();
        // The scan entry is the navigation bar child tagged 0.
        main.findViewById(R.id.account_navigation_bar).findViewWithTag(0).performClick();
        Activity scan = AppRunner.next(main);
        assertTrue(String.valueOf(scan), scan instanceof PHQrcodeScanActivity);
        ShadowLooper.idleMainLooper();

        // the camera shows the friend's card: one preview frame reaches the scan view
        Camera camera = openedCamera((QRCodeView) scan.findViewById(R.id.zxingview));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized to the preview size the camera reports, so the scan view takes it as
        // a full frame.
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));

        // The scan screen finishing is awaited first; the toast, the server-side friendship and
        // the flag asking for the friend list to be reloaded are checked after it.
        assertTrue(AppRunner.await(scan::isFinishing, 10000));
        assertEquals(scan.getString(R.string.account_message_add_friend_successful), ShadowToast.getTextOfLatestToast());
        assertNotNull("friends on the server", other.friend("qr_scanner"));
        assertTrue(DataContainer.getDataContainer().getIsNeedLoadFriendList());
    }

    private static Camera openedCamera(QRCodeView view) throws Exception {
        // mCamera is private in QRCodeView, so it is read by reflection; a null means the scan
        // screen did not open the camera.
        Field field = QRCodeView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        assertNotNull("the scan screen opened the camera", camera);
        return camera;
    }

    /** An NV21 preview frame of the given size that shows the QR code of the text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The QR code is a square of the shorter side, centred in the frame; for a 640 by 480
        // preview, side is 480, left is 80, top is 0 and the buffer holds 460800 bytes.
        int side = Math.min(width, height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] data = new byte[width * height * 3 / 2];
        // Filling with 128 leaves the interleaved chroma half of the NV21 buffer neutral, so only
        // the luma plane carries the picture.
        java.util.Arrays.fill(data, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= left && x < left + side && y >= top && y < top + side;
                boolean black = inside && matrix.get(x - left, y - top);
                // Only the first width times height bytes, the luma plane, are rewritten: 0 for
                // dark modules and 255 for all else, including the margin around the code.
                data[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return data;
    }
}
