/*
 * Callback interface through which a folder pusher obtains a Context and reports folder pushes.
 */
package com.android.email.service.ImapPush;

import android.content.Context;

import com.android.emailcommon.mail.Folder;

public interface PushReceiver {

    // 获取上下文
    Context getContext();

    // 文件夹收到推送时的回调
    void onFolderPush(Folder folder);
}
