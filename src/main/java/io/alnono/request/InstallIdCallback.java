/*
 * Handles the HTTP result of an install-id request made for a shared AlnoNoRequest client. On
 * success with data, it writes the id onto the client and passes the client to
 * AlnoNoRequest.handleInstallId. On a timeout, 503 or 504, it posts a get_tmp_domain request to
 * the current domain and hands the reply to an InstallDomainCallback carrying the same scheme, app
 * key, tag and the client's current install id. Other failures are only logged.
 */
package io.alnono.request;

import android.util.Log;

import com.project.codeinstallsdk.model.ConfigInfo;

import io.alnono.http.HttpRequest;
import io.alnono.response.DomainResponse;
import io.alnono.util.MapUtils;

import java.util.Map;

public class InstallIdCallback implements HttpRequest.Callback {
    public final String appKey;
    public final String callbackTag;
    public final String installScheme;
    public final AlnoNoRequest client;

    public InstallIdCallback(AlnoNoRequest client, String installScheme, String appKey, String callbackTag) {
        this.client = client;
        this.installScheme = installScheme;
        this.appKey = appKey;
        this.callbackTag = callbackTag;
    }

    @Override
    public void onSuccess(Object obj) {
        ConfigInfo configInfo = (ConfigInfo) obj;
        // A response with null data is ignored, so installId keeps its old value and
        // handleInstallId is not called.
        if (configInfo.getData() != null) {
            Log.e("dfdsfd", "in ");
            this.client.installId = configInfo.getData().getInstallId();
            AlnoNoRequest.handleInstallId(this.client);
        }
    }

    @Override
    public void onFailure(int i, Exception exc) {
        // exc must not be null; its message may be.
        Log.e("dfdsfd", "init error ::" + i + "::" + exc.getMessage());
        // Timeouts and gateway errors ask the server for a temporary domain
        if ("timeout".equals(exc.getMessage()) || "504".equals(exc.getMessage()) || "503".equals(exc.getMessage()) || i == 504 || i == 503) {
            // Read at failure time, so it is null unless an earlier success already set it.
            String installId = this.client.installId;
            Map map = MapUtils.newMap();
            map.put("action", "get_tmp_domain");
            map.put("app_key", this.appKey);
            map.put("sdk_version_no", "1.5.0");
            map.put("api_version_no", this.client.apiVersionNo);
            // The token is added last, after the four fields it is computed from.
            map.put("token", this.client.createToken(map));
            InstallDomainCallback domainCallback = new InstallDomainCallback(this.client, this.installScheme, this.appKey, installId, this.callbackTag);
            HttpRequest.send("POST", AlnoNoRequest.domain + "/dis/download_api", map, DomainResponse.class, domainCallback);
            Log.e("requestNewAdrInit", "onFaileure: ");
        }
    }
}
