/*
 * One method for each result type; each receives the entity parsed from the server's answer.
 */
package com.mibelix.treatment.model.callback;

import com.mibelix.treatment.model.entity.CommentEntity;
import com.mibelix.treatment.model.entity.ReplyEntity;

/**
 * Implemented by the activity hosting CommentDialogFragment, which hands it what the server
 * returned for a new comment or reply.
 */
public interface DialogFragmentDataCallback {
    void commentSuccess(CommentEntity comment);

    void replySuccess(ReplyEntity reply);
}
