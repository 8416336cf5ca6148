// Stand-in for JD Kepler: extra parameters of a JD page; the app sends none.
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
