/*
 * A GridView that, when its layout height is wrap_content, is measured against a huge AT_MOST
 * height so it grows to fit all its rows. Any other height is measured as given.
 */
package com.daltabex.winmoney.ui.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int expandSpec;
        // if height is wrap content, let the grid take all the height it needs
        if(getLayoutParams().height == LayoutParams.WRAP_CONTENT){
            // The shift keeps the size within the bits a MeasureSpec has for size, since its top
            // two bits hold the mode.
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            expandSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
