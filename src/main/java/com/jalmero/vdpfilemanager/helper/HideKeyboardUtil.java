/*
 * Hides the soft keyboard for whichever view of the activity has focus; when no view has focus it
 * does nothing, since there is no window token to pass.
 */
package com.jalmero.vdpfilemanager.helper;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboardUtil {

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager=(InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
