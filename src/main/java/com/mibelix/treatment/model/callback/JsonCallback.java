/*
 * Connects OkGo callbacks to the app's response envelope: convertResponse runs JsonConvert with
 * the full BaseModel type, then passes the checked model to convert, which picks out the value. An
 * exception from either step ends the request in OkGo's error path instead of onSuccess.
 */
package com.mibelix.treatment.model.callback;

import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Callback for OkGo's execute(): the body is parsed and checked by JsonConvert as the given
 * BaseModel type, and convert() picks the value that onSuccess receives.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private Type type;

    /**
     * type must be the full BaseModel<...> type, e.g. one built with a Gson TypeToken, because
     * JsonConvert casts its result to BaseModel.
     */
    public JsonCallback(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // The generics are erased at run time, so the passed Type, not T, tells Gson what to
        // build.
        BaseModel<T> model = new JsonConvert<BaseModel<T>>(type).convertResponse(response);
        return convert(model);
    }

    public abstract T convert(BaseModel<T> data) throws Exception;
}
