package unnamed;

import androidx.annotation.NonNull;

/**
 * Told when the user pulls a refresh layout down to refresh.
 */
public interface OnRefreshListener {

    /**
     * refreshLayout is the layout being refreshed and is annotated non-null.
     */
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
