/*
 * Subclasses must answer the two abstract questions, and get a context field filled in when the
 * activity is created.
 */
package basic.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity基类：ctx为当前页面，getCustomTitle为页面名称，hasFragment表示页面由Fragment组成
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate has run.
     */
    protected Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
    }

    /**
     * 页面名称
     */
    protected abstract String getCustomTitle();

    /**
     * 页面是否由Fragment组成
     */
    protected abstract boolean hasFragment();
}
