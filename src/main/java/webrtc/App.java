/*
 * Runs one IceLink call over a WebSync signalling client. The expected order is startSignalling,
 * then startLocalMedia, then startConference, which reports an error text if either earlier step
 * is missing. stopConference, stopLocalMedia and stopSignalling undo these steps. The conference
 * channel is "/" plus sessionId for both join and leave, so sessionId must be set before
 * startConference and left unchanged until stopConference. Library callbacks arrive on other
 * threads; results and view changes are moved to the main thread through runOnUiThread.
 */
package webrtc;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import fm.EmptyFunction;
import fm.SingleAction;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.LinkDownArgs;
import fm.icelink.LinkInitArgs;
import fm.icelink.LinkUpArgs;
import fm.icelink.Stream;
import fm.icelink.webrtc.AudioStream;
import fm.icelink.webrtc.ConferenceExtensions;
import fm.icelink.webrtc.DataChannelInfo;
import fm.icelink.webrtc.DataChannelReceiveArgs;
import fm.icelink.webrtc.DataChannelStream;
import fm.icelink.webrtc.DefaultProviders;
import fm.icelink.webrtc.GetMediaArgs;
import fm.icelink.webrtc.GetMediaFailureArgs;
import fm.icelink.webrtc.GetMediaSuccessArgs;
import fm.icelink.webrtc.LayoutScale;
import fm.icelink.webrtc.LinkExtensions;
import fm.icelink.webrtc.LocalMediaStream;
import fm.icelink.webrtc.VideoCodec;
import fm.icelink.webrtc.VideoStream;
import fm.icelink.webrtc.Vp8Codec;
import fm.icelink.websync.ClientExtensions;
import fm.icelink.websync.JoinConferenceArgs;
import fm.icelink.websync.JoinConferenceFailureArgs;
import fm.icelink.websync.JoinConferenceSuccessArgs;
import fm.icelink.websync.LeaveConferenceArgs;
import fm.icelink.websync.LeaveConferenceCompleteArgs;
import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.ConnectFailureArgs;
import fm.websync.ConnectSuccessArgs;
import fm.websync.DisconnectArgs;
import fm.websync.DisconnectCompleteArgs;
import webrtc.video.MyAndroidVideoCaptureProvider;

/**
 * 一次IceLink视频通话：通过WebSync信令服务器（会话ID作为会议频道）与对方建立会议，
 * 本地采集音视频，远端视频放入通话界面的容器，数据通道收发控制消息。
 * 所有回调的参数为null表示成功，否则为错误信息。
 */
public class App {

    /**
     * 数据通道收到对方消息
     */
    public interface FMIcelinkDataInterface {
        /**
         * Called directly from the data channel's receive callback; this class does not post it to
         * the main thread.
         */
        void FMIcelinkDataLinkReceiveEvent(String message);
    }

    /**
     * 与对方连接的状态
     */
    public interface FMIcelinkConferenceInterface {
        /**
         * These events are raised straight from the conference callbacks, not on the main thread.
         */
        void FMIcelinkLinkInitEvent();

        void FMIcelinkLinkUpEvent();

        void FMIcelinkLinkDownEvent();
    }

    /**
     * This is the label of the single data channel created in startConference and used by
     * sendMessage.
     */
    private static final String DATA_CHANNEL_LABEL = "padbot";

    static {
        // 视频编码：VP8（直通编码，见Vp8Codec）
        try {
            // Runs once when the class loads and gives the library a factory that creates a new
            // codec per use. A registration failure is only logged, so the class still loads.
            VideoStream.registerCodec("VP8", 90000, new EmptyFunction<VideoCodec>() {
                public VideoCodec invoke() {
                    return new Vp8Codec();
                }
            }, true);
        } catch (Exception e) {
            fm.Log.error("Could not register VP8 codec.", e);
        }
    }

    private String sessionId;
    private FMIcelinkConferenceInterface icelinkConferenceInterface;
    private FMIcelinkDataInterface icelinkDataInterface;

