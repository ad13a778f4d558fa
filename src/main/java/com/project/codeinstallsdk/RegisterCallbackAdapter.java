/*
 * Forwards each Transfer from a ConfigCallBack response unchanged to the callback stored in the
 * given RegisterTimer.
 */
package com.project.codeinstallsdk;

import com.project.codeinstallsdk.inter.ConfigCallBack;
import com.project.codeinstallsdk.model.Transfer;

public class RegisterCallbackAdapter implements ConfigCallBack {
    public final RegisterTimer countDown;
    public RegisterCallbackAdapter(RegisterTimer countDown){
        this.countDown = countDown;
    }

    @Override
    public void onResponse(Transfer transfer) {
        countDown.callback.onResponse(transfer);
    }
}
