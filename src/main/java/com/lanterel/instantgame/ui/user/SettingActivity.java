/*
 * Shows a second settings screen with a cache-size label, a clear-cache row and a logout button,
 * all wired through onClick. The cache is three folders: the internal cache, internal files and
 * the external cache. Their sizes are summed on an RxJava io thread into the size field and shown
 * on the main thread. Clearing deletes their contents the same way and resets size to zero. Logout
 * uses SetPresenter with this activity as its view.
 */
package com.lanterel.instantgame.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import basic.common.base.BaseDataActivity;
import basic.common.login.LoginHandler;
import basic.common.model.BaseBean;
import basic.common.util.FileUtil;
import basic.common.util.UiUtil;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.LXDialog;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.contact.set.SetContact;
import com.lanterel.instantgame.presenter.set.SetPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseDataActivity implements SetContact.View {
    private File[] files;
    private long size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_setting);
        setDefaultBack();
        setCustomTitle(getCustomTitle());

        // These three folders are both measured and cleared, so a change here affects both.
        files = new File[]{getCacheDir(), getFilesDir(), this.getExternalCacheDir()};

        initFileSize();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginOut: {
                loginOutDialog();
            }
            break;
            case R.id.llClearCache: {
                // size stays 0 until the background sum has counted something, so a tap before
                // then, with empty folders, or after a clear does nothing.
                if (size == 0) {
                    return;
                }
                delFile();
            }
            break;
        }

    }

    // 退出登录：与设置页(SettingAct)走同一条路，确认后由 SetPresenter 通知服务器，不论结果如何都回到游客并关闭本页
    private void loginOutDialog() {
        LXDialog dialog = new LXDialog.Builder(this).setMessage("确定退出？")
                .setPositiveButton("退出", new LXDialog.Builder.LXDialogInterface() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        // No progress dialog is shown here, and the presenter answers through
                        // logoutResult or onError.
                        new SetPresenter(SettingActivity.this).logout(LXApplication.getInstance().getToken());
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void logoutResult(BaseBean result) {
        LoginHandler.logout(this, EventBus.getDefault());
        finish();
    }

    @Override
    public void onError() {
        // Passing null works because logoutResult never reads its argument.
        logoutResult(null);
    }

    @Override
    public void setHiddenGpsResult(int dstType, BaseBean result) {
    }

    // 计算缓存
    private void initFileSize() {
        //异步计算大小
        composite(Observable.create(emitter -> {
            for (File file : files) {
                // The sum adds to the size field rather than to a local, so the total is right
                // only while size starts at 0, as it does on the single call from onCreate.
                size += FileUtil.getFolderSize(file);
            }
            // Nothing is emitted for a zero total, so the label keeps its layout text when the
            // folders are empty.
            if (size > 0)
                emitter.onNext(size);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        TextView tvCacheSize = findViewById(R.id.tvCacheSize);
                        tvCacheSize.setText(FileUtil.getFormatSize((long) o));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void delFile() {
        composite(Observable.create(emitter -> {
            for (File file : files) {
                FileUtil.deleteFolderFile(file.getPath(), false);
            }
            // Resetting size makes later taps return early in onClick until the screen is
            // reopened.
            size = 0;
            emitter.onNext(size);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        UiUtil.toast("清除完成");
                        TextView tvCacheSize = findViewById(R.id.tvCacheSize);
                        // The label is emptied rather than set to a formatted zero.
                        tvCacheSize.setText("");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    protected String getCustomTitle() {
        return "系统设置";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

}
