/*
 * A single-line ticker built on TextSwitcher. setText(size, padding, color) installs the factory
 * that builds both switcher children, setAnimTime sets the slide animations, and setTextList loads
 * the rows. startAutoScroll posts a main-thread task that shows the next row and reposts itself
 * every stillTime milliseconds. A click on either child reports currentId, the row on screen, to
 * the listener. The factory must be installed before setTextList, because setCurrentText needs the
 * children the factory creates.
 */
package com.teltator.carhelper.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 上下滚动的公告栏：每隔一段时间换下一行，点击时回调当前行的位置
 */
public class VerticalTextview extends TextSwitcher {

    private float textSize;
    private int padding;
    private int textColor;
    private long stillTime;
    private final ArrayList<String> textList = new ArrayList<>();
    /**
     * Stays -1 until setTextList sets it to 0; ticks leave it unchanged while the list is empty.
     */
    private int currentId = -1;
    private OnItemClickListener itemClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!textList.isEmpty()) {
                // Wraps around, so with three rows currentId goes 0, 1, 2, 0. setText plays the in
                // and out animations.
                currentId = (currentId + 1) % textList.size();
                setText(textList.get(currentId));
            }
            // Reposts even when the list is empty, so a list set later is picked up on the next
            // tick. With stillTime still 0, it reposts at once.
            handler.postDelayed(this, stillTime);
        }
    };

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置字号、内边距和颜色
     */
    public void setText(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
        // The switcher builds its two children while the factory is being set, so later field
        // changes do not restyle existing rows.
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setTextSize(VerticalTextview.this.textSize);
                textView.setPadding(VerticalTextview.this.padding, VerticalTextview.this.padding,
                        VerticalTextview.this.padding, VerticalTextview.this.padding);
                textView.setTextColor(VerticalTextview.this.textColor);
                textView.setSingleLine();
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // Reports the index of the row currently shown, whichever child view
                            // was tapped.
                            itemClickListener.onItemClick(currentId);
                        }
                    }
                });
                return textView;
            }
        });
    }

    public void setTextStillTime(long time) {
        stillTime = time;
    }

    public void setAnimTime(long animDuration) {
        // Offsets are in pixels: the new row rises from 100 px below while the old row leaves to
        // 100 px above, both over the same duration.
        Animation in = new TranslateAnimation(0, 0, 100, 0);
        in.setDuration(animDuration);
        Animation out = new TranslateAnimation(0, 0, 0, -100);
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * 开始滚动；列表还没设置时先空转，设置后从第一行开始
     */
    public void startAutoScroll() {
        // Call once. Each call starts another self-reposting loop on the same handler.
        handler.post(scrollTask);
    }

    public void setTextList(ArrayList<String> titles) {
        textList.clear();
        textList.addAll(titles);
        // Shows row 0 without animation and resets the position, so the next tick moves to row 1.
        // An empty list throws at get(0).
        currentId = 0;
        setCurrentText(textList.get(0));
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
