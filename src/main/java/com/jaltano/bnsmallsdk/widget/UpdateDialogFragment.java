/*
 * Builds the update notice in code as a dialog that can't be cancelled: a title, a message and one
 * button that dismisses it. setData and setOnDismissListener fill plain fields, so they must be
 * called before the fragment is shown. Every way the dialog closes goes through onDismiss, which
 * tells the listener.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * The version-update notice from init: title, message and one button that closes it. However it
 * goes away, the listener hears it once.
 */
public class UpdateDialogFragment extends DialogFragment {

    private String title;
    private String content;
    private String btnMsg;
    private OnDismissListener onDismissListener;

    public static UpdateDialogFragment newInstance() {
        return new UpdateDialogFragment();
    }

    public void setData(String title, String content, String btnMsg) {
        this.title = title;
        this.content = content;
        this.btnMsg = btnMsg;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set on the fragment, so it applies to the dialog: back and taps outside don't close it,
        // which leaves the button as the only way out.
        setCancelable(false);

        // 20 dp around the panel; the message gets half of that, 10 dp, above and below it.
        int pad = dp(20);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        TextView contentView = new TextView(getActivity());
        contentView.setText(content);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(contentView);

        Button button = new Button(getActivity());
        button.setText(btnMsg);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() leads to onDismiss below, so the button press reaches the listener
                // through the same path as any other dismissal.
                dismiss();
            }
        });
        root.addView(button);

        dialog.setContentView(root);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so the fragment is removed before the listener reacts, for example by
        // going on with init.
        super.onDismiss(dialog);
        // Without a listener the dialog just closes, and nothing is logged.
        if (onDismissListener != null) {
            SmallLog.show("UpdateDialogFragment", "update dialog dismissed");
            onDismissListener.dismiss();
        }
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen and truncates the result. For example, 20 dp at
        // density 2.0 gives 40 px, and at density 1.5 gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
