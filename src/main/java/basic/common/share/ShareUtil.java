/*
 * Shows a success notice after sharing and reports a share to the server through
 * MissionApi.doShare, off the main thread.
 */
package basic.common.share;

import android.content.Context;

import basic.common.log.LoggerUtil;
import basic.common.model.BaseBean;
import basic.common.util.net.RetrofitHelper;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.model.api.MissionApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 分享完成后的处理：提示，以及把分享结果报给服务器(分享任务)
 */
public class ShareUtil {

    public static void shareSucGuide(Context context) {
        LoggerUtil.show(context, "分享成功");
    }

    /**
     * 报告一次分享
     *
     * @param type     分享类型(5 分享到动态，6 晒收入)
     * @param platform 平台(4 微信，9 QQ)
     */
    public static void shareResultToServer(int type, String platform) {
        // Tourist sessions never report a share.
        if (LXApplication.getInstance().isTourist()) {
            return;
        }
        // The request runs on an io thread and its callbacks run on the main thread. The reply
        // code is only logged and errors are only printed, so a failed report never reaches the
        // user.
        RetrofitHelper.create(MissionApi.class)
                .doShare(type, platform, "", LXApplication.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseBean<String>>() {
                    @Override
                    public void onNext(BaseBean<String> bean) {
                        LoggerUtil.d("share", "shareResultToServer code=" + bean.getCode());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
