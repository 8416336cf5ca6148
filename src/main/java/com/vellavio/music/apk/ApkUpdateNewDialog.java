/*
 * Shows a frameless update prompt whose confirm button opens a download page for a given version
 * through a VIEW intent and whose cancel button dismisses it. setVersion must run before a click,
 * since the handlers attached in onResume read the field then.
 */
package com.vellavio.music.apk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellavio.music.R;

public class ApkUpdateNewDialog extends DialogFragment {
    private TextView tv_cancel;
    private TextView tv_confirm;

    /**
     * Concatenated into the query; if never set, the URL ends in v=null.
     */
    String version;

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.cartdialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_apk_update_new, container, false);
        tv_cancel = v.findViewById(R.id.apk_cancel);
        tv_confirm = v.findViewById(R.id.apk_confirm);

        // Outside touches no longer close it; back still cancels.
        getDialog().setCanceledOnTouchOutside(false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        tv_cancel.setOnClickListener((v) -> {
            dismiss();
        });

        tv_confirm.setOnClickListener((v) -> {
            String downUrl = "https://downloads.example/appdownload.html?v=" + version;
            // Skips the launch when the fragment is detached.
            if (getContext() != null) {
                getContext().startActivity((new Intent("android.intent.action.VIEW", Uri.parse("" + downUrl))));
            }
        });
    }
}
