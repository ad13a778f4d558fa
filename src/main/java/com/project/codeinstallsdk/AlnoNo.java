/*
 * Static entry points for install, register and wake-up requests, sharing one context, a flag for
 * init, three pending timers and a count of started activities. init must run first: until it
 * stores a context, getInstall, both register overloads and getWakeUp do nothing. getInstall and
 * both register overloads read the cached "config" string from SharedPreferences. When it is
 * present they send the request at once; when it is empty they call start() and delay the request
 * by a 2000 ms countdown timer. The lifecycle listener that start() registers cancels all pending
 * timers once started activities drop to zero, so a delayed request is dropped if the app leaves
 * the foreground first.
 */
package com.project.codeinstallsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.project.codeinstallsdk.inter.ConfigCallBack;
import com.project.codeinstallsdk.inter.ReceiptCallBack;
import com.project.codeinstallsdk.model.Transfer;

import io.alnono.request.AlnoNoRequest;

public class AlnoNo {

    /**
     * Set only by the first init call with a non-null context, so the "statistics" request goes
     * out once while this flag stays true.
     */
    public static boolean isinit = false;
    /**
     * Null until init runs; every later method checks it before doing anything.
     */
    public static Context mContext;
    /**
     * Pending delays for getInstall (cta), register() (ctb) and register(callback) (ctc); the
     * lifecycle listener cancels and clears them.
     */
    public static CountDownTimer cta = null;
    public static CountDownTimer ctb = null;
    public static CountDownTimer ctc = null;
    /**
     * Counts only starts and stops seen after start() registered the listener. If an activity
     * already started then stops, the count falls from 0 to -1, and the <= 0 check still cancels
     * the timers.
     */
    public static int mActivityCount = 0;
    /**
     * Keeps the last registered listener so start() can unregister it before adding a new one;
     * null before the first call.
     */
    private static Application.ActivityLifecycleCallbacks lifecycle;


    public static void init(Context context) {
        Log.e("dfdsfd", "init ");
        mContext = context;
        // Built on every init call, before the null check, with whatever context was passed in.
        new AlnoNoRequest(mContext, "Installation_with_parameters");
        if (mContext != null && !isinit) {
            isinit = true;
            new AlnoNoRequest(mContext, "statistics");
        }
    }

    /**
     * The callback fires only through the request or timer started here; with no context it is
     * never called.
     */
    public static void getInstall(final ReceiptCallBack callback) {
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
            String result = sharedPreferences.getString("config", "");
            // Without a cached config, wait briefly before asking for the install data
            if (TextUtils.isEmpty(result)) {
                start();
                // Runs for 2000 ms and ticks every 1000 ms, holding the caller's callback; it is
                // stored in cta so the lifecycle listener can cancel it.
                cta = new InstallTimer(2000, 1000, callback);
                cta.start();
            } else {
                // With a cached config, the Transfer from the "Get_config" request is passed to
                // the caller unchanged.
                new AlnoNoRequest(mContext, "Get_config", new ConfigCallBack() {
                    @Override
                    public void onResponse(Transfer transfer) {
                        callback.onResponse(transfer);
                    }
                });
            }
        }
    }


    /**
     * Registers the lifecycle listener in place of the one an earlier call registered.
     */
    public static void start() {
        // Callers invoke this only after checking that mContext is non-null; the application is
        // reached through whatever AlnoNoRequest.getActivity returns for it.
        Application application = AlnoNoRequest.getActivity(mContext).getApplication();
        application.unregisterActivityLifecycleCallbacks(lifecycle);
        application.registerActivityLifecycleCallbacks(lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                mActivityCount++;
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                mActivityCount--;
                // No activity is visible any more: drop the pending timers
                if (mActivityCount <= 0) {
                    // Each timer is cancelled and then set to null, so a later stop skips it and a
                    // later call creates a fresh one.
                    if (cta != null) {
                        cta.cancel();
                        cta = null;
                    }
                    if (ctb != null) {
                        ctb.cancel();
                        ctb = null;
                    }
                    if (ctc != null) {
                        ctc.cancel();
                        ctc = null;
                    }


                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    };



    /**
     * Same flow as getInstall, but the "register" request has no callback, so its result is not
     * returned to the caller.
     */
    public static void register(){
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
            String result = sharedPreferences.getString("config", "");

            if (TextUtils.isEmpty(result)) {
                start();
                // Ticks do nothing. Only onFinish, 2000 ms after start, sends "register", so
                // cancelling the timer before then means no request is sent.
                ctb = new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        new AlnoNoRequest(mContext, "register");
                    }
                };
                ctb.start();
            } else {
                new AlnoNoRequest(mContext, "register");
            }
        }
    }

    /**
     * Same as register(), but the result reaches the caller; the delayed path uses a RegisterTimer
     * kept in ctc.
     */
    public static void register(final ReceiptCallBack callback) {
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
            String result = sharedPreferences.getString("config", "");

            if (TextUtils.isEmpty(result)) {
                start();
                ctc = new RegisterTimer(2000, 1000, callback);
                ctc.start();
            } else {
                new AlnoNoRequest(mContext, "register", new ConfigCallBack() {
                    @Override
                    public void onResponse(Transfer transfer) {
                        callback.onResponse(transfer);
                    }
                });
            }
        }
    }


    /**
     * The intent must be non-null. Its full data URI string becomes the request's argument, and
     * nothing is sent if there is no URI, no context or an empty string.
     */
    public static void getWakeUp(Intent intent, final ReceiptCallBack callback) {
        Uri uri = intent.getData();
        if (uri != null && mContext != null) {
            String scheme = uri.toString();
            if (!TextUtils.isEmpty(scheme)) {
                new AlnoNoRequest(mContext, scheme, new ConfigCallBack() {
                    @Override
                    public void onResponse(Transfer transfer) {
                        callback.onResponse(transfer);
                    }
                });
            }
        }

    }

}
