/*
 * Handles the HTTP result of sending the records in a caller-owned failureRecords map, which this
 * callback changes in place. Success empties the map. A timeout, 503 or 504 asks for a temporary
 * domain and passes the same map to a SendingFailureDomainCallback. Any other failure saves the
 * map through AlnoNoRequest.saveFailureToFile, first merging in records from recordFailure when
 * versionTag is "thirtyfive".
 */
package io.alnono.request;

import android.util.Log;

import io.alnono.http.HttpRequest;
import io.alnono.response.DomainResponse;
import io.alnono.util.MapUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SendingFailureCallback implements HttpRequest.Callback {
    public final String appKey;
    public final String eventName;
    public final LinkedHashMap failureRecords;
    public final AlnoNoRequest client;
    public final String versionTag;

    public SendingFailureCallback(AlnoNoRequest client, LinkedHashMap failureRecords, String versionTag, String appKey, String eventName) {
        this.client = client;
        this.failureRecords = failureRecords;
        this.versionTag = versionTag;
        this.appKey = appKey;
        this.eventName = eventName;
    }

    @Override
    public void onSuccess(Object obj) {
        Log.e("livelyInfo", "onSuccess: ");
        // Clears the shared map itself, so its owner also sees it empty after a successful send.
        this.failureRecords.clear();
    }

    @Override
    public void onFailure(int i, Exception exc) {
        Log.e("livelyInfo", "onFaileure: ");
        // Timeouts and gateway errors ask the server for a temporary domain
        if ("timeout".equals(exc.getMessage()) || "504".equals(exc.getMessage()) || "503".equals(exc.getMessage()) || i == 504 || i == 503) {
            String installId = this.client.installId;
            Map map = MapUtils.newMap();
            map.put("action", "get_tmp_domain");
            map.put("app_key", this.appKey);
            map.put("sdk_version_no", "1.5.0");
            map.put("api_version_no", this.client.apiVersionNo);
            map.put("token", this.client.createToken(map));
            // Passes the same map instance, so later handling works on the records still pending.
            SendingFailureDomainCallback domainCallback = new SendingFailureDomainCallback(this.client, this.versionTag, installId, this.eventName, this.failureRecords);
            HttpRequest.send("POST", AlnoNoRequest.domain + "/dis/download_api", map, DomainResponse.class, domainCallback);
            return;
        }
        // Other failures keep the records so they can be sent again later
        AlnoNoRequest target = null;
        // A versionTag other than the two known values leaves target null,
        // and the records are then not saved.
        switch (this.versionTag) {
            case "thirtyfive":
                AlnoNoRequest owner = this.client;
                // Uses the same two names that saveFailureToFile gets below. With putAll, returned
                // values replace in-memory ones on duplicate keys: {a:1} merged with {a:2,b:3}
                // gives {a:2,b:3}.
                LinkedHashMap recordFailure = AlnoNoRequest.recordFailure(owner, owner.context, "SendingFailure", "recordSendingFailure");
                if (!recordFailure.isEmpty()) {
                    this.failureRecords.putAll(recordFailure);
                }
                target = this.client;
                break;
            case "beforethirtyfive":
                target = this.client;
                break;
        }
        if (target != null) {
            AlnoNoRequest.saveFailureToFile(target, target.context, "SendingFailure", "recordSendingFailure", this.failureRecords);
        }
    }
}
