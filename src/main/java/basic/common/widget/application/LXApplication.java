package basic.common.widget.application;

import android.app.Application;
import android.content.Context;

import basic.common.util.GlideImgManager;
import com.lanterel.instantgame.R;

/**
 * 应用入口：全局单例和当前账号状态(未登录时为游客)
 */
public class LXApplication extends Application {

    private static final String PREFS_ACCOUNT = "lx_account";
    private static LXApplication instance;

    public static LXApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GlideImgManager.getInstance().initDefaultConfig(new GlideImgManager.Config()
                .setLoadingImgRes(R.drawable.img_loading_default).setErrorImgRes(R.drawable.img_error_default));
    }

    /**
     * 当前账号id，游客为0
     */
    public long getAccountId() {
        return getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE).getLong("accountId", 0);
    }

    public boolean isTourist() {
        return getAccountId() <= 0;
    }
}
