/*
 * Adapter for the player's status listener that turns integer status and event codes into named
 * callbacks, each with an empty default body, so a subclass overrides only the hooks it needs.
 * onStatus and onEvent are the entry points, and codes without a case are ignored. Some callbacks
 * branch further on the program's source type: in onStatus a completed stop goes to an ad or a
 * normal completion hook, and in onStarted a start goes to an ad, other or video hook. onReady
 * splits the media source's definition-to-URL map into two parallel lists for onFtShow.
 */
package com.sn.ott.cinema.hall;

import android.support.v4.app.LoaderManager;

import com.ixraren.ottplayer.ad.entity.AdStatisticsFields;
import com.ixraren.ottplayer.ad.entity.FreshAdBean;
import com.ixraren.ottplayer.app.IFreshPlayStatusListener;
import com.ixraren.ottplayer.entity.play.PPMediaSourceBean;
import com.ixraren.ottplayer.error.SdkError;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.ixraren.protocols.iplayer.PlayURL;
import com.ixraren.protocols.iplayer.Program;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class OnHallListener implements IFreshPlayStatusListener {

    @Override
    public void onStatus(int status, MediaPlayInfo mediaPlayInfo) {
        // The status codes follow the comments in each case, and any value without a case (for
        // example 8) does nothing.
        switch (status) {
            case 0:
                // 该状态尚未启动播放
                onIDLE(mediaPlayInfo);
                break;

            case 3:
                // 初始化数据成功
                onInitialized(mediaPlayInfo);
                break;

            case 4:
                // 准备播放成功
                onPrepared(mediaPlayInfo);
                break;

            case 5:
                // 已开始播放(缓冲成功)
                onStarted(mediaPlayInfo);
                break;

            case 7:
                // 播放暂停
                onPaused(mediaPlayInfo);
                break;

            case 6:
                // 停止播放
                onStopped(mediaPlayInfo);
                // onStopped has already run by this point, so for a completed stop a subclass
                // receives onStopped first and then one of the completion hooks. A null info still
                // reaches onStopped but skips the completion split.
                if (null != mediaPlayInfo) {
                    if (mediaPlayInfo.stopType == IPlayer.StopType.COMPLETED) {
                        // Source type 1 marks an ad, as the case comment says. Any other type
                        // counts as a normal program completion.
                        if (mediaPlayInfo.program.getSourceType() == 1) {
                            // 广告播放完毕
                            onAdCompleted(mediaPlayInfo);
                        } else {
                            // 播放正常完成
                            onCompleted(mediaPlayInfo);
                        }
                    }
                }
                break;

            case 2:
                // 播放异常
                onError(mediaPlayInfo);
                break;

            case 1:
                // 播放结束，播放器资源全部释放完毕
                onReleased(mediaPlayInfo);
                break;

        }
    }

    @Override
    public void onEvent(int event, MediaPlayInfo mediaPlayInfo) {
        // Event codes 1 to 3, and any others without a case, are ignored.
        switch (event) {
            case 0:
                // 数据定义返回
                onReady(mediaPlayInfo);
                break;

            case 4:
                // 开始缓冲
                onStartBuffer(mediaPlayInfo);
                break;

            case 5:
                // 结束缓冲
                onFinishBuffer(mediaPlayInfo);
                break;

            case 6:
                // 开始seek
                onStartSeek(mediaPlayInfo);
                break;

            case 7:
                // 结束seek
                onFinishSeek(mediaPlayInfo);
                break;

        }
    }

    public void onReady(MediaPlayInfo mediaPlayInfo) {
        // Nothing is reported when the info or its media source is null, so onFtShow can receive
        // only non-null lists.
        if (mediaPlayInfo != null && mediaPlayInfo.ppMediaSourceBean != null) {
            PPMediaSourceBean bean = ((PPMediaSourceBean) mediaPlayInfo.ppMediaSourceBean);
            // Both lists come from the key and value views of the same urls map, so a subclass
            // that pairs them by index relies on those views iterating in the same order.
            Set<IPlayer.Definition> ftSet = bean.urls.keySet();
            List<IPlayer.Definition> definitionList = new ArrayList<>(ftSet);
            Collection<PlayURL> collection = bean.urls.values();
            List<PlayURL> playURLList = new ArrayList<>(collection);
            onFtShow(definitionList, playURLList);
        }
    }

    /**
     * @param ftList 码流列表
     */
    public void onFtShow(List<IPlayer.Definition> ftList, List<PlayURL> playURLList) {
    }

    /**
     * This and the hooks below are no-ops by default, so an override does not need to call super.
     */
    public void onInitialized(MediaPlayInfo mediaPlayInfo) {
    }

    public void onPrepared(MediaPlayInfo mediaPlayInfo) {
    }

    /**
     * Branches on source type: 1 goes to onAdStarted, 2 to onOtherStarted, and any other value,
     * such as 0, to onVideoStarted.
     */
    public void onStarted(MediaPlayInfo mediaPlayInfo) {
        if (mediaPlayInfo.program.getSourceType() == 1) {
            onAdStarted(mediaPlayInfo);
        } else if (mediaPlayInfo.program.getSourceType() == 2) {
            onOtherStarted(mediaPlayInfo);
        } else {
            onVideoStarted(mediaPlayInfo);
        }
    }

    private void onAdCompleted(MediaPlayInfo mediaPlayInfo) {
    }

    public void onAdStarted(MediaPlayInfo mediaPlayInfo) {
    }

    public void onVideoStarted(MediaPlayInfo mediaPlayInfo) {
    }

    public void onOtherStarted(MediaPlayInfo mediaPlayInfo) {
    }

    public void onPaused(MediaPlayInfo mediaPlayInfo) {
    }

    public void onStopped(MediaPlayInfo mediaPlayInfo) {
    }

    public void onCompleted(MediaPlayInfo mediaPlayInfo) {
    }

    public void onError(MediaPlayInfo mediaPlayInfo) {
    }

    public void onReleased(MediaPlayInfo mediaPlayInfo) {
    }

    public void onIDLE(MediaPlayInfo mediaPlayInfo) {
    }

    public void onStartBuffer(MediaPlayInfo mediaPlayInfo) {
    }

    public void onFinishBuffer(MediaPlayInfo mediaPlayInfo) {
    }

    public void onStartSeek(MediaPlayInfo mediaPlayInfo) {
    }

    public void onFinishSeek(MediaPlayInfo mediaPlayInfo) {
    }

    /**
     * This overload, which carries an SdkError, is separate from onError(MediaPlayInfo). Status
     * code 2 in onStatus calls only the one-argument version.
     */
    @Override
    public void onError(MediaPlayInfo mediaPlayInfo, SdkError sdkError) {

    }

    @Override
    public void onDataPrepared(MediaPlayInfo mediaPlayInfo) {

    }

    @Override
    public void adRequestBegin() {

    }

    @Override
    public void adRequestError(AdStatisticsFields adStatisticsFields) {

    }

    @Override
    public void adRequestSuccess(String s, HashMap<Program, FreshAdBean> hashMap) {

    }

    /**
     * 广告不存在
     */
    @Override
    public void adNonExistent() {

    }

    /**
     * 广告倒计时
     */
    @Override
    public void adCountDown(int i) {

    }

    /**
     * 广告倒计时结束
     */
    @Override
    public void adCountDownFinish() {

    }

    /**
     * No-op here; a subclass that needs a LoaderManager can override it.
     */
    public void setLoaderManager(LoaderManager loaderManager) {

    }
}
