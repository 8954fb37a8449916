// Stand-in for the support library's android.support.v4.view.ViewPager (not served here): a small pager that
// shows its adapter's current page and nothing else (no swiping).
package android.support.v4.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    int currentItem;
    private int shownPosition;
    private Object shownPage;

    public ViewPager(Context context) {
        super(context);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            dropShownPage();
            this.adapter.pager = null;
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.pager = this;
            populate();
        }
    }

    public void setCurrentItem(int item) {
        if (adapter == null) {
            return;
        }
        currentItem = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (shownPage == null || shownPosition != currentItem) {
            populate();
        }
    }

    /** Takes the shown page down and puts the current one up; only the view of that page is visible. */
    private void populate() {
        dropShownPage();
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        currentItem = Math.min(currentItem, count - 1);
        shownPosition = currentItem;
        // The support ViewPager also builds neighbouring pages and calls startUpdate,
        // setPrimaryItem and finishUpdate; this stub does neither.
        shownPage = adapter.instantiateItem(this, currentItem);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(adapter.isViewFromObject(child, shownPage) ? View.VISIBLE : View.GONE);
        }
    }

    private void dropShownPage() {
        if (shownPage != null) {
            adapter.destroyItem(this, shownPosition, shownPage);
            shownPage = null;
        }
    }
}
