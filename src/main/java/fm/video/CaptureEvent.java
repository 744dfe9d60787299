/*
 * What a camera capturer reports to its owner: each captured frame, the camera parameters
 * before they are applied, and log messages by level.
 */
package fm.video;

import android.hardware.Camera;

public interface CaptureEvent
{
    void onBufferCaptured(Buffer buffer);

    void onCameraParameters(Camera.Parameters parameters);

    void onDebugMessageLogged(String message);

    void onInfoMessageLogged(String message);

    void onWarnMessageLogged(String message);

    void onErrorMessageLogged(String message);

    void onFatalMessageLogged(String message);
}
