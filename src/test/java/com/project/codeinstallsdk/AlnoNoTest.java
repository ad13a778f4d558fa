/*
 * Robolectric tests for AlnoNo against a local VendorServer. setUp points requests at the server,
 * resets AlnoNo's static state, gives the activity an app key, and watches the "config" and
 * "SendingFailure" preferences, so saved collects each key written. Replies arrive on the main
 * looper, so tests wait through await and use idleFor only where clock time must pass.
 */
package com.project.codeinstallsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.project.codeinstallsdk.inter.ReceiptCallBack;
import com.project.codeinstallsdk.model.Transfer;

import io.alnono.request.*;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class AlnoNoTest implements ReceiptCallBack, SharedPreferences.OnSharedPreferenceChangeListener {
    private VendorServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private final List<String> got = new ArrayList<>();
    private final List<String> saved = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new VendorServer();
        AlnoNoRequest.domain = server.url();
        // AlnoNo keeps static state, so it is reset here for each test to start uninitialised.
        AlnoNo.isinit = false;
        AlnoNo.mContext = null;
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        Bundle metaData = new Bundle();
        metaData.putString("ALNONO_APPKEY", "key");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        // A write to either file adds its key to saved, which the tests take as the sign that an
        // id or records were stored.
        preferences("config").registerOnSharedPreferenceChangeListener(this);
        preferences("SendingFailure").registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResponse(Transfer transfer) {
        // Each reply is recorded as "channel/data", e.g. "ch1/d1".
        got.add(transfer.getChannel() + "/" + transfer.getData());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        saved.add(key);
    }

    private SharedPreferences preferences(String file) {
        return activity.getSharedPreferences(file, 0);
    }

    private String installId() {
        return preferences("config").getString("config", "");
    }

    /** Idles the main looper, where the callbacks come, until the list holds n items. */
    private void await(List<?> list, int n) throws InterruptedException {
        // idle runs posted tasks without moving the clock; after 1000 rounds of 10 ms sleep, about
        // 10 s, the test fails.
        for (int i = 0; list.size() < n; i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void initKeepsInstallIdAndSendsStatisticsOnce() throws Exception {
        // A null context comes first, then the activity; the second init after the first stored
        // write must not add another install or statistics upload.
        AlnoNo.init(null);
        AlnoNo.init(activity);
        await(saved, 1);
        AlnoNo.init(activity);
        await(server.actions, 4);
        // Exactly one install id reached the server, and it equals the one stored locally.
        assertEquals(Collections.singleton(installId()), server.installs.keySet());
        assertEquals(1, Collections.frequency(server.actions, "lively"));
    }

    @Test
    public void getInstallWaitsTwoSecondsThenAnswersAtOnce() throws Exception {
        server.share("ch1", "d1");
        AlnoNo.init(activity);
        AlnoNo.getInstall(this);
        await(saved, 1);
        // The first reply needs two seconds on the looper clock; the second getInstall then
        // answers without that wait, with the shared values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(got, 1);
        AlnoNo.getInstall(this);
        await(got, 2);
        assertEquals("ch1/d1", got.get(1));
    }

    @Test
    public void registerWithAndWithoutCallback() throws Exception {
        server.share("ch1", "d1");
        AlnoNo.init(activity);
        // Without and with a callback: both reach the server, as the count of 2 for the stored id
        // shows, but only one reply is delivered.
        AlnoNo.register();
        AlnoNo.register(this);
        await(saved, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(got, 1);
        await(server.actions, 4);
        assertEquals("ch1/d1", got.get(0));
        assertEquals(2, (int) server.registrations.get(installId()));
    }

    @Test
    public void getWakeUpSendsTheIntentsUri() throws Exception {
        // The expected "ch2/d2" comes from this link's query. The calls before init and with an
        // intent that has no URI must not reach the server, so only one wakeup is counted.
        Intent intent = new Intent(null, Uri.parse("demo://open?channel=ch2&data=d2"));
        AlnoNo.getWakeUp(intent, this);
        AlnoNo.init(activity);
        AlnoNo.getWakeUp(new Intent(), this);
        AlnoNo.getWakeUp(intent, this);
        await(got, 1);
        assertEquals("ch2/d2", got.get(0));
        assertEquals(1, Collections.frequency(server.actions, "wakeup"));
    }

    @Test
    public void stoppingTheLastActivityCancelsTheTimers() {
        AlnoNo.init(activity);
        AlnoNo.getInstall(this);
        AlnoNo.register();
        AlnoNo.register(this);
        // Pausing and stopping the only activity must null all three timer fields; the asserts
        // follow at once, with no idling.
        controller.pause().stop();
        assertNull(AlnoNo.cta);
        assertNull(AlnoNo.ctb);
        assertNull(AlnoNo.ctc);
    }

    @Test
    public void installAndStatisticsGoToTheTemporaryDomainAfter503() throws Exception {
        VendorServer tmp = new VendorServer();
        // With a 503 from the main server and tmpDomain pointing at a second server, both the
        // install and the statistics end up there. Its records under the empty install id hold one
        // entry.
        server.status = 503;
        server.tmpDomain = tmp.url();
        AlnoNo.init(activity);
        await(saved, 1);
        await(tmp.actions, 2);
        assertEquals(Collections.singleton(installId()), tmp.installs.keySet());
        assertEquals(1, tmp.records.get("").size());
    }

    @Test
    public void installFailureWithoutMessageAsksForTheTemporaryDomain() throws Exception {
        // Constructing the client already posts a register request. The failure with a null
        // message must lead to a preference write.
        new InstallIdCallback(new AlnoNoRequest(activity, "register"), "install", "key", "install").onFailure(503, new Exception());
        await(saved, 1);
    }

    @Test
    public void statisticsKeptAfter500AreSentWithTheNextUpload() throws Exception {
        // A 500 leaves the statistics record stored; after isinit is reset, the next upload
        // carries it along with the new one, giving 2 entries.
        server.status = 500;
        AlnoNo.init(activity);
        await(saved, 1);
        server.status = 200;
        AlnoNo.isinit = false;
        AlnoNo.init(activity);
        await(server.actions, 4);
        assertEquals(2, server.records.get("").size());
    }

    @Test
    public void sendingFailureCallbackSavesForBeforeThirtyFiveOnly() {
        // This constructor also posts a register request to the server.
        AlnoNoRequest client = new AlnoNoRequest(activity, "register");
        LinkedHashMap records = new LinkedHashMap();
        records.put("1", "statistics");
        // Tag "other" writes nothing; only "beforethirtyfive" stores the records as JSON, even
        // with a null message.
        new SendingFailureCallback(client, records, "other", "key", "statistics").onFailure(500, new Exception("500"));
        assertTrue(saved.isEmpty());
        new SendingFailureCallback(client, records, "beforethirtyfive", "key", "statistics").onFailure(500, new Exception());
        assertEquals("{\"1\":\"statistics\"}", preferences("SendingFailure").getString("recordSendingFailure", ""));
    }
}
