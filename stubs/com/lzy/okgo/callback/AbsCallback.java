// Stand-in for OkGo 3's AbsCallback: a Callback whose onError logs the exception and whose uploadProgress does nothing.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onError(Response<T> response) {
        Log.e("OkGo", "request failed", response.getException());
    }

    @Override
    public void uploadProgress(Progress progress) {
    }
}
