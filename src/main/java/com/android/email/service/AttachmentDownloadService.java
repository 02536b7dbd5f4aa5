package com.android.email.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.email.Controller;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.EmailAsyncTask;

/**
 * Loads attachments asked for: one whose flags ask for a download (by the user, or to forward
 * it) and whose content is not here yet is loaded through its account's mail service.
 */
public class AttachmentDownloadService extends Service {
    static final String EXTRA_ATTACHMENT = "attachment";

    /** Told of every change of an attachment; starts this service when one asks for a download. */
    public static void attachmentChanged(Context context, long id, int flags) {
        if ((flags & (AttachmentBean.FLAG_DOWNLOAD_USER_REQUEST
                | AttachmentBean.FLAG_DOWNLOAD_FORWARD)) != 0) {
            context.startService(new Intent(context, AttachmentDownloadService.class)
                    .putExtra(EXTRA_ATTACHMENT, id));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final long id = intent == null ? -1 : intent.getLongExtra(EXTRA_ATTACHMENT, -1);
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                AttachmentBean attachment =
                        (AttachmentBean) AttachmentDao.getInstance(AttachmentDownloadService.this).queryById(id);
                if (attachment != null && attachment.mContentBytes == null) {
                    MessageBean message = (MessageBean) MessageDao.getInstance(
                            AttachmentDownloadService.this, false).queryById(attachment.mMessageKey);
                    if (message != null) {
                        boolean background =
                                (attachment.mFlags & AttachmentBean.FLAG_DOWNLOAD_USER_REQUEST) == 0;
                        Controller.getInstance(AttachmentDownloadService.this)
                                .loadAttachment(message.getAccountId(), id, background);
                    }
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
