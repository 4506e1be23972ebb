/*
 * Gives activities one place for toasts and for hiding the soft keyboard; getContext and
 * getActivity return the activity itself, so code written for fragments can call the same names
 * here.
 */
package com.telronex.dalink.common.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Activity 基类：提示和键盘的常用方法
 */
public class BaseActivity extends Activity {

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

    /**
     * Same as showShortToast(int), but the toast stays for Toast.LENGTH_LONG.
     */
    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * The view only supplies the window token, so it must be attached to the window whose keyboard
     * should close.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
