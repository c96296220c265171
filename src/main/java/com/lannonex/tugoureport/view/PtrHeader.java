/*
 * Connects PtrHeaderView to a PtrFrameLayout by turning the frame's UI callbacks into header
 * states and wheel progress. A reset stops the spinner, and refresh begin and complete set the
 * refreshing and complete states. During a pull the text switches between normal and ready as the
 * position crosses the refresh offset. While the wheel is not spinning, its progress follows the
 * pull percentage, capped at 1.
 */
package com.lannonex.tugoureport.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrHeader extends PtrHeaderView implements PtrUIHandler {
    public PtrHeader(Context context) {
        super(context);
    }

    public PtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        if (getHeaderProgressBar().isSpinning())
            getHeaderProgressBar().stopSpinning();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        statusPull(frame);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setState(STATE_REFRESHING);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setState(STATE_COMPLETE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        // The text changes only when the position crosses the refresh offset, in either direction,
        // while touched and in the prepare status. Moves that stay on one side leave it as is.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            //拉下没到头
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                statusPull(frame);
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            //拉下超过头部
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE)
                statusRelease(frame);
        }
        // The percentage passes 1 when pulled beyond the refresh offset, so it is capped and the
        // wheel stops at full; for example 1.4 becomes 1.
        float percent = Math.min(1f, ptrIndicator.getCurrentPercent());
        updateProgress(percent);
    }

    /**
     * Both status methods do nothing when the frame is in pull-to-refresh mode, so the normal and
     * ready texts switch only in release-to-refresh mode.
     */
    public void statusRelease(PtrFrameLayout frame) {
        //松开刷新的状态
        if (!frame.isPullToRefresh())
            setState(STATE_READY);
    }

    public void statusPull(PtrFrameLayout frame) {
        //下拉刷新状态
        if (!frame.isPullToRefresh())
            setState(STATE_NORMAL);
    }

    /**
     * Skipped while the wheel spins, which starts when STATE_REFRESHING is entered and stops on
     * onUIReset.
     */
    public void updateProgress(float percent) {
        if (!getHeaderProgressBar().isSpinning()) {
            getHeaderProgressBar().setProgress(percent);
            invalidate();
        }
    }
}
