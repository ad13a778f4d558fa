/*
 * Gson target for a reply shaped {"data":{"installId":...}}; absent parts stay null.
 */
package com.project.codeinstallsdk.model;

public class ConfigInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String installId;

        public String getInstallId() {
            return installId;
        }
    }
}
