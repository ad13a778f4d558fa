/*
 * Second step of the install fallback. onSuccess takes the DomainResponse from a temporary-domain
 * lookup, builds a fresh signed form from the stored fields (action from callbackTag, and no
 * scheme), and posts it to that domain. A ConfigInfo reply goes to a new InstallIdCallback built
 * from the same values, and failures at either step are only logged.
 */
package io.alnono.request;

import android.util.Log;

import com.project.codeinstallsdk.model.ConfigInfo;

import io.alnono.http.HttpRequest;
import io.alnono.response.DomainResponse;
import io.alnono.util.MapUtils;

import java.util.Map;

/**
 * Sends the install request once more, at the temporary domain.
 */
public class InstallDomainCallback implements HttpRequest.Callback {
    public final AlnoNoRequest client;
    public final String installScheme;
    public final String appKey;
    public final String installId;
    public final String callbackTag;

    /**
     * Values captured for the delayed resend; installScheme is not sent and is only passed on to
     * InstallIdCallback.
     */
    public InstallDomainCallback(AlnoNoRequest client, String installScheme, String appKey, String installId, String callbackTag) {
        this.client = client;
        this.installScheme = installScheme;
        this.appKey = appKey;
        this.installId = installId;
        this.callbackTag = callbackTag;
    }

    @Override
    public void onSuccess(Object obj) {
        Map map = MapUtils.newMap();
        map.put("action", this.callbackTag);
        map.put("app_key", this.appKey);
        map.put("install_id", this.installId);
        map.put("sdk_version_no", "1.5.0");
        map.put("api_version_no", this.client.apiVersionNo);
        // The token covers the five fields above in this exact order, matching createToken's rule.
        map.put("token", this.client.createToken(map));
        // The reply's domain gets "/dis/download_api" appended, so a domain d is posted to at
        // d/dis/download_api.
        HttpRequest.send("POST", ((DomainResponse) obj).getData().getDomain() + "/dis/download_api", map, ConfigInfo.class, new HttpRequest.Callback() {
            @Override
            public void onSuccess(Object obj) {
                // A fresh InstallIdCallback handles the reply, as a direct install reply would be
                // handled.
                new InstallIdCallback(client, installScheme, appKey, callbackTag).onSuccess(obj);
            }

            @Override
            public void onFailure(int i, Exception exc) {
                Log.e("requestNewAdrInit", "onFaileure: " + i + "::" + exc.getMessage());
            }
        });
    }

    @Override
    public void onFailure(int i, Exception exc) {
        Log.e("requestNewAdrInit", "domain error ::" + i + "::" + exc.getMessage());
    }
}
