/*
 * Stand-in for net.steamcrafted.materialiconlib.MaterialIconView (Material Icon Library), which no
 * registry serves here: an image view that shows the icon its layout gives it.
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class MaterialIconView extends AppCompatImageView {
    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
