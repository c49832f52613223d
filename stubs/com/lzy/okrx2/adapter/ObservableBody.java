// Stand-in for OkRx2's ObservableBody: adapt() gives an Observable that runs the call when subscribed and emits the converted body (failures go to onError).
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public class ObservableBody<T> implements CallAdapter<T, Observable<T>> {

    @Override
    public Observable<T> adapt(final Call<T> call) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                final Call<T> running = call.clone();
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        running.cancel();
                    }
                });
                Response<T> response = running.execute();
                if (response.isSuccessful()) {
                    emitter.onNext(response.body());
                    emitter.onComplete();
                } else {
                    emitter.tryOnError(response.getException());
                }
            }
        });
    }
}
