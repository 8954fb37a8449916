// Stand-in for the support library's android.support.v4.view.PagerAdapter (not served here): the View-based
// page callbacks that the code overrides, and notifyDataSetChanged.
package android.support.v4.view;

import android.view.View;

public abstract class PagerAdapter {
    ViewPager pager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Adds the page's view to the container and returns the object that stands for the page. */
    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    /** The shown page stays while its position is still in range, as it does when a page keeps its position. */
    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.setCurrentItem(pager.currentItem);
        }
    }
}
