/*
 * Loading overlay shown as a DialogFragment with a transparent, undimmed window that cannot be
 * cancelled by touching outside it. The layout supplies the indicator; no state or callbacks are
 * held.
 */
package com.vellavio.music.chs.mesh_box.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vellavio.music.R;

public class MeshLoadingDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mesh_loading, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // dimAmount 0 together with clearing FLAG_DIM_BEHIND keeps the screen behind from being
        // darkened.
        lp.dimAmount = 0f;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initView(view);
        return view;
    }

    @Override
    public void dismiss() {
        // Routes every dismiss through dismissAllowingStateLoss, so closing the loader after the
        // host has saved its state does not throw.
        dismissAllowingStateLoss();
    }

    private void initView(View view) {

    }
}
