/*
 * Holds the SDK version string as one compile-time constant.
 */
package com.project.codeinstallsdk;

public class Version {
    public static final String sdk_version_no = "1.5.0";
}
