/*
 * TextWatcher with empty beforeTextChanged and afterTextChanged, so subclasses implement only
 * onTextChanged.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 简单观测者，beforeTextChanged 和 afterTextChanged 为空实现
 */

public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
