// Stand-in for UMeng one-key login (carrier number verification). No carrier answers here, so no
// token is ever issued and the login page is never shown: the app falls back to its own login.
package com.umeng.umverify;

import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {

    private UMAuthRegisterXmlConfig xmlConfig;
    private UMAuthUIConfig uiConfig;

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        uiConfig = config;
    }

    /** The page is never shown here, so there is nothing to close. */
    public void quitLoginPage() {
    }
}
