/*
 * Shows a full-width bottom dialog where the user types either a new comment on an article or a
 * reply to a comment, then posts it and hands the server's result to the hosting activity. The
 * mode and the input hint come from a sticky ReplyEvent on the default EventBus, which reaches
 * replyListener once onCreate registers the fragment, before onCreateDialog runs. The send button
 * rejects blank text and then calls submitComment or submitReply. Both read the stored event, send
 * the trimmed text with the saved token, unwrap data.comeback, report it through
 * DialogFragmentDataCallback and dismiss. Request disposables are handed to the host BaseActivity.
 */
package com.mibelix.treatment.view.fragment;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.DialogFragmentDataCallback;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.CommentEntity;
import com.mibelix.treatment.model.entity.ReplyEntity;
import com.mibelix.treatment.model.event.ReplyEvent;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CommentDialogFragment extends DialogFragment {

    /**
     * Shared fragment returned by getInstance, created lazily on the first call; onDestroy sets it
     * back to null so the next call builds a fresh fragment.
     */
    public static CommentDialogFragment instance;

    public static CommentDialogFragment getInstance() {

        if (null == instance) {
            instance = new CommentDialogFragment();
        }
        return instance;
    }

    /**
     * These views exist only after onCreateDialog has looked them up; before that both fields are
     * null.
     */
    EditText commentEdit;
    TextView commentButton;

    private Dialog dialog;
    private Handler handler;
    /**
     * Set to the host activity in onCreateDialog; the cast cannot fail because onAttach has
     * already rejected hosts that lack the interface.
     */
    private DialogFragmentDataCallback callback;
    /**
     * True only when the last ReplyEvent had type "comment"; it starts as false, so with no event
     * the send button takes the reply path.
     */
    private boolean isCommentMode;
    private ReplyEvent replyEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before onCreateDialog, lets a sticky ReplyEvent that is already posted
        // set replyEvent and the mode before the hint is read.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        // The check runs before super.onAttach and looks at getActivity(), so attaching to a host
        // without DialogFragmentDataCallback fails at once with an IllegalStateException.
        if (!(getActivity() instanceof DialogFragmentDataCallback)) {
            throw new IllegalStateException("DialogFragment 所在的 activity 必须实现 DialogFragmentDataCallback 接口");
        }
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // BottomDialog style plus bottom gravity and MATCH_PARENT width below make the dialog a
        // full-width sheet anchored to the bottom edge.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fragment_comment);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        callback = (DialogFragmentDataCallback) getActivity();
        commentEdit = dialog.findViewById(R.id.comment_et);
        // The hint is replaced only when an event exists and its content is non-empty; otherwise
        // the layout's own hint stays.
        if (null != replyEvent && !TextUtils.isEmpty(replyEvent.getContent())) {
            commentEdit.setHint(replyEvent.getContent());
        }
        commentButton = dialog.findViewById(R.id.comment_btn);
        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace shows a toast and leaves the dialog open;
                // nothing is sent.
                if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                    ToastUtils.show("内容不能为空");
                } else {
                    if (isCommentMode) {
                        submitComment();
                    } else {
                        submitReply();
                    }
                }
            }
        });
        // The handler must exist before showKeyboard posts to it, and onDestroy clears it.
        handler = new Handler();
        showKeyboard();
        return dialog;
    }

    // The sticky event decides whether the dialog posts a comment or a reply.
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void replyListener(ReplyEvent replyEvent) {
        // Any type other than "comment", such as "reply", switches to reply mode; getType() must
        // be non-null for the equals call.
        this.replyEvent = replyEvent;
        if (replyEvent.getType().equals("comment")) {
            isCommentMode = true;
        } else {
            isCommentMode = false;
        }
    }

    private void showKeyboard() {
        commentEdit.setFocusable(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();
        // The request is posted with a 100 ms delay rather than made at once, so it runs after
        // onCreateDialog has returned and the dialog has been shown and can take focus.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) commentEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(commentEdit, 0);
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        // Drops the pending keyboard runnable so it cannot run after the fragment is gone, then
        // stops EventBus delivery to this object.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // The shared reference is cleared only if it still points to this fragment, so destroying
        // some other instance leaves it alone.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Sends articleId from the stored event and the trimmed text, with the saved token as a
     * header. The TypeToken keeps the generic type so JsonConvert can parse into
     * BaseModel<CommentEntity>. The request runs on the io scheduler and results arrive on the
     * main thread.
     */
    public void submitComment() {
        Type jsonType = new TypeToken<BaseModel<CommentEntity>>() {
        }.getType();
        OkGo.<BaseModel<CommentEntity>>post("https://www.clinic-service.example/user/addComment.do")
                .headers("token", SpUtils.getString("token"))
                .params("articleId", replyEvent.getArticleId())
                .params("content", commentEdit.getText().toString().trim())
                .converter(new JsonConvert<BaseModel<CommentEntity>>(jsonType))
                .adapt(new ObservableBody<BaseModel<CommentEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<CommentEntity>, CommentEntity>() {
                    @Override
                    public CommentEntity apply(@NonNull BaseModel<CommentEntity> commentModel) throws Exception {
                        // Only data.comeback travels on down the chain, so onNext receives the
                        // bare CommentEntity.
                        return commentModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommentEntity>() {
                    // The subscription is handed to the host, which must be a BaseActivity for
                    // this cast to succeed.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        ((BaseActivity) getActivity()).addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull CommentEntity commentEntity) {
                        onCommentSuccess(commentEntity);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the exception message is shown and the dialog closes, so the
                        // typed text is discarded.
                        ToastUtils.show(e.getMessage());
                        dismissAllowingStateLoss();
                    }

                    // A plain helper, not an Observer method. dismissAllowingStateLoss keeps the
                    // dismissal from throwing if the host's state was already saved while the
                    // request ran.
                    public void onCommentSuccess(@NonNull CommentEntity commentEntity) {
                        callback.commentSuccess(commentEntity);
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends commentId, targetId, the trimmed text and the comOrRe flag, all taken from the stored
     * ReplyEvent. Parsing and threading are the same as in submitComment.
     */
    public void submitReply() {
        Type jsonType = new TypeToken<BaseModel<ReplyEntity>>() {
        }.getType();
        OkGo.<BaseModel<ReplyEntity>>post("https://www.clinic-service.example/user/addReply.do")
                .headers("token", SpUtils.getString("token"))
                .params("commentId", replyEvent.getCommentId())
                .params("targetId", replyEvent.getTargetId())
                .params("content", commentEdit.getText().toString().trim())
                .params("comOrRe", replyEvent.isComorre())
                .converter(new JsonConvert<BaseModel<ReplyEntity>>(jsonType))
                .adapt(new ObservableBody<BaseModel<ReplyEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<ReplyEntity>, ReplyEntity>() {
                    @Override
                    public ReplyEntity apply(@NonNull BaseModel<ReplyEntity> replyModel) throws Exception {
                        return replyModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<ReplyEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        ((BaseActivity) getActivity()).addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull ReplyEntity replyEntity) {
                        onReplySuccess(replyEntity);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Error reporting is left to ErrorHandlingObserver; this override only
                        // adds closing the dialog.
                        super.onError(e);
                        dismissAllowingStateLoss();
                    }

                    public void onReplySuccess(@NonNull ReplyEntity replyEntity) {
                        // The list position from the triggering event is copied onto the result so
                        // the host knows which item the reply belongs to.
                        replyEntity.setPosition(replyEvent.getPosition());
                        callback.replySuccess(replyEntity);
                        dismissAllowingStateLoss();
                    }
                });
    }

}
