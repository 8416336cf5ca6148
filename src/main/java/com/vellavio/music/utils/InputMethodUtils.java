/*
 * Focuses a view and asks the input method to show the keyboard for it.
 */
package com.vellavio.music.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    /**
     * 让 view 获得焦点并弹出软键盘
     */
    public static void showSoftKeyboard(View view) {
        // The view is made focusable first, because requestFocus does nothing on a view that
        // cannot take focus. SHOW_IMPLICIT lets the system decline to show the keyboard.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
