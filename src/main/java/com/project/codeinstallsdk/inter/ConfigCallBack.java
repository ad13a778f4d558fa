/*
 * AlnoNoRequest calls it on the main thread with the parsed Transfer.
 */
package com.project.codeinstallsdk.inter;

import com.project.codeinstallsdk.model.Transfer;

public interface ConfigCallBack {
    void onResponse(Transfer transfer);
}
