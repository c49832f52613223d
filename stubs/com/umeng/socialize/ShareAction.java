// Stand-in for Umeng share's ShareAction (no social network here): open() shows the share board with the given
// platforms; the chosen one is kept and share() logs what is shared (title, link, description, thumbnail size) and
// reports onStart, then onResult, to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPlatform(displayList[which]).share();
                    }
                })
                .show();
    }

    /**
     * Umeng reports onError or onCancel when a share fails or is abandoned, but this stub never
     * calls either, not even when platform is still null.
     */
    public void share() {
        Bitmap thumb = media == null || media.getThumbImage() == null ? null : media.getThumbImage().asBitmap();
        Log.d("ShareAction", "share to " + platform + ": " + (media == null ? null
                : media.getTitle() + " " + media.toUrl() + " " + media.getDescription()
                + (thumb == null ? "" : " thumb " + thumb.getWidth() + "x" + thumb.getHeight())));
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }
}
