// Stand-in for OkGo 3's Progress: bytes of a request body written so far and in all.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
}
