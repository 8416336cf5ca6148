// Stand-in for JD Kepler: a page-open task that can be cancelled.
package com.kepler.jd.sdk.bean;

public class KelperTask {

    private volatile boolean cancel;

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
