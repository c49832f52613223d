// Stand-in for jeasonlzy ImagePicker's ImageItem: one picked picture (file name and path).
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;
}
