/*
 * A new parser runs for each response: Gson reads the body stream into the given type, then the
 * code, the payload and the token are checked in that order. Each failed check throws
 * IllegalStateException, and the server's message, where present, becomes the exception text.
 */
package com.mibelix.treatment.model.callback;

import com.google.gson.Gson;
import com.lzy.okgo.convert.Converter;
import com.mibelix.treatment.util.SpUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Parses the body into the BaseModel type it is given. A non-zero code, or a missing
 * data.comeback where the payload type is not Void, becomes an exception carrying the server's
 * message. A token in the answer is stored for the header of later requests.
 */
public class JsonConvert<T> implements Converter<T> {
    private Type type;

    public JsonConvert(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        // A missing body and a body Gson reads as null, such as an empty one, both lead to the
        // exception below.
        T result = body == null ? null : new Gson().<T>fromJson(body.charStream(), type);
        if (result == null) {
            throw new IllegalStateException("empty response");
        }
        // The given type must be BaseModel or a parameterized BaseModel; anything else throws
        // ClassCastException here.
        BaseModel<?> model = (BaseModel<?>) result;
        if (model.code != 0) {
            throw new IllegalStateException(model.message);
        }
        // Only a ParameterizedType such as BaseModel<Void> counts as Void: BaseModel<Void> with
        // null data passes, BaseModel<User> with null data throws, and a raw BaseModel.class is
        // treated as carrying data.
        boolean voidData = type instanceof ParameterizedType
                && ((ParameterizedType) type).getActualTypeArguments()[0] == Void.class;
        if (!voidData && (model.data == null || model.data.comeback == null)) {
            throw new IllegalStateException(model.message);
        }
        if (model.token != null) {
            // The token is stored only after every check has passed, so a failed answer never
            // replaces the saved token.
            SpUtils.putObject("token", model.token);
        }
        return result;
    }
}
