/*
 * Forwards each Transfer from a ConfigCallBack response unchanged to the callback stored in the
 * given InstallTimer.
 */
package com.project.codeinstallsdk;

import com.project.codeinstallsdk.inter.ConfigCallBack;
import com.project.codeinstallsdk.model.Transfer;

public class InstallCallbackAdapter implements ConfigCallBack {

    public final InstallTimer countDown;
    public InstallCallbackAdapter(InstallTimer countDown){
        this.countDown = countDown;
    }

    @Override
    public void onResponse(Transfer transfer) {
        countDown.callback.onResponse(transfer);

    }
}
