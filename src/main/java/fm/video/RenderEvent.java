/*
 * What a video renderer reports to its owner: log messages by level.
 */
package fm.video;

public interface RenderEvent
{
    void onDebugMessageLogged(String message);

    void onInfoMessageLogged(String message);

    void onWarnMessageLogged(String message);

    void onErrorMessageLogged(String message);

    void onFatalMessageLogged(String message);
}
