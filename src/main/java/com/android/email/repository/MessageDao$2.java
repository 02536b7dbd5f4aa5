/*
 * Stores a collection of MessageBean objects with their bodies and attachments in three batch
 * inserts: messages first through messageDao.insertBatch, then all bodies, then all attachments.
 * Each mId is read only after the message insert and is copied into mMessageKey of that message's
 * body and attachments. Both fields must be set before call runs, and every element must be a
 * MessageBean or the cast fails.
 */
package com.android.email.repository;

import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.MessageBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

class MessageDao$2 implements Callable<Void> {

    Collection collection;
    MessageDao messageDao;

    public Void call() {
        messageDao.insertBatch(collection);

        BodyDao bodyDao = BodyDao.getInstance(messageDao.context);
        AttachmentDao attachmentDao = AttachmentDao.getInstance(messageDao.context);

        List<BodyBean> bodyBeans = new ArrayList<>(collection.size());

        List<AttachmentBean> attachmentBeans = new ArrayList<>();

        for (Object obj : collection) {
            MessageBean messageBean = (MessageBean) obj;
            BodyBean bodyBean = messageBean.mBody;
            if (bodyBean != null) {
                bodyBean.mMessageKey = messageBean.mId;
                bodyBeans.add(bodyBean);
            }
            if (messageBean.mAttachments != null) {
                for (AttachmentBean attachment : messageBean.mAttachments) {
                    attachment.mMessageKey = messageBean.mId;
                    attachmentBeans.add(attachment);
                }
            }

        }
        bodyDao.insertBatch(bodyBeans);
        attachmentDao.insertBatch(attachmentBeans);
        return null;
    }
}
