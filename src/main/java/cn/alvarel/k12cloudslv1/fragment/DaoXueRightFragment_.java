/*
 * Subclass of DaoXueRightFragment that wires up its view. onCreate lets init_ register this
 * fragment as listener on the fragment's own notifier. onCreateView inflates fragment_daoxue_right
 * when the parent supplies no view. onViewCreated then fires the notifier so onViewChanged can
 * bind recyclerView. onDestroyView clears both references so the next view creation rebinds them.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DaoXueRightFragment_ extends DaoXueRightFragment
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View rootView;

  @Override
  public void onCreate(Bundle bundle) {
    // The fragment's notifier is swapped in only while init_ runs, so the registration lands on
    // it. The previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // A view from the parent wins. Otherwise the layout is inflated with attachToRoot false,
    // because the fragment's container adds the view itself.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_daoxue_right, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    recyclerView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Like {@link Activity#findViewById(int)} but scoped to this fragment.
   *
   * @param id the ID of the view to find
   * @param <T> the view's type
   * @return the view if found or null otherwise
   */
  @SuppressWarnings({ "unchecked" })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, since rootView is null then.
    return (T) (rootView == null ? null: rootView.findViewById(id));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    recyclerView = (MultiRecyclerView) hasViews.internalFindViewById(R.id.daoxue_special_recycler);
  }
}
