package com.example.bngame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.SdkServer;

/**
 * What the host does around the game under Robolectric: starts the server stand-in, runs the
 * game's activity, lets time pass, taps dialogs and answers permission requests, and prints one
 * line for each answer the SDK gives.
 */
public class Host {

    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;

    public Host() throws Exception {
        // Bugly reports to the server stand-in too: no run sends anything elsewhere.
        CrashReport.setServerUrl(SdkServer.start() + "/bugly/rqd/async");
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    /** The answers of inited()'s init, set once the SDK is initialised: its singletons outlive each test method of a class. */
    public static Answers init;

    /**
     * A started game whose SDK is initialised: permissions asked and granted, init answered 1.
     * For the tests, which each begin from there; after the first call in a process the SDK
     * already is, and only a new game starts.
     */
    public static Host inited() throws Exception {
        Host host = new Host();
        if (init != null) {
            return host;
        }
        Answers permissions = new Answers("permissions", "onRequestRunPermission");
        BnQdSDK.getInstance().onRequestRunPermission(host.activity,
                Arrays.asList(Manifest.permission.READ_PHONE_STATE), permissions);
        host.answerPermissions(true);
        permissions.await(1);
        init = new Answers("init", "init");
        BnQdSDK.getInstance().init(host.activity, new HashMap<String, Object>(), init);
        if (init.await(1) != 1) {
            throw new AssertionError("init failed: " + init.lastData());
        }
        return host;
    }

    /** Runs what is due on the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("no answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the game starts an activity that matches, and gives its intent; other starts are passed over. */
    public Intent started(Predicate<Intent> which) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && which.test(next)) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lets the given time pass on the main looper, running the timers due in it. */
    public static void passTime(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Answers the SDK's last permission request as Android does: through the activity's result
     * dispatch, which also ends the request, so the game may ask again.
     */
    public void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
    }

    /** Android's view of the app: in front or not, as ActivityManager reports it. */
    public void setForeground(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest alert dialog. */
    public static void tapDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints one line: the job, the call, and what came back. */
    public static void print(String job, String call, int code, Object data) {
        System.out.println(String.format("%-14s %-34s -> %d %s", job, call, code, data));
    }

    /** An ICallBack that keeps every answer and prints it under its job and call. */
    public static class Answers implements ICallBack {
        private final String job;
        private final String call;
        public final List<Integer> codes = new ArrayList<>();
        public final List<JSONObject> data = new ArrayList<>();

        public Answers(String job, String call) {
            this.job = job;
            this.call = call;
        }

        @Override
        public void result(int code, JSONObject json) {
            codes.add(code);
            data.add(json);
            print(job, call, code, json);
        }

        /** Waits for the n-th answer and gives its code. */
        public int await(int n) {
            waitFor(() -> codes.size() >= n);
            return codes.get(n - 1);
        }

        public int last() {
            return codes.get(codes.size() - 1);
        }

        public JSONObject lastData() {
            return data.get(data.size() - 1);
        }
    }
}
