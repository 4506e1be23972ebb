/*
 * Mirrors BaseActivity for support-library FragmentActivity hosts: getContext and getActivity
 * return this, and the toast helpers show short toasts with this activity as context.
 */
package com.telronex.dalink.common.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * FragmentActivity 基类：提示的常用方法
 */
public class BaseFragmentActivity extends FragmentActivity {

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
