package com.dorberix.music.audiosongs

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore once each time the grid is scrolled within a few rows of its end; it asks again
 * only after the number of items has changed.
 */
abstract class EndlessRecyclerViewScrollListener(
    private val layoutManager: GridLayoutManager
) : RecyclerView.OnScrollListener() {
    /**
     * Five rows' worth of items, so the point where more is asked for moves with the column count:
     * with 3 columns it is 15 items before the end.
     */
    private val visibleThreshold = 5 * layoutManager.spanCount
    private var currentPage = 0
    private var previousTotalItemCount = 0
    private var loading = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        // A shorter list is a new result set, so paging starts again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0
        }
        // Any change in count, growth or a new result set, means the last request was answered, so
        // another may be asked.
        if (totalItemCount != previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        // With 20 items, 3 columns and position 5 the last one shown, 5 + 15 >= 20, so page 1 is
        // asked for.
        if (!loading && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= totalItemCount) {
            loading = true
            currentPage++
            onLoadMore(currentPage, totalItemCount, recyclerView)
        }
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}
