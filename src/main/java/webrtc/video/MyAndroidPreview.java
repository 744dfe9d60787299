/*
 * The camera preview used by MyAndroidCapturer: the library's AndroidPreview (TextureView in a
 * FrameLayout, camera bound to its surface, scaled and mutable).
 */
package webrtc.video;

import android.content.Context;
import android.view.TextureView;

import fm.video.AndroidPreview;
import fm.video.Scale;

public class MyAndroidPreview extends AndroidPreview {

    public MyAndroidPreview(Context context, Scale scale, TextureView textureView) {
        super(context, scale, textureView);
    }
}
