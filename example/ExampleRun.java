/*
 * Runs the SDK end to end under Robolectric against a local VendorServer. One shared link is
 * queued, requests are pointed at the server, and an activity is started from a deep-link VIEW
 * intent with an app key in its meta-data. Then AlnoNo.init, getInstall, register and getWakeUp
 * run, each with a callback that prints the channel and data it receives.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.project.codeinstallsdk.AlnoNo;
import com.project.codeinstallsdk.inter.ReceiptCallBack;
import com.project.codeinstallsdk.model.Transfer;

import io.alnono.request.AlnoNoRequest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vendor.VendorServer;

/** An app using the SDK on Robolectric, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private ReceiptCallBack print(final String call) {
        return new ReceiptCallBack() {
            @Override
            public void onResponse(Transfer transfer) {
                System.out.println(call + ": channel=" + transfer.getChannel() + " data=" + transfer.getData());
            }
        };
    }

    @Test
    public void run() throws Exception {
        VendorServer server = new VendorServer();
        server.share("spring", "invite=42");
        // Set before init, because each AlnoNoRequest reads domain when it is constructed and
        // sends at once.
        AlnoNoRequest.domain = server.url();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("demo://open?channel=push&data=sale"));
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        Bundle metaData = new Bundle();
        metaData.putString("ALNONO_APPKEY", "example-key");
        // Must be in place before init, since every request reads ALNONO_APPKEY from this
        // meta-data and sends an empty key without it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        AlnoNo.init(activity);
        AlnoNo.getInstall(print("getInstall"));
        AlnoNo.register(print("register"));
        AlnoNo.getWakeUp(activity.getIntent(), print("getWakeUp"));
        // About three seconds of both clocks: idleFor moves the looper clock so pending timers and
        // the callbacks posted to the main looper run, while sleep gives the HTTP threads real
        // time.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
