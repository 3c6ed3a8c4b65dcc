/*
 * ImageView that sizes itself to a fixed aspect, taking one side from the measure spec and
 * deriving the other. A non-negative ratio attribute gives height divided by width; otherwise the
 * drawable's intrinsic proportions are used, and with no drawable the normal ImageView measuring
 * applies. prefer 0 keeps the spec width, and any other value keeps the spec height.
 */
package cc.pk.edas.tmcv.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.pk.edas.tmcv.android.R;

public class  AutoRatioImageview  extends ImageView {
    public float ratio = -1f;
    public int prefer = 0;

    //构造方法
    public AutoRatioImageview(Context context) {
        super(context);
    }

    /**
     * This constructor does not read the styled attributes, so ratio and prefer keep their
     * defaults.
     */
    public AutoRatioImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoRatioImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
        if (ta != null) {
            ratio = ta.getFloat(R.styleable.AutoRatioImageView_ratio, -1f);
            prefer = ta.getInt(R.styleable.AutoRatioImageView_prefer, 0);
            ta.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (ratio < 0) {
            if (getDrawable() == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int width = getDrawable().getIntrinsicWidth();
                int height = getDrawable().getIntrinsicHeight();
                if (prefer == 0) {
                    int newWidth = sizeWidth;
                    // Integer math that multiplies first: a 200x100 drawable in a 600 px wide spec
                    // gives 600*100/200 = 300 px height.
                    int newHeight = newWidth * height / width;
                    setMeasuredDimension(newWidth, newHeight);
                } else {
                    int newHeight = sizeHeight;
                    int newWidth = newHeight * width / height;
                    setMeasuredDimension(newWidth, newHeight);
                }
            }
        } else {
            if (prefer == 0) {
                int newWidth = sizeWidth;
                // Truncated toward zero: width 600 with ratio 0.75 gives height 450, and width 601
                // also gives 450.
                int newHeight = (int) (sizeWidth * ratio);
                setMeasuredDimension(newWidth, newHeight);
            } else {
                int newHeight = sizeHeight;
                // Inverse of the width case: height 450 with ratio 0.75 gives width 600.
                int newWidth = (int) (sizeHeight / ratio);
                setMeasuredDimension(newWidth, newHeight);
            }
        }
    }
}
