package com.velrevel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of the device search status that also takes the animated (GIF) status images.
 */
public class CustormImageView extends ImageView {

    public CustormImageView(Context context) {
        super(context);
    }

    public CustormImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the GIF resource (its first frame; the frames are not animated).
     */
    public void setGif(Context context, int resId) {
        setImageResource(resId);
    }
}
