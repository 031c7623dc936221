// Stand-in for SuperTextView (com.allen.library, not served here): a row with a left and a right
// text, only the members this app calls.
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {

    private final TextView left;
    private final TextView right;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(32, 0, 32, 0);
        left = new TextView(context);
        right = new TextView(context);
        right.setGravity(Gravity.END);
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public SuperTextView setLeftString(CharSequence string) {
        left.setText(string);
        return this;
    }

    public SuperTextView setRightString(CharSequence string) {
        right.setText(string);
        return this;
    }
}
