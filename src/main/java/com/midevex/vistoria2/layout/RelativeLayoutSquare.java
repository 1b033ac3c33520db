/*
 * A RelativeLayout that measures with its width spec on both axes, so its height follows the width
 * it is given instead of the height. When the width is exact, the layout comes out square. The
 * constructors only forward to RelativeLayout.
 */
package com.midevex.vistoria2.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutSquare extends RelativeLayout {
    public RelativeLayoutSquare(Context context) {
        super(context);
    }

    public RelativeLayoutSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded here.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
