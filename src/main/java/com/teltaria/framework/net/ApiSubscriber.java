package com.teltaria.framework.net;

import java.io.IOException;

public class ApiSubscriber<T> extends io.reactivex.observers.DisposableObserver<T> {

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * ApiException is checked first so it never counts as a network error, though it is an
     * IOException.
     */
    protected boolean isNetworkError(Throwable e) {
        if (e instanceof ApiException) {
            return false;
        }
        if (e instanceof IOException) {
            return true;
        }
        return false;
    }

    protected boolean isSessionExpired(Throwable e) {
        // Only an ApiException with code 100 counts; every other throwable returns false.
        if (e instanceof ApiException) {
            return ((ApiException) e).code == 100;
        }
        return false;
    }
}
