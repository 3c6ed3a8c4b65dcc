/*
 * Stand-in for the GIF view library com.ant.liao (not served here): inflates from XML and shows
 * the first frame of the GIF that setGifImage names.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int rawResId) {
        setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(rawResId)));
    }
}
