/*
 * A frameless dialog that renders qr_url as a 420×420 QR bitmap. A long press on the bitmap stores
 * it in the shared MediaStore images collection through saveBitmap. setQr_url must be called
 * before the view is created, because onCreateView reads qr_url only once.
 */
package com.vellavio.music.chs.dialog;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellavio.music.R;
import com.vellavio.music.utils.QRCodeUtil;
import com.vellavio.music.utils.ToastUtil;

import java.io.OutputStream;

/**
 * 申请解锁: shows the QR code of the application address the serial check returned (setQr_url), for the
 * user to scan and ask for an unlock code. A long press saves the code to the pictures.
 */
public class ApplyUnlockDialog extends DialogFragment {
    /**
     * Never null: the setter maps null to "", and onCreateView then shows no code.
     */
    private String qr_url = "";

    public ApplyUnlockDialog() {
    }

    public void setQr_url(String qr_url) {
        this.qr_url = qr_url == null ? "" : qr_url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the cartdialog theme drops the default dialog frame and title.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.cartdialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_apply_unlock, container, false);
        ImageView ivCode = view.findViewById(R.id.iv_code);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // Touches outside the dialog do not close it; only tv_cancel dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
        // With an empty address the image view stays blank and a long press does nothing.
        if (!TextUtils.isEmpty(qr_url)) {
            Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(qr_url, 420, 420);
            ivCode.setImageBitmap(bitmap);
            ivCode.setOnLongClickListener(v -> {
                // getActivity() is null once the fragment is detached; saveBitmap then returns
                // without a toast.
                saveBitmap(getActivity(), bitmap);
                return true;
            });
        }
        return view;
    }

    /**
     * Saves bitmap as a PNG in the shared pictures and says whether it worked.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return;
        }
        boolean saved = false;
        try {
            ContentValues values = new ContentValues();
            // The millisecond timestamp gives each save its own name, e.g.
            // unlock_1700000000000.png.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "unlock_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // RELATIVE_PATH exists only from Android Q; on older versions the file goes to the
            // provider's default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    // The save counts as successful only if a stream was opened and PNG
                    // compression reported success; a null uri also leaves saved false.
                    saved = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (Exception e) {
            System.out.println("BUG ApplyUnlockDialog saveBitmap: " + e);
        }
        // A toast reports the outcome whether the save worked or failed.
        ToastUtil.showToast(context, context.getString(saved ? R.string.text_qr_code_saved : R.string.text_qr_code_save_failed));
    }
}
