package com.valtabex.android.common.widget.pulltorefresh;

/**
 * Told when a {@link PtrFrameLayout} starts a refresh.
 */
public interface PtrHandler {
    void onRefreshBegin(PtrFrameLayout frame);
}
