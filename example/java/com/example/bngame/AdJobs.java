/*
 * Drives every ad flow of the SDK in one fixed order and fails at the first answer that differs
 * from what is expected. Each flow calls show() or load(), which wrap a Host.Answers that records
 * every code the SDK returns. The flow then acts where Android or the media player would: it
 * starts the activity the SDK asked for, fires the video listeners, and taps views. Codes are
 * compared through check(), which throws an AssertionError, and what the host observes is printed
 * through seen(). load() must run before floatAd(), because it supplies the loading_id of 5001.
 */
package com.example.bngame;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltano.bnsmallsdk.ad.BnRewardVideoActivity;
import com.jaltano.bnsmallsdk.ad.BnSplashActivity;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.statistics.Report;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import stubserver.SdkServer;

/**
 * The ad jobs through BnQdSDK: loads, rewarded video (CSJ, GDT and the SDK's own player),
 * banner, splash and float ads, and the mistakes the SDK checks. Where Android or the player
 * would act (start an activity, prepare and finish a video, a tap) the host does it here, and
 * prints what it sees as a "=>" line.
 */
public class AdJobs {

    /**
     * adReports runs last because it waits until the stats server has seen all six event kinds
     * that the earlier flows produce.
     */
    public static void play(Host host) throws Exception {
        String floatId = load(host);
        video(host);
        banner(host);
        splash(host);
        floatAd(host, floatId);
        adReports();
    }

    /** Loads; gives the loading_id of the float ad 5001. */
    private static String load(Host host) {
        // The expected code is 5 for a successful load and 0 for a refused one, as the checks
        // below compare it.
        load(host, "1001", "CSJ video", 5);
        load(host, "1002", "GDT video", 5);
        // The SDK's own video (union 3) is only played at show time: loading it is refused.
        load(host, "1003", "own video: shown only", 0);
        // optString returns an empty string when the answer has no loading_id, and floatAd would
        // then send that empty id.
        String loadingId = load(host, "5001", "float, download", 5).optString("loading_id");
        load(host, "", "mistake: empty adpos_id", 0);
        load(host, "77", "mistake: adpos unknown", 0);
        load(host, "9001", "mistake: type 4", 0);
        load(host, "9002", "mistake: union 7", 0);
        return loadingId;
    }

    /**
     * Waits only for the first answer, then returns the newest answer's JSON, which is that load's
     * answer when only one has arrived.
     */
    private static JSONObject load(Host host, String adpos, String what, int expected) {
        Host.Answers answers = new Host.Answers("ad load", "loadingAd " + adpos + " " + what);
        BnQdSDK.getInstance().loadingAd(host.activity, params(adpos, "extra", "lv3"), answers);
        // On a mismatch this throws, for example "unexpected: loadingAd 1001".
        check(answers.await(1) == expected, "loadingAd " + adpos);
        return answers.lastData();
    }

    /** Rewarded video: shows answer 1 shown, 3 click, 4 reward, 2 closed. */
    private static void video(Host host) throws Exception {
        // Each play must yield exactly 1, 3, 4, 2; the third call on 1001 comes after the first
        // play has used up the cached ad.
        awaitPlay(show(host, "ad video", "showAd 1001 CSJ, cached", params("1001")));
        awaitPlay(show(host, "ad video", "showAd 1002 GDT, cached", params("1002")));
        awaitPlay(show(host, "ad video", "showAd 1001 CSJ, fetched", params("1001")));

        Host.Answers own = show(host, "ad video", "showAd 1003 own player", params("1003"));
        // The SDK only asks for the player to start, so the intent it used is caught and the
        // activity is built from it; setup() runs it through to visible.
        ActivityController<BnRewardVideoActivity> player = Robolectric
                .buildActivity(BnRewardVideoActivity.class, started(host, BnRewardVideoActivity.class.getName())).setup();
        VideoView videoView = find(player.get().getWindow().getDecorView(), VideoView.class);
        seen("ad video", "BnRewardVideoActivity plays", shadowOf(videoView).getVideoURIString());
        // Calling the prepared listener directly acts as the player being ready; own.await(1) is
        // checked only after this call.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        check(own.await(1) == 1, "own video shown");
        // A second rewarded video requested while the player is open must be refused with 0.
        Host.Answers second = show(host, "ad video", "showAd 1001 while 1003 plays", params("1001"));
        check(second.await(1) == 0, "a second video while one plays");

        // find is depth-first and returns the first Button in the player's view tree.
        Button download = find(player.get().getWindow().getDecorView(), Button.class);
        seen("ad video", "the player taps", download.getText());
        download.performClick();
        // await(2) is the second answer of the 1003 show, which must be the click.
        check(own.await(2) == 3, "own video click");
        // The tap starts a download; this waits for the click report and the installer intent.
        awaitDownload(host, "ad video", "1003");
        // Completion stands in for the video reaching its end, and the next answer must be the
        // reward 4.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        check(own.await(3) == 4, "own video reward");
        // The close control is found by its exact text; if no such TextView exists, find returns
        // null and the click throws.
        find(player.get().getWindow().getDecorView(), TextView.class, "关闭").performClick();
        check(own.await(4) == 2, "own video closed");
        // Tears the player activity down so that it does not linger into the banner flow.
        player.pause().stop().destroy();
    }

