/*
 * Gives dialog fragments a shared setup and lifecycle plumbing. onCreateView inflates the subclass
 * layout, binds it, calls initViews, and registers the fragment on the default EventBus if its
 * class declares subscribers; onDestroyView unregisters it. Each lifecycle callback pushes its
 * event into a BehaviorSubject, which lifecycle() turns into a transformer. Streams composed with
 * that transformer end at the matching closing event.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the anchor task dialogs: inflates getLayoutId(), binds it with ButterKnife, then calls
 * initViews(). A subclass with {@link Subscribe} methods is registered on the default EventBus
 * while its views exist. Requests end with the view through lifecycle() / bindToLifecycle().
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * A BehaviorSubject replays the latest event, so a stream bound late still learns the current
     * stage.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    public abstract int getLayoutId();

    public abstract void initViews();

    public final <T> LifecycleTransformer<T> lifecycle() {
        // bindFragment ends a stream at the event paired with the last one seen; a stream bound
        // after CREATE_VIEW completes at DESTROY_VIEW.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return lifecycle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        // initViews runs after binding, so the bound fields are already set.
        initViews();
        // The isRegistered check avoids a second registration, which EventBus refuses with an
        // exception.
        if (hasSubscribers() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Closing events are sent before the super call and opening events after it, so bound
        // streams end while the fragment is still in the earlier state.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        // Unregistering along with the view means no events are delivered while no views exist.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    public void showMessage(String message) {
        // No toast is shown once the fragment is detached and getActivity returns null.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** EventBus refuses to register a class without @Subscribe methods. */
    private boolean hasSubscribers() {
        // getMethods lists only public methods, inherited ones included, so a subscriber method
        // must be public to count here.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
