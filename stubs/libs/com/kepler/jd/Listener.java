// Stand-in for JD Kepler: the listeners of the JD page opener.
package com.kepler.jd;

public final class Listener {

    private Listener() {
    }

    /** Progress of opening a JD page: 1 while opening, then 0 when done or -1 when it failed. */
    public interface OpenAppAction {
        void onStatus(int status);
    }
}
