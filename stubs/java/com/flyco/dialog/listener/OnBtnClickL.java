// Stand-in for FlycoDialog (not served): only what the app calls.
package com.flyco.dialog.listener;

public interface OnBtnClickL {

    void onBtnClick();
}
