// Stand-in for the WordPress editor's EditorMediaUploadListener: how an upload of a picture put into the editor went.
package org.wordpress.android.editor;

import org.wordpress.android.util.helpers.MediaFile;

public interface EditorMediaUploadListener {
    void onMediaUploadSucceeded(String localId, MediaFile mediaFile);

    void onMediaUploadProgress(String localId, float progress);

    void onMediaUploadFailed(String localId, String errorMessage);
}
