/*
 * Connects four views of a MyFragment layout to its onClick method. The constructor finds each
 * required view in the source view, keeps a reference to it and gives it a debouncing listener
 * that forwards the tap to the fragment. unbind later removes every listener and drops the
 * references. The constructor must run first, and unbind works only once per instance.
 */
package com.lanterel.instantgame.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanterel.instantgame.R;

public class MyFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses it to detect a second call.
     */
    private MyFragment target;

    private View viewToSetting;
    private View viewLlMyError;
    private View viewLlMyFavor;
    private View viewLlSetting;

    @UiThread
    public MyFragment_ViewBinding(final MyFragment target, View source) {
        this.target = target;//对象变量target

        View view;
        // R.id.toSetting, "method 'onClick'"
        view = Utils.findRequiredView(source, R.id.toSetting, "method 'onClick'");//在source中找到id=R.id.toSetting的布局
        viewToSetting = view;
        // DebouncingOnClickListener ignores further clicks that arrive straight after a handled
        // one, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // R.id.llMyError, "method 'onClick'"
        view = Utils.findRequiredView(source, R.id.llMyError, "method 'onClick'");
        viewLlMyError = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // R.id.llMyFavor, "method 'onClick'"
        view = Utils.findRequiredView(source, R.id.llMyFavor, "method 'onClick'");
        viewLlMyFavor = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // R.id.llSetting, "method 'onClick'"
        view = Utils.findRequiredView(source, R.id.llSetting, "method 'onClick'");
        viewLlSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        MyFragment target = this.target;
        // A second unbind finds target already null and throws rather than touching the views
        // again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;//用unbind取消引用

        // Clearing each listener releases the anonymous listener that holds the fragment, so the
        // views no longer reach it after unbinding.
        viewToSetting.setOnClickListener(null);
        viewToSetting = null;

        viewLlMyError.setOnClickListener(null);
        viewLlMyError = null;

        viewLlMyFavor.setOnClickListener(null);
        viewLlMyFavor = null;

        viewLlSetting.setOnClickListener(null);
        viewLlSetting = null;
    }
}
