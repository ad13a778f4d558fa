/*
 * Nothing happens until start() is called, and onTick does nothing. Only the end counts: the
 * request reads AlnoNo.mContext at that moment, not at construction, and wraps this timer in an
 * InstallCallbackAdapter.
 */
package com.project.codeinstallsdk;

import android.os.CountDownTimer;

import com.project.codeinstallsdk.inter.ReceiptCallBack;

import io.alnono.request.AlnoNoRequest;

/** Sends "Get_config" when the wait ends. */
public class InstallTimer extends CountDownTimer {
    public final ReceiptCallBack callback;

    public InstallTimer(long millisInFuture, long countDownInterval, ReceiptCallBack callback) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        new AlnoNoRequest(AlnoNo.mContext, "Get_config", new InstallCallbackAdapter(this));
    }
}
