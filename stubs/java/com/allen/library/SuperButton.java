// Stand-in for SuperButton (com.allen.library, not served here): a plain button.
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SuperButton extends AppCompatButton {

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
