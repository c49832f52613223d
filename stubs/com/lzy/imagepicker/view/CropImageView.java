// Stand-in for jeasonlzy ImagePicker's CropImageView: only its crop shape is used (the crop is done by ImageGridActivity).
package com.lzy.imagepicker.view;

/**
 * This stub only holds the Style enum; the library's CropImageView is an ImageView that shows and
 * crops the picture itself.
 */
public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