    /**
     * Set by startSignalling and cleared by stopSignalling. startConference and stopConference
     * check it to decide what they can do.
     */
    private Client client;
    private LocalMediaStream localMediaStream;
    private Conference conference;
    private DataChannelInfo dataChannelInfo;
    private RelativeLayout container;
    private PBIcelinkView icelinkView;
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public App() {
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setIcelinkConferenceInterface(FMIcelinkConferenceInterface icelinkConferenceInterface) {
        this.icelinkConferenceInterface = icelinkConferenceInterface;
    }

    public void setIcelinkDataInterface(FMIcelinkDataInterface icelinkDataInterface) {
        this.icelinkDataInterface = icelinkDataInterface;
    }

    /**
     * 连接WebSync信令服务器
     */
    public void startSignalling(String webSyncServerUrl, final SingleAction<String> callback) throws Exception {
        // Each call replaces any earlier client without disconnecting it.
        client = new Client(webSyncServerUrl);
        ConnectArgs connectArgs = new ConnectArgs();
        connectArgs.setOnSuccess(new SingleAction<ConnectSuccessArgs>() {
            public void invoke(ConnectSuccessArgs e) {
                callBack(callback, null);
            }
        });
        connectArgs.setOnFailure(new SingleAction<ConnectFailureArgs>() {
            public void invoke(ConnectFailureArgs e) {
                // 失败后不再自动重连，由界面决定
                e.setRetry(false);
                callBack(callback, message(e.getException(), "Could not connect to WebSync."));
            }
        });
        // connect returns at once; the outcome reaches callback on the main thread through
        // callBack.
        client.connect(connectArgs);
    }

    /**
     * 断开WebSync信令服务器
     */
    public void stopSignalling(final SingleAction<String> callback) throws Exception {
        // With no client, the callback runs synchronously on the caller's thread.
        if (client == null) {
            callback.invoke(null);
            return;
        }
        DisconnectArgs disconnectArgs = new DisconnectArgs();
        disconnectArgs.setOnComplete(new SingleAction<DisconnectCompleteArgs>() {
            public void invoke(DisconnectCompleteArgs e) {
                callBack(callback, null);
            }
        });
        client.disconnect(disconnectArgs);
        // The client is cleared before the disconnect completes. After this, startConference
        // refuses to run and stopConference only unlinks locally.
        client = null;
    }

    /**
     * 启动本地音视频（摄像头预览放入icelinkView），远端视频之后放入container
     */
    public void startLocalMedia(RelativeLayout container, PBIcelinkView icelinkView, SingleAction<String> callback) throws Exception {
        // Captures audio and video; passing true selects the camera capture provider below.
        startLocalMedia(container, icelinkView, true, callback);
    }

    /**
     * 只启动本地音频，不采集本地视频，只显示远端视频
     */
    public void startLocalMediaWithRemote(RelativeLayout container, PBIcelinkView icelinkView, SingleAction<String> callback) throws Exception {
        // Passing false requests audio only and skips the custom capture provider.
        startLocalMedia(container, icelinkView, false, callback);
    }

    private void startLocalMedia(RelativeLayout container, final PBIcelinkView icelinkView, boolean video, final SingleAction<String> callback) throws Exception {
        this.container = container;
        this.icelinkView = icelinkView;

        // Width, height and frame rate come from the media solution currently selected on the
        // service singleton.
        IcelinkService.MediaSolution solution = IcelinkService.getInstance().currentSelectedMediaSolution;
        // Audio is always requested; video follows the flag.
        GetMediaArgs getMediaArgs = new GetMediaArgs(true, video);
        getMediaArgs.setVideoWidth(solution.getWidth());
        getMediaArgs.setVideoHeight(solution.getHeight());
        getMediaArgs.setVideoFrameRate(solution.getFrameRate());
        getMediaArgs.setDefaultVideoScale(LayoutScale.Contain);
        getMediaArgs.setDefaultVideoPreviewScale(LayoutScale.Cover);
        if (video) {
            getMediaArgs.setVideoCaptureProvider(new MyAndroidVideoCaptureProvider(DefaultProviders.getAndroidContext(), LayoutScale.Cover));
        }
        getMediaArgs.setOnSuccess(new SingleAction<GetMediaSuccessArgs>() {
            public void invoke(final GetMediaSuccessArgs e) {
                // The stream is stored before the hop to the main thread, so a startConference
                // issued from the success callback sees it.
                localMediaStream = e.getLocalStream();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (icelinkView != null) {
                            icelinkView.setLocalVideoView((View) e.getLocalVideoControl());
                        }
                        callback.invoke(null);
                    }
                });
            }
        });
        getMediaArgs.setOnFailure(new SingleAction<GetMediaFailureArgs>() {
            public void invoke(final GetMediaFailureArgs e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        callback.invoke(message(e.getException(), "Could not get local media."));
                    }
                });
            }
        });
        fm.icelink.webrtc.UserMedia.getMedia(getMediaArgs);
    }

    /**
     * 停止本地音视频
     */
    public void stopLocalMedia(final SingleAction<String> callback) throws Exception {
        // Take-and-clear means a second call finds null and skips stop.
        final LocalMediaStream stream = localMediaStream;
        localMediaStream = null;
        if (stream != null) {
            try {
                stream.stop();
            } catch (Exception e) {
                // A stop error is only logged; the callback still reports success.
                fm.Log.error("Could not stop local media.", e);
            }
        }
        runOnUiThread(new Runnable() {
            public void run() {
                if (icelinkView != null) {
                    icelinkView.setLocalVideoView(null);
                }
                callback.invoke(null);
            }
        });
    }

    /**
     * 建立会议：音频、视频和数据通道，按会话ID加入WebSync会议频道，与频道中的对方连接
     */
    public void startConference(String videoServerUrl, String username, String password, final SingleAction<String> callback) throws Exception {
        if (client == null) {
            callback.invoke("Signalling has not been started.");
            return;
        }
        if (localMediaStream == null) {
            callback.invoke("Local media has not been started.");
            return;
        }

        // A new data channel descriptor is created for each conference, replacing the one
        // sendMessage uses.
        dataChannelInfo = new DataChannelInfo(DATA_CHANNEL_LABEL);
        dataChannelInfo.setOnReceive(new SingleAction<DataChannelReceiveArgs>() {
            public void invoke(DataChannelReceiveArgs e) {
                // Reads the listener field once so a concurrent change cannot leave a null between
                // the check and the call.
                FMIcelinkDataInterface dataInterface = icelinkDataInterface;
                if (dataInterface != null) {
                    dataInterface.FMIcelinkDataLinkReceiveEvent(e.getData());
                }
            }
        });

        // The streams are ordered audio, video, then data channel, and all share the one local
        // media stream.
        Stream[] streams = new Stream[] {
                new AudioStream(localMediaStream),
                new VideoStream(localMediaStream),
                new DataChannelStream(dataChannelInfo)
        };
        conference = new Conference(videoServerUrl, streams);
        // Relay credentials for the media server at videoServerUrl.
        conference.setRelayUsername(username);
        conference.setRelayPassword(password);

        conference.addOnLinkInit(new SingleAction<LinkInitArgs>() {
            public void invoke(LinkInitArgs e) {
                if (icelinkConferenceInterface != null) {
                    icelinkConferenceInterface.FMIcelinkLinkInitEvent();
                }
            }
        });
        conference.addOnLinkUp(new SingleAction<LinkUpArgs>() {
            public void invoke(LinkUpArgs e) {
                // The remote view is queued for display before the link-up event is raised.
                showRemoteVideo(e.getLink());
                if (icelinkConferenceInterface != null) {
                    icelinkConferenceInterface.FMIcelinkLinkUpEvent();
                }
            }
        });
        conference.addOnLinkDown(new SingleAction<LinkDownArgs>() {
            public void invoke(LinkDownArgs e) {
                hideRemoteVideo(e.getLink());
                if (icelinkConferenceInterface != null) {
                    icelinkConferenceInterface.FMIcelinkLinkDownEvent();
                }
            }
        });

        // For example, a sessionId of abc joins channel "/abc".
        JoinConferenceArgs joinArgs = new JoinConferenceArgs("/" + sessionId, conference);
        joinArgs.setOnSuccess(new SingleAction<JoinConferenceSuccessArgs>() {
            public void invoke(JoinConferenceSuccessArgs e) {
                callBack(callback, null);
            }
        });
        joinArgs.setOnFailure(new SingleAction<JoinConferenceFailureArgs>() {
            public void invoke(JoinConferenceFailureArgs e) {
                callBack(callback, message(e.getException(), "Could not join conference."));
            }
        });
        // Joining the channel links this conference with the peers already in it; the result
        // returns through callBack.
        ClientExtensions.joinConference(client, joinArgs);
    }

    /**
     * 离开会议，断开与对方的连接
     */
    public void stopConference(final SingleAction<String> callback) throws Exception {
        // Take-and-clear makes repeated calls report success without leaving twice.
        final Conference current = conference;
        conference = null;
        if (current == null) {
            callback.invoke(null);
            return;
        }
        if (client == null) {
            // Without signalling, no leave is sent and links are dropped locally. Unlike the path
            // below, an unlinkAll error here propagates to the caller.
            current.unlinkAll();
            callback.invoke(null);
            return;
        }
        LeaveConferenceArgs leaveArgs = new LeaveConferenceArgs("/" + sessionId);
        leaveArgs.setOnComplete(new SingleAction<LeaveConferenceCompleteArgs>() {
            public void invoke(LeaveConferenceCompleteArgs e) {
                try {
                    // Links are dropped only after the leave completes. Errors are logged and the
                    // callback still gets null.
                    current.unlinkAll();
                } catch (Exception ex) {
                    fm.Log.error("Could not unlink conference.", ex);
                }
                callBack(callback, null);
            }
        });
        ClientExtensions.leaveConference(client, leaveArgs);
    }

    /**
     * 通过数据通道发送消息给对方
     */
    public void sendMessage(String message) {
        Conference current = conference;
        // The message is silently dropped when there is no conference, no channel or no message.
        if (current != null && dataChannelInfo != null && message != null) {
            ConferenceExtensions.sendData(current, dataChannelInfo, message);
        }
    }

    /**
     * 切换到下一个摄像头
     */
    public void useNextVideoDevice() {
        // This and the pause and resume methods below do nothing before local media starts or
        // after it stops.
        if (localMediaStream != null) {
            localMediaStream.useNextVideoDevice();
        }
    }

    public void pauseLocalAudio() {
        if (localMediaStream != null) {
            localMediaStream.pauseAudio();
        }
    }

    public void resumeLocalAudio() {
        if (localMediaStream != null) {
            localMediaStream.resumeAudio();
        }
    }

    public void pauseLocalVideo() {
        if (localMediaStream != null) {
            localMediaStream.pauseVideo();
        }
    }

    public void resumeLocalVideo() {
        if (localMediaStream != null) {
            localMediaStream.resumeVideo();
        }
    }

    private void showRemoteVideo(Link link) {
        // Nothing is shown when the link's remote video control is not a View or no container was
        // given.
        final Object control = LinkExtensions.getRemoteVideoControl(link);
        final RelativeLayout layout = container;
        if (!(control instanceof View) || layout == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                View view = (View) control;
                // A View can have only one parent, and addView throws otherwise, so the view is
                // first detached from any earlier parent.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // The remote video fills the whole container.
                layout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    private void hideRemoteVideo(Link link) {
        final Object control = LinkExtensions.getRemoteVideoControl(link);
        final RelativeLayout layout = container;
        if (!(control instanceof View) || layout == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                // removeView does nothing if the view is no longer a child of the layout.
                layout.removeView((View) control);
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs inline, so a callback may fire before the calling
        // method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 在主线程回调结果
     */
    private void callBack(final SingleAction<String> callback, final String error) {
        runOnUiThread(new Runnable() {
            public void run() {
                callback.invoke(error);
            }
        });
    }

    /**
     * The exception's own message is preferred; the fallback is used when the exception or its
     * message is null.
     */
    private static String message(Exception exception, String fallback) {
        if (exception != null && exception.getMessage() != null) {
            return exception.getMessage();
        }
        return fallback;
    }
}
