// Stand-in for OkGo 3's Converter: turns the raw OkHttp response into the value a request hands on.
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {

    T convertResponse(Response response) throws Throwable;
}
