package com.a.observable;

import io.reactivex.g;
import io.reactivex.l;

/**
 * An Observable that emits an initial value right after subscribing.
 */
public abstract class InitialValueObservable<T> extends g<T> {

    protected abstract void subscribeActual(l<? super T> observer);

    protected abstract T initialValue();

    /**
     * Runs subscribeActual before emitting, so the observer gets onSubscribe first and then the
     * initial value.
     */
    @Override
    protected final void a(l<? super T> observer) {

        this.subscribeActual(observer);

        observer.onNext(this.initialValue());
    }
}