    /**
     * Returns at once; the caller awaits as many answers as it needs.
     */
    public static Host.Answers show(Host host, String job, String call, HashMap<String, Object> params) {
        Host.Answers answers = new Host.Answers(job, call);
        BnQdSDK.getInstance().showAd(host.activity, params, answers);
        return answers;
    }

    /** A whole rewarded video: shown, click, reward, closed. */
    public static void awaitPlay(Host.Answers answers) {
        // Waits for at least four answers, then requires the list to be exactly [1, 3, 4, 2], so
        // an extra fifth answer also fails.
        answers.await(4);
        check(answers.codes.toString().equals("[1, 3, 4, 2]"), answers.codes.toString());
    }

    /** Banner: the banner lands in the game's content view; a tap clicks, a long press closes. */
    private static void banner(Host host) {
        // Extra params go in key/value pairs; keys such as hight are sent exactly as spelled.
        banner(host, "2001", "CSJ", params("2001", "location", "8", "width", "80", "hight", "10"));
        banner(host, "2002", "GDT", params("2002", "location", "2", "offsetY", "5", "interval", "30"));
    }

    private static void banner(Host host, String adpos, String union, HashMap<String, Object> params) {
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        Host.Answers answers = show(host, "ad banner", "showAd " + adpos + " " + union + " location "
                + params.get("location"), params);
        check(answers.await(1) == 1, "banner shown");
        // The banner is taken to be the newest child of the content view.
        View view = content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The vertical gravity bits shifted right by 4 and the horizontal bits index these arrays.
        // For example, Gravity.TOP is 0x30, which gives 3 and prints "top", and Gravity.RIGHT is
        // 5, which prints "right". Only indexes 0 to 5 are covered.
        seen("ad banner", "in the content view", String.format("%s %s, %dx%d, margin %d,%d",
                new String[]{"", "centre", "", "top", "", "bottom"}[(lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) >> 4],
                new String[]{"", "centre", "", "left", "", "right"}[lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK],
                lp.width, lp.height, lp.leftMargin, lp.topMargin));
        // A tap must answer 3; a long press must answer 2 and detach the view from its parent.
        view.performClick();
        check(answers.await(2) == 3, "banner click");
        view.performLongClick();
        check(answers.await(3) == 2 && view.getParent() == null, "banner closed");
    }

    /** Splash: BnSplashActivity, started by the SDK, is run as Android would. */
    private static void splash(Host host) {
        // Only the first splash also checks that a second splash requested while it opens is
        // refused.
        splash(host, "3001", "CSJ", true);
        splash(host, "3002", "GDT", false);
    }

    private static void splash(Host host, String adpos, String union, boolean tryAnother) {
        Host.Answers answers = show(host, "ad splash", "showAd " + adpos + " " + union, params(adpos));
        Intent intent = started(host, BnSplashActivity.class.getName());
        if (tryAnother) {
            Host.Answers another = show(host, "ad splash", "showAd 3002 while 3001 opens", params("3002"));
            check(another.await(1) == 0, "a second splash");
        }
        // Only create() runs at first, so the logo and its background can be read before the
        // splash starts.
        ActivityController<BnSplashActivity> splash = Robolectric
                .buildActivity(BnSplashActivity.class, intent).create();
        ImageView logo = find(splash.get().findViewById(android.R.id.content), ImageView.class);
        // The logo's parent background is cast to ColorDrawable; any other drawable would throw
        // here.
        seen("ad splash", "BnSplashActivity opens", "logo " + (logo.getDrawable() != null) + " over #"
                + Integer.toHexString(((ColorDrawable) ((View) logo.getParent()).getBackground()).getColor()));
        // Running start, resume and visible lets the splash finish; the answers must then be
        // exactly 1 and 2, and the activity must be finishing.
        splash.start().resume().visible();
        answers.await(2);
        check(answers.codes.toString().equals("[1, 2]") && splash.get().isFinishing(), answers.codes.toString());
        splash.pause().stop().destroy();
    }

