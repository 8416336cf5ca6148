// Stand-in for Fresco: the app only initializes it; its images are loaded through Glide.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public final class Fresco {

    private Fresco() {
    }

    public static void initialize(Context context) {
    }
}
