/*
 * Turns list scroll events into page loads: onScroll records whether the first row or the last row
 * is on screen, and when scrolling stops onScrollStateChanged asks IPageFunction for the next
 * page, or else the previous one.
 */
package yx.ListPage;

import android.widget.AbsListView;

/**
 * 滑动分页：滑到底部加载下一页，滑到顶部加载上一页；滑动中 isScrolling 为 true
 */
public class ListScollListenerImp implements AbsListView.OnScrollListener {
    public boolean isScrolling = false;
    private IPageFunction pageFunction;
    private boolean atTop = false;
    private boolean atBottom = false;

    public ListScollListenerImp(IPageFunction pageFunction) {
        this.pageFunction = pageFunction;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrolling = scrollState != SCROLL_STATE_IDLE;
        if (scrollState == SCROLL_STATE_IDLE) {
            if (atBottom) {
                pageFunction.nextPage();
            } else if (atTop) {
                pageFunction.prePage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        atTop = firstVisibleItem == 0;
        // When every row fits on screen both flags are true and the idle check picks nextPage.
        // With an empty list (total 0) only atTop is true, so stopping calls prePage.
        atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
