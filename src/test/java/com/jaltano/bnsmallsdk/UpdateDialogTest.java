/*
 * Runs init for app 10002, whose server settings make the SDK show an update notice before init
 * answers. The app id and secret go into the metadata through InitRulesTest before the permission
 * and init calls. The test waits for the dialog, reads the notice's title and message, and clicks
 * its third child. It then checks that init answers exactly once with its full data and that ads
 * load afterwards.
 */
package com.jaltano.bnsmallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bngame.AdJobs;
import com.example.bngame.Host;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

/** App 10002's server settings ask for an update: init shows the notice and answers once it goes. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void updateNoticeHoldsInitUntilItIsDismissedOnce() throws Exception {
        // A plain Host, not Host.inited, because this test runs init itself with other metadata.
        Host host = new Host();
        // Set before init, so init picks up app 10002 and its secret.
        InitRulesTest.metaData().putString("BN_SMALL_APP_ID", "10002");
        InitRulesTest.metaData().putString("BN_SMALL_SECRET", "8d2cac9b1259e8c9af622b39cfa9637f");
        BnQdSDK.getInstance().onRequestRunPermission(host.activity,
                Collections.singletonList(Manifest.permission.READ_PHONE_STATE), new Host.Answers("permissions", "ask"));
        host.answerPermissions(true);
        Host.Answers init = new Host.Answers("init", "init");
        BnQdSDK.getInstance().init(host.activity, new HashMap<String, Object>(), init);
        // The notice appears asynchronously once the server's settings arrive, so the test waits
        // for any dialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The notice is the first child of the dialog's content; its children 0 and 1 are title
        // and message, and child 2 is clicked to dismiss it.
        ViewGroup notice = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("发现新版本", ((TextView) notice.getChildAt(0)).getText().toString());
        assertEquals("新版本已发布，请更新后继续游戏", ((TextView) notice.getChildAt(1)).getText().toString());
        // While the notice is shown, init has given no answer.
        assertTrue(init.codes.isEmpty());
        notice.getChildAt(2).performClick();
        // After the click the activity is torn down; one more second of time then shows that no
        // second init answer follows.
        host.controller.pause().stop().destroy();
        assertEquals(1, init.await(1));
        Host.passTime(Duration.ofSeconds(1));
        assertEquals(1, init.codes.size());
        // Init went on once the notice was gone: its whole answer, and the ads started.
        assertEquals(BnSmallManager.getInstance().getUid(), init.lastData().getString("uid"));
        Host.Answers load = new Host.Answers("test", "loadingAd 1001");
        BnQdSDK.getInstance().loadingAd(host.activity, AdJobs.params("1001"), load);
        // Load code 5, the success code seen in AdTest, shows that the ad side started once init
        // went on.
        assertEquals(5, load.await(1));
    }
}
