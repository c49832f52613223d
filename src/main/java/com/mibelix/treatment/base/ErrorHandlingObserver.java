/*
 * Base RxJava observer: subclasses supply onSubscribe and onNext, every error is logged and
 * toasted, and completion does nothing.
 */
package com.mibelix.treatment.base;

import com.mibelix.treatment.util.LogUtils;
import com.mibelix.treatment.util.ToastUtils;

import io.reactivex.Observer;

/**
 * Observer whose errors are logged and shown to the user as a toast of their message.
 */
public abstract class ErrorHandlingObserver<T> implements Observer<T> {

    @Override
    public void onError(Throwable e) {
        LogUtils.e("request error: " + e);
        ToastUtils.show(e.getMessage());
    }

    @Override
    public void onComplete() {

    }
}
