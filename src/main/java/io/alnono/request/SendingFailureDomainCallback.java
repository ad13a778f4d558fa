/*
 * Retries a statistics upload. onSuccess receives the temporary domain and posts a lively form
 * there with failureRecords as JSON. A successful reply empties failureRecords. A failed retry,
 * like a failed domain lookup, writes them to the SendingFailure preferences under
 * recordSendingFailure, where AlnoNoRequest.recordFailure picks them up for the next statistics
 * request.
 */
package io.alnono.request;

import com.google.gson.Gson;

import io.alnono.http.HttpRequest;
import io.alnono.response.DomainResponse;
import io.alnono.response.LivelyResponse;
import io.alnono.util.MapUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the records once more, at the temporary domain; a failure saves them.
 */
public class SendingFailureDomainCallback implements HttpRequest.Callback {
    public final AlnoNoRequest client;
    public final String installId;
    public final String eventName;
    public final LinkedHashMap failureRecords;

    /**
     * failureRecords is the caller's map itself, so clearing or saving here acts on the same
     * entries the caller holds.
     */
    public SendingFailureDomainCallback(AlnoNoRequest client, String versionTag, String installId, String eventName, LinkedHashMap failureRecords) {
        this.client = client;
        this.installId = installId;
        this.eventName = eventName;
        this.failureRecords = failureRecords;
    }

    @Override
    public void onSuccess(Object obj) {
        Map map = MapUtils.newMap();
        map.put("action", "lively");
        map.put("app_key", this.client.appKey);
        map.put("install_id", this.installId);
        map.put("event", this.eventName);
        // The records are serialized now, so entries added to the map later are not in this
        // upload.
        map.put("records", new Gson().toJson(this.failureRecords));
        map.put("sdk_version_no", "1.5.0");
        map.put("api_version_no", this.client.apiVersionNo);
        map.put("token", this.client.createToken(map));
        HttpRequest.send("POST", ((DomainResponse) obj).getData().getDomain() + "/dis/download_api", map, LivelyResponse.class, new HttpRequest.Callback() {
            @Override
            public void onSuccess(Object obj) {
                // After a 200 with a parsable reply the records count as delivered, so nothing is
                // saved.
                failureRecords.clear();
            }

            @Override
            public void onFailure(int i, Exception exc) {
                // A failed resend takes the same path as a failed lookup: the records are saved.
                SendingFailureDomainCallback.this.onFailure(i, exc);
            }
        });
    }

    @Override
    public void onFailure(int i, Exception exc) {
        // Stored records are read back and removed by the next statistics request.
        AlnoNoRequest.saveFailureToFile(this.client, this.client.context, "SendingFailure", "recordSendingFailure", this.failureRecords);
    }
}
