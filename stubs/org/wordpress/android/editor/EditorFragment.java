// Stand-in for the WordPress editor's EditorFragment: a title field, an HTML content field and an image button; a
// picture put in goes into the content as an <img> tag whose local address becomes the uploaded one on success.
package org.wordpress.android.editor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.wordpress.android.util.helpers.MediaFile;

import java.util.HashMap;
import java.util.Map;

public class EditorFragment extends EditorFragmentAbstract implements EditorMediaUploadListener {
    private EditText titleView;
    private EditText contentView;
    private TextView uploadStatusView;
    private CharSequence title = "";
    private CharSequence content = "";
    private CharSequence titlePlaceholder;
    private CharSequence contentPlaceholder;
    /** Local media id -> the address its <img> tag shows until the upload is done. */
    private final Map<String, String> pendingImages = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);
        titleView = new EditText(activity);
        titleView.setSingleLine(true);
        titleView.setText(title);
        titleView.setHint(titlePlaceholder);
        column.addView(titleView);
        contentView = new EditText(activity);
        contentView.setGravity(Gravity.TOP | Gravity.START);
        contentView.setMinLines(8);
        contentView.setText(content);
        contentView.setHint(contentPlaceholder);
        column.addView(contentView);
        Button imageButton = new Button(activity);
        imageButton.setText("插入图片");
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditorFragmentListener.onTrackableEvent(TrackableEvent.MEDIA_BUTTON_TAPPED);
                if (getActivity() instanceof OnImageButtonClickListener) {
                    ((OnImageButtonClickListener) getActivity()).onImageButtonClick();
                }
            }
        });
        column.addView(imageButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        uploadStatusView = new TextView(activity);
        column.addView(uploadStatusView);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(column);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WordPress editor sends this callback only once its web page has loaded. Here it
        // comes as soon as the views exist, so setTitle and setContent called from the host's
        // callback reach the fields at once.
        mEditorFragmentListener.onEditorFragmentInitialized();
    }

    @Override
    public void setTitle(CharSequence text) {
        title = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void setContent(CharSequence text) {
        content = text;
        if (contentView != null) {
            contentView.setText(text);
        }
    }

    @Override
    public CharSequence getTitle() {
        return titleView != null ? titleView.getText().toString() : title;
    }

    @Override
    public CharSequence getContent() {
        return contentView != null ? contentView.getText().toString() : content;
    }

    @Override
    public void setTitlePlaceholder(CharSequence text) {
        titlePlaceholder = text;
        if (titleView != null) {
            titleView.setHint(text);
        }
    }

    @Override
    public void setContentPlaceholder(CharSequence text) {
        contentPlaceholder = text;
        if (contentView != null) {
            contentView.setHint(text);
        }
    }

    /** Puts <img src="imageUrl" /> at the cursor of the content field (at its end when there is no field yet). */
    @Override
    public void appendMediaFile(MediaFile mediaFile, String imageUrl, Object imageLoader) {
        String tag = "<img src=\"" + imageUrl + "\" />";
        pendingImages.put(mediaFile.getMediaId(), imageUrl);
        if (contentView == null) {
            content = content + tag;
            return;
        }
        Editable editable = contentView.getText();
        int cursor = contentView.getSelectionStart();
        editable.insert(cursor >= 0 ? cursor : editable.length(), tag);
    }

    @Override
    public void onMediaUploadSucceeded(final String localId, final MediaFile mediaFile) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                String localUrl = pendingImages.remove(localId);
                if (localUrl != null && mediaFile.getFileURL() != null) {
                    setContent(getContent().toString().replace("src=\"" + localUrl + "\"", "src=\"" + mediaFile.getFileURL() + "\""));
                }
                if (uploadStatusView != null) {
                    uploadStatusView.setText("");
                }
            }
        });
    }

    @Override
    public void onMediaUploadProgress(String localId, final float progress) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (uploadStatusView != null) {
                    // The WordPress editor draws progress over the image itself. Here a single
                    // status line shows it, and every upload shares that line.
                    uploadStatusView.setText("图片上传中 " + Math.round(progress * 100) + "%");
                }
            }
        });
    }

    @Override
    public void onMediaUploadFailed(String localId, final String errorMessage) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (uploadStatusView != null) {
                    // The WordPress editor marks the image as failed so it can be retried. This
                    // stub only shows the message: the tag keeps its local address, and its
                    // pendingImages entry stays.
                    uploadStatusView.setText(errorMessage);
                }
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
