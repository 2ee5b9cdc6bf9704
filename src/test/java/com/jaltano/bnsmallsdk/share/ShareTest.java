/*
 * Exercises the share flow from the dialog through to the answer and the reports. ShareJobs
 * installs an app, taps an entry and answers for it. The game then receives a success answer, and
 * the server gets a "sharereq" and a "sharesucc" report carrying the app's share type. The
 * dialog's entries follow the QQ and WeChat app ids in the shared InitEntity. A missing app, a
 * WeChat share left unanswered, a cancel sent through BnWXEntryActivity, and a stopped server each
 * end the share with code 0.
 */
package com.jaltano.bnsmallsdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.example.bngame.Host;
import com.example.bngame.ShareJobs;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {


    @Test
    public void wechatShare() throws Exception {
        // WeChat: the answer's type is "2" and the reports carry share type 0.
        assertShared(Host.inited(), ShareJobs.WECHAT, "微信", "2", 0);
    }

    @Test
    public void qqShare() throws Exception {
        Host host = Host.inited();
        // QQ: answer type "3", report share type 2.
        assertShared(host, ShareJobs.QQ, "QQ", "3", 2);
        // QZone left by the player: QQ hands back RESULT_CANCELED.
        Host.Answers qzone = ShareJobs.share(host, "QQZone", "qzone cancelled");
        // The result is delivered to the request code that ShareJobs.opened returns for the QQ
        // launch, as if QQ had come back cancelled.
        shadowOf(host.activity).receiveResult(ShareJobs.opened(host, ShareJobs.QQ), Activity.RESULT_CANCELED, null);
        assertEquals(0, qzone.await(1));
    }

    /** The app installed, the entry tapped, the app's success answered and reported. */
    private static void assertShared(Host host, String app, String entry, String type, int shareType) {
        ShareJobs.install(host, app);
        // Passing an empty list gives the number of share reports so far, so only reports made
        // after this point are checked below.
        int from = ShareJobs.shareReports(new ArrayList<>());
        Host.Answers answers = ShareJobs.shareCompleted(host, app, entry, entry);
        assertEquals(1, answers.last());
        // The whole answer JSON is compared, including the "extra" value "level-7" carried through
        // from the share call.
        assertEquals("{\"type\":\"" + type + "\",\"msg\":\"分享成功\",\"extra\":\"level-7\"}", answers.lastData().toString());
        List<String> reports = new ArrayList<>();
        // Polls until both new reports have arrived, since they reach the server asynchronously.
        Host.waitFor(() -> ShareJobs.shareReports(reports) >= from + 2);
        List<String> got = new ArrayList<>(reports.subList(from, reports.size()));
        // Arrival order is not fixed; sorting puts "sharereq" before "sharesucc" ('r' < 's'),
        // matching the expected list.
        Collections.sort(got);
        assertEquals(Arrays.asList("sharereq type " + shareType, "sharesucc type " + shareType), got);
    }

    @Test
    public void entriesFollowTheInitData() throws Exception {
        Host host = Host.inited();
        // The entity comes from the manager singleton, so both app ids are saved here and restored
        // in finally to keep later tests unaffected.
        InitEntity entity = BnSmallManager.getInstance().getInitEntity();
        String qq = entity.getQqshare_appid();
        String wx = entity.getWxshare_appid();
        try {
            // With both ids set, the dialog shows its title and four entries.
            assertEquals("[分享到, 微信, 微信朋友圈, QQ, QQZone]", open(host));
            entity.setQqshare_appid(null);// as app 10002: WeChat only
            // Without the QQ id, both QQ entries disappear.
            assertEquals("[分享到, 微信, 微信朋友圈]", open(host));
            entity.setWxshare_appid("");
            Host.Answers answers = new Host.Answers("share", "no share app ids");
            // With the WeChat id empty too, no entry is left, and the share fails at once with the
            // data-error text.
            BnQdSDK.getInstance().share(host.activity, "x", answers);
            assertEquals(0, answers.await(1));
            assertEquals(UIManager.getText(BnR.string.bn_tips_share_fail_data_error), answers.lastData().getString("msg"));
        } finally {
            entity.setQqshare_appid(qq);
            entity.setWxshare_appid(wx);
        }
    }

    /** Opens the share dialog and gives its texts. */
    private static String open(Host host) {
        BnQdSDK.getInstance().share(host.activity, "x", new Host.Answers("share", "open"));
        // Runs the posted main-looper work so the dialog is showing before its entries are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (TextView item : ShareJobs.entries()) {
            if (item.length() > 0) {// the window's own empty title is skipped
                texts.add(item.getText().toString());
            }
        }
        return texts.toString();
    }

    @Test
    public void appsMustBeInstalled() throws Exception {
        Host host = Host.inited();
        // No WeChat installed: the Moments entry fails with the no-WeChat text.
        Host.Answers wx = ShareJobs.share(host, "微信朋友圈", "no WeChat");
        assertEquals(0, wx.await(1));
        assertEquals(UIManager.getText(BnR.string.bn_tips_share_fail_no_wx), wx.lastData().getString("msg"));
        ShareJobs.install(host, ShareJobs.WECHAT);
        // WeChat is now installed but QQ is not, so QZone still fails, with the no-QQ text; each
        // app is checked on its own.
        Host.Answers qq = ShareJobs.share(host, "QQZone", "no QQ");
        assertEquals(0, qq.await(1));
        assertEquals(UIManager.getText(BnR.string.bn_tips_share_fail_no_qq), qq.lastData().getString("msg"));
    }

    @Test
    public void unansweredWechatShareFailsOnReturn() throws Exception {
        Host host = Host.inited();
        Host.Answers answers = toWeChat(host, "微信", "unanswered");
        // Leaving the activity and coming back with no answer from WeChat ends the pending share
        // with code 0.
        host.controller.pause().stop();
        host.controller.restart().resume();
        assertEquals(0, answers.await(1));
        assertTrue(answers.lastData().getString("msg").endsWith("未收到微信的分享结果"));
    }

    @Test
    public void wechatAnswerThroughEntryActivity() throws Exception {
        Host.Answers answers = toWeChat(Host.inited(), "微信朋友圈", "cancelled in WeChat");
        BnWXEntryActivity entry = Robolectric.buildActivity(BnWXEntryActivity.class).create().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "用户取消";
        // onResp is called directly on the entry activity's handler, passing a user-cancel
        // response whose errStr ends up in the answer's message.
        entry.iwxapiEventHandler.onResp(resp);
        entry.iwxapiEventHandler.onResp(resp);// a second answer finds nothing pending
        assertEquals(0, answers.await(1));
        assertTrue(answers.lastData().getString("msg").contains("用户取消"));
        // Two onResp calls still produce one answer, because the first call settles the share.
        assertEquals(1, answers.codes.size());
    }

    /** WeChat installed, the entry tapped and WeChat opened for the share. */
    private static Host.Answers toWeChat(Host host, String entry, String call) {
        ShareJobs.install(host, ShareJobs.WECHAT);
        Host.Answers answers = ShareJobs.share(host, entry, call);
        ShareJobs.opened(host, ShareJobs.WECHAT);
        return answers;
    }

    @Test
    public void failedServerAnswerEndsTheShare() throws Exception {
        Host host = Host.inited();
        ShareJobs.install(host, ShareJobs.WECHAT);
        // The server is stopped after WeChat is installed, so the failure comes from the server
        // call rather than from the app check; finally restarts it for later tests.
        SdkServer.stop();
        try {
            Host.Answers answers = ShareJobs.share(host, "微信", "server stopped");
            assertEquals(0, answers.await(1));
            assertTrue(answers.lastData().getString("msg").startsWith(UIManager.getText(BnR.string.bn_tips_share_fail)));
            // No activity is started, so WeChat was never opened.
            assertNull(shadowOf(host.activity.getApplication()).getNextStartedActivity());
        } finally {
            SdkServer.start();
        }
    }
}
