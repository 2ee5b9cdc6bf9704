/*
 * Builds the share dialog's view in code: a gray heading row, then one black row for each entry
 * given to setData. setData and setOnShareLitsener must be called before the dialog is shown,
 * because onCreateView reads those fields when it makes the rows. A tap dismisses the dialog first
 * and then passes the entry's type and the extra string to BnShareSdk.share.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.List;

/**
 * 分享弹窗：lists the share entries; a tap closes it and starts that share, whose result goes to
 * the listener.
 */
public class BnShareDialogFragment extends DialogFragment {

    private static final String TAG = "BnShareDialogFragment";

    private String extra;
    private List<ShareViewEntity> dataList;
    private OnShareLitsener onShareLitsener;

    public void setData(String extra, List<ShareViewEntity> dataList) {
        this.extra = extra;
        this.dataList = dataList;
    }

    public void setOnShareLitsener(OnShareLitsener onShareLitsener) {
        this.onShareLitsener = onShareLitsener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(newItem("分享到", Color.GRAY));
        // Without data only the heading shows; an empty list gives the same view.
        if (dataList != null) {
            // entity is final, so each click handler keeps its own entry, while extra and the
            // listener are read from the fields when the row is tapped.
            for (final ShareViewEntity entity : dataList) {
                TextView item = newItem(entity.name, Color.BLACK);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SmallLog.show(TAG, "share to " + entity.type);
                        dismiss();
                        BnShareSdk.getInstance().share(entity.type, extra, onShareLitsener);
                    }
                });
                root.addView(item);
            }
        }
        return root;
    }

    private TextView newItem(String text, int color) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        // 14 dp turned into pixels for the screen density, e.g. 42 px at 3x; the left and right
        // padding is three times that, 126 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        textView.setPadding(padding * 3, padding, padding * 3, padding);
        return textView;
    }
}
