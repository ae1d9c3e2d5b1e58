/*
 * Calls lazyLoad each time the fragment is unhidden, and on the first onResume only if it is
 * user-visible then.
 */
package cn.alvarel.k12cloudslv1;

public abstract class BaseIndexFragment extends BaseFragment {

    private boolean dataLoaded;

    /**
     * 重新显示时加载数据
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if (!hidden) {
            lazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!dataLoaded) {
            if (getUserVisibleHint()) {
                lazyLoad();
            }
            // Set even when not visible, so later resumes never load; after that, loads come only
            // from onHiddenChanged(false).
            dataLoaded = true;
        }

    }

    // 懒加载
    protected abstract void lazyLoad();
}
