package utils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when the grid is scrolled to within a few items of its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 4;
    private final StaggeredGridLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean waiting = false;

    public EndlessScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        int lastVisible = 0;
        for (int position : layoutManager.findLastVisibleItemPositions(null))
            lastVisible = Math.max(lastVisible, position);
        // A shorter list means it was reloaded from its first page.
        if (total < previousTotal) {
            currentPage = 1;
            previousTotal = total;
            waiting = false;
        }
        if (waiting && total > previousTotal) {
            waiting = false;
            previousTotal = total;
        }
        if (!waiting && lastVisible + VISIBLE_THRESHOLD >= total) {
            currentPage++;
            waiting = true;
            onLoadMore(currentPage, total);
        }
    }
}
