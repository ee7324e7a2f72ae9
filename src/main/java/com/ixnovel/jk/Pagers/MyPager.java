/*
 * Gates ViewPager's touch handling on a single flag set by setPagingEnabled.
 */
package com.ixnovel.jk.Pagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem keeps working either way.
 */
public class MyPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public MyPager(Context context) {
        super(context);
    }

    /**
     * Needed for inflation from layout XML.
     */
    public MyPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the flag is off, returning false here and from onInterceptTouchEvent means the
        // pager neither drags nor takes touches, which then go to its children.
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
