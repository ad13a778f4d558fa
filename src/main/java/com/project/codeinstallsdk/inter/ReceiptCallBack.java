/*
 * Receives a Transfer; the example and the tests print or record it.
 */
package com.project.codeinstallsdk.inter;

import com.project.codeinstallsdk.model.Transfer;

public interface ReceiptCallBack {
    void onResponse(Transfer transfer);
}
