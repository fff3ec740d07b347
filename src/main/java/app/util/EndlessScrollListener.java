package app.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore with the next page number once the last visible item comes within
 * visibleThreshold of the end of the list.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    public int visibleThreshold = 5;
    // The current offset index of data you have loaded
    public int currentPage = 0;
    // The total number of items in the dataset after the last load
    public int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = true;
    // Sets the starting page index
    public int startingPageIndex = 0;

    public RecyclerView.LayoutManager mLayoutManager;

    /**
     * GridLayoutManager is a subclass of LinearLayoutManager, so either can be passed here.
     */
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view, int dy);

    // Called on every scroll; requests the next page when the end of the list comes near
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = mLayoutManager.getItemCount();

        if (this.mLayoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) this.mLayoutManager;
            // last visible position of every span
            int[] lastVisibleItemPositions = staggeredManager.findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (this.mLayoutManager instanceof GridLayoutManager) {
            // Grid is tested before Linear because every GridLayoutManager is also a
            // LinearLayoutManager.
            lastVisibleItemPosition = ((GridLayoutManager) this.mLayoutManager).findLastVisibleItemPosition();
        } else if (this.mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) this.mLayoutManager).findLastVisibleItemPosition();
        }

        // If the total item count is zero and the previous isn't, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            // A shrinking count resets paging; loading is re-armed only for an empty list, so the
            // next non-empty load is accepted.
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            // Any growth in the item count ends the pending load, e.g. going from 20 to 40 items.
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            // E.g. with threshold 5, 40 items and last visible 36: 36 + 5 = 41 > 40, so
            // currentPage goes from 1 to 2 and 40 is passed as the count.
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view, dy);
            // Further requests are blocked until the item count grows again.
            loading = true;
        }
    }

    /**
     * Returns the largest entry, seeded from the first so that all-negative arrays work; returns 0
     * for an empty array.
     */
    private int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }
}
