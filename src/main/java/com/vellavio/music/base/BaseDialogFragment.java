package com.vellavio.music.base;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Base of the app's small picker dialogs (shown with the activity's fragment manager): a dialog
 * window without a title bar; the subclass builds the content in onCreateView.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }
}
