// Stand-in for OkGo 3's CallAdapter: turns a request's Call into what adapt() returns.
package com.lzy.okgo.adapter;

public interface CallAdapter<T, R> {

    R adapt(Call<T> call);
}
