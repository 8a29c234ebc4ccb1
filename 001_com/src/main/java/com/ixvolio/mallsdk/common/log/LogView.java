/*
 * Shows the SDK's recent log lines in a scrollable panel. The constructor builds one TextView as
 * the ScrollView's only child, and refresh copies into it the lines AppLogger holds at that
 * moment.
 */
package com.ixvolio.mallsdk.common.log;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvolio.mallsdk.common.utils.AppLogger;

import java.util.List;

/**
 * A semi-transparent dark panel showing the SDK's recent log lines in light monospace text.
 */
public class LogView extends ScrollView {

    private final TextView mTextView;

    public LogView(Context context) {
        super(context);
        setBackgroundColor(0xCC000000);

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.parseColor("#FFE0E0E0"));
        mTextView.setTypeface(Typeface.MONOSPACE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // 8 dp in pixels, e.g. 24 at density 3; the cast truncates any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        mTextView.setPadding(padding, padding, padding, padding);
        addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the text with the current lines, one per row, and scrolls to the newest one.
     */
    public void refresh() {
        List<String> lines = AppLogger.getInstance().getRecentLines();
        mTextView.setText(lines == null ? "" : TextUtils.join("\n", lines));
        // Posted because the new text is not laid out yet, so scrolling now would stop at the old
        // bottom.
        post(() -> fullScroll(FOCUS_DOWN));
    }
}
