/*
 * The fields are public and Gson fills them by name; JsonConvert checks code, data and token, and
 * the payload type T is supplied through the Type it is given.
 */
package com.mibelix.treatment.model.callback;

import java.io.Serializable;

/**
 * Wrapper of every server answer: {"code":0,"message":...,"data":{"comeback":...,"total":N}}.
 * A failure carries a non-zero code and a message and no data; login, register and updateMobile
 * also carry a top-level token.
 */
public class BaseModel<T> implements Serializable {
    public int code;
    public String message;
    public Data<T> data;
    public String token;

    public static class Data<T> implements Serializable {
        public T comeback;
        public int total;
    }
}
