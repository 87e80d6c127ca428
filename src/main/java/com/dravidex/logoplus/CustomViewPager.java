/*
 * A ViewPager whose swiping can be switched off at run time through setPagingEnabled; paging is on
 * by default. When it is off, both touch hooks return false, so the pager neither intercepts
 * events from its children nor consumes them itself.
 */
package com.dravidex.logoplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean isPagingEnabled=true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        if (this.isPagingEnabled){
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(this.isPagingEnabled){return super.onTouchEvent(event);}
        return false;
    }

    public void setPagingEnabled(boolean pagingEnabled) {isPagingEnabled=pagingEnabled;}
}
