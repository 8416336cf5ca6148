// Stand-in for UMeng one-key login: the app's hook into the custom part of the login page.
package com.umeng.umverify.view;

import android.content.Context;
import android.view.View;

public abstract class UMAbstractPnsViewDelegate {

    private View rootView;

    /** Called with the inflated custom layout, before onViewCreated. */
    public void setRootView(View view) {
        rootView = view;
    }

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public Context getContext() {
        return rootView == null ? null : rootView.getContext();
    }
}
