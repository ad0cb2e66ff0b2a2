package unnamed;

/**
 * A pull-to-refresh layout as its users drive it: enable pulling, start a refresh, end one.
 */
public interface RefreshLayout {

    void setEnableRefresh(boolean enable);

    void setEnableLoadMore(boolean enable);

    void autoRefresh();

    void onRefreshComplete();
}
