// Stand-in for iFlytek speech: the SDK's own listening dialog; the app only declares a field of it.
package com.iflytek.cloud.ui;

public class RecognizerDialog {
}
