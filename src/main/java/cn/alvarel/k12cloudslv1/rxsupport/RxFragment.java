/*
 * Base for support-library fragments. It republishes the fragment lifecycle as FragmentEvent
 * values on a BehaviorSubject and writes every callback to the Bugly log under the tag
 * "BaseFragment". Subclasses call bindUntilEvent to end their Rx streams at a chosen event. Setup
 * callbacks emit after super and teardown callbacks emit before it. The log line always comes last
 * in each callback, after both the event and the super call.
 */
package cn.alvarel.k12cloudslv1.rxsupport;

import android.app.Activity;
import android.jiang.com.library.listener.NetTaskListener;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tencent.bugly.crashreport.BuglyLog;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.subjects.BehaviorSubject;

public abstract class RxFragment extends Fragment implements NetTaskListener {
    /**
     * Keeps the latest event for late subscribers. bindUntilEvent watches this subject for one
     * specific value, so only callbacks that run after subscribing can end a bound stream.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        // RxLifecycle.bindUntilEvent completes the upstream the first time the subject emits
        // exactly the given event. For example, bindUntilEvent(FragmentEvent.PAUSE) ends a stream
        // at the next onPause, whatever state it was subscribed in.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
        // getSimpleName is taken from the runtime class, so each log line names the concrete
        // subclass rather than this base class.
        BuglyLog.i("BaseFragment", "onAttach:" + this.getClass().getSimpleName());
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
        BuglyLog.i("BaseFragment", "onCreate:" + this.getClass().getSimpleName());
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        BuglyLog.i("BaseFragment", "onViewCreated:" + this.getClass().getSimpleName());
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
        BuglyLog.i("BaseFragment", "onStart:" + this.getClass().getSimpleName());
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
        BuglyLog.i("BaseFragment", "onResume:" + this.getClass().getSimpleName());
    }

    @CallSuper
    @Override
    public void onPause() {
        // PAUSE is sent before super.onPause so bound streams stop while the fragment is still
        // resumed; the log follows super.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
        BuglyLog.i("BaseFragment", "onPause:" + this.getClass().getSimpleName());
    }

    @CallSuper
    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
        BuglyLog.i("BaseFragment", "onStop:" + this.getClass().getSimpleName());
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
        BuglyLog.i("BaseFragment", "onDestroyView:" + this.getClass().getSimpleName());
    }

    @CallSuper
    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
        BuglyLog.i("BaseFragment", "onDestroy:" + this.getClass().getSimpleName());
    }

    @CallSuper
    @Override
    public void onDetach() {
        // DETACH is the last event this subject ever emits for the fragment instance.
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
        BuglyLog.i("BaseFragment", "onDetach:" + this.getClass().getSimpleName());
    }
}
