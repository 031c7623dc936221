/*
 * A row of equal-width, non-focusable cells that only display text. setEtNumber rebuilds the
 * cells, then setText fills them with one string per cell. For example, 京B67890 split into seven
 * strings puts 京 in cell 0 and 0 in cell 6.
 */
package com.teltator.carhelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 一字一格的输入框，首页用它显示车牌号
 */
public class VerifyCodeEditText extends LinearLayout {

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置格子数
     */
    public void setEtNumber(int number) {
        removeAllViews();
        for (int i = 0; i < number; i++) {
            EditText editText = new EditText(getContext());
            editText.setGravity(Gravity.CENTER);
            editText.setFocusable(false);
            // Width 0 with weight 1 gives each cell an equal share of the row.
            addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * 依次填入每一格
     */
    public void setText(String[] texts) {
        // Must follow setEtNumber with at least texts.length cells. Cells beyond texts.length keep
        // their previous text.
        for (int i = 0; i < texts.length; i++) {
            ((EditText) getChildAt(i)).setText(texts[i]);
        }
    }
}
