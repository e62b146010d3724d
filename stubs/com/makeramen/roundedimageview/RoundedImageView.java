// Stand-in for RoundedImageView (a library Maven Central does not serve): an ImageView.
package com.makeramen.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean oval;
    public boolean mutateBackground;

    /**
     * Stores the flag only; nothing is clipped to an oval here.
     */
    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public void mutateBackground(boolean mutate) {
        mutateBackground = mutate;
    }
}
