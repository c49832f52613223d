// Stand-in for OkGo 3's CacheMode: NO_CACHE (the default) or REQUEST_FAILED_READ_CACHE (a failed request answers with the last good body kept under the request's cache key).
package com.lzy.okgo.cache;

/**
 * The library's enum also has DEFAULT, IF_NONE_CACHE_REQUEST and FIRST_CACHE_THEN_REQUEST.
 */
public enum CacheMode {
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE
}
