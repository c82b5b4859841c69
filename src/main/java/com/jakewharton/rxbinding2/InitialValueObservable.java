package com.jakewharton.rxbinding2;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * An Observable that emits an initial value right after subscribing.
 */
public abstract class InitialValueObservable<T> extends Observable<T> {

    protected abstract void subscribeListener(Observer<? super T> observer);

    protected abstract T initialValue();

    /**
     * Runs subscribeListener before emitting, so the observer gets onSubscribe first and then the
     * initial value.
     */
    @Override
    protected final void subscribeActual(Observer<? super T> observer) {

        this.subscribeListener(observer);

        observer.onNext(this.initialValue());
    }
}
