// Stand-in for OkGo 3's Call: one execution of a request, handed to a CallAdapter by adapt().
package com.lzy.okgo.adapter;

import com.lzy.okgo.model.Response;

public interface Call<T> {

    /** Runs the request on the calling thread; failures come back inside the Response. */
    Response<T> execute();

    void cancel();

    /** A fresh, not yet executed copy of this call. */
    Call<T> clone();
}