    /** Float ad: the float ad's click opens a download (5001) or a full screen page (5002). */
    private static void floatAd(Host host, String loadingId) {
        // A float ad's first answer is expected to be the click 3, with no shown answer before it.
        Host.Answers download = show(host, "ad float", "showAd 5001 float (download)",
                params("5001", "ad_function", "float", "loading_id", loadingId));
        check(download.await(1) == 3, "float click");
        // The download notification's large icon is loaded and unwrapped to read its size.
        Bitmap icon = ((BitmapDrawable) awaitDownload(host, "ad float", "5001").getLargeIcon().loadDrawable(host.activity)).getBitmap();
        seen("ad float", "notification icon", "the ad's app_icon, " + icon.getWidth() + "x" + icon.getHeight());

        // 5002 is loaded only here, since load() covers 5001 alone.
        String webId = load(host, "5002", "float, web page", 5).optString("loading_id");
        Host.Answers web = show(host, "ad float", "showAd 5002 float (web page)",
                params("5002", "ad_function", "float", "loading_id", webId));
        check(web.await(1) == 3, "float click");
        webPage(host, "ad float");

        // A loading_id that no load returned must be refused with 0.
        Host.Answers stale = show(host, "ad float", "showAd 5001 mistake: loading_id x",
                params("5001", "ad_function", "float", "loading_id", "x"));
        check(stale.await(1) == 0, "float with an unknown loading_id");
    }

    /** Waits for the float ad's full screen page, prints and closes it; gives the url it loaded. */
    public static String webPage(Host host, String job) {
        // The dialog appears asynchronously, so its tag is polled before it is read.
        Host.waitFor(() -> host.activity.getFragmentManager().findFragmentByTag("fullscreen_web_dialog") != null);
        DialogFragment dialog = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("fullscreen_web_dialog");
        View page = dialog.getDialog().getWindow().getDecorView();
        String url = shadowOf(find(page, WebView.class)).getLastLoadedUrl();
        // The close TextView's presence decides whether "bar" or "no bar" is printed.
        seen(job, "BnFullscreenWebDialog", url + (find(page, TextView.class, "关闭") == null ? ", no bar" : ", bar"));
        dialog.dismiss();
        return url;
    }

    /** The click reaches the monitor url, the APK comes down with its notification, the installer opens; gives the notification. */
    private static Notification awaitDownload(Host host, String job, String adpos) {
        // Waits first for an ACTION_VIEW start, then until the newest click recorded by the server
        // carries this adpos_id.
        Intent install = started(host, Intent.ACTION_VIEW);
        Host.waitFor(() -> !SdkServer.clicks().isEmpty()
                && adpos.equals(SdkServer.clicks().get(SdkServer.clicks().size() - 1).get("adpos_id")));
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0.
        Notification notice = shadowOf(manager).getNotification(0);
        seen(job, "click monitor", SdkServer.clicks().get(SdkServer.clicks().size() - 1));
        seen(job, "download notification", notice.extras.getCharSequence(Notification.EXTRA_TITLE) + " "
                + notice.extras.getCharSequence(Notification.EXTRA_TEXT));
        seen(job, "installer opened", install.getType() + " " + install.getData());
        return notice;
    }

    /** What the stats server got from the ad jobs, by event. */
    private static void adReports() {
        // TreeMap keeps the events sorted by name, so the printed map has a stable order.
        Map<String, Integer> events = new TreeMap<>();
        Host.waitFor(() -> {
            // Each poll counts the full report list again from zero.
            events.clear();
            for (Report.QDSDKLogAd report : SdkServer.adReports()) {
                events.merge(report.getEvent(), 1, Integer::sum);
            }
            return events.keySet().containsAll(Arrays.asList("req", "load", "view", "click", "reward", "err"));
        });
        seen("ad stats", "ad reports at the stats server", events);
    }

    /** Waits for the game to start an activity of the class (or action) given. */
    public static Intent started(Host host, String what) {
        // && binds tighter than ||, so a start matches on its action, or else on a non-null
        // component's class name.
        return host.started(next -> what.equals(next.getAction())
                || next.getComponent() != null && what.equals(next.getComponent().getClassName()));
    }

    /**
     * More is read in key/value pairs, and an odd trailing key is dropped. For example,
     * params("2002", "location", "2") gives adpos_id=2002 and location=2.
     */
    public static HashMap<String, Object> params(String adpos, String... more) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("adpos_id", adpos);
        for (int i = 0; i + 1 < more.length; i += 2) {
            params.put(more[i], more[i + 1]);
        }
        return params;
    }

    /** A line of what the host sees, beside the SDK's answers. */
    static void seen(String job, String what, Object data) {
        // Pads job and call to 14 and 34 columns so that these lines align with Host.print's
        // lines.
        System.out.println(String.format("%-14s %-34s => %s", job, what, data));
    }

    static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError("unexpected: " + what);
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of the type (with the text, when given) in the tree. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        // The node is checked before its children, giving a depth-first pre-order search; a text
        // match casts the view to TextView.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
