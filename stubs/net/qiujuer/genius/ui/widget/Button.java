/*
 * Stand-in for net.qiujuer.genius.ui.widget.Button (Genius-Android UI), which no registry serves
 * here: a plain AppCompat button.
 */
package net.qiujuer.genius.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class Button extends AppCompatButton {
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
