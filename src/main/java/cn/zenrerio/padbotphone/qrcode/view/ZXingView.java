/*
 * Decodes camera frames with a single zxing reader, set up once to look only for QR codes, try
 * harder and read text as UTF-8. Each call wraps the frame's luminance, binarizes it and decodes
 * it. It returns the text, or null so that QRCodeView requests another frame.
 */
package cn.zenrerio.padbotphone.qrcode.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import cn.zenrerio.padbotphone.qrcode.core.QRCodeView;

/**
 * 用 zxing 识别二维码的扫码控件
 */
public class ZXingView extends QRCodeView {

	private MultiFormatReader mMultiFormatReader;

	public ZXingView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public ZXingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		// TRY_HARDER makes zxing search more thoroughly at the cost of speed.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		mMultiFormatReader = new MultiFormatReader();
		mMultiFormatReader.setHints(hints);
	}

	@Override
	public synchronized String processData(byte[] data, int width, int height, boolean isRetry) {
		// Uses the whole frame as the crop and reads only the luminance plane, which NV21 stores
		// first. false means no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// decodeWithState keeps the hints set in the constructor instead of replacing them.
			Result result = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			// When no code is found, null makes onPostExecute re-arm the callback for the next
			// frame.
			return null;
		} finally {
			// Clears the reader's state after every attempt, whether it succeeded or failed.
			mMultiFormatReader.reset();
		}
	}
}
