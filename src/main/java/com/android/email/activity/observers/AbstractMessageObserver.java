package com.android.email.activity.observers;

import android.content.Context;
import android.os.Handler;

import com.android.email.database.DatabaseObserver;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.EmailContentBean;
import com.android.emailcommon.provider.MessageBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a screen's messages in step with the message table: inserted, updated and deleted
 * messages are applied to the list, and a change without details (a column updated for many
 * rows) rereads the listed messages. Registered with MessageDao.registerObserverOnSingletons; with a handler
 * the changes are applied on the handler's thread. The callback hears of every change applied.
 */
public abstract class AbstractMessageObserver extends DatabaseObserver {
    /** Told when the list changed. */
    public interface CALLBACK {
        void onChanged();
    }

    protected final Context context;
    protected final long mailboxId;
    private CALLBACK callback;
    private boolean enabled = true;
    /** While suppressed, new messages are not added; changes to listed ones still apply. */
    protected boolean suppressed;

    protected AbstractMessageObserver(Context context, Handler handler, long mailboxId) {
        super(handler);
        this.context = context;
        this.mailboxId = mailboxId;
    }

    public void setCallback(CALLBACK callback) {
        this.callback = callback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /** The messages the list holds now. */
    protected abstract Collection<MessageBean> currentMessages();

    /** Whether a message belongs in this list. */
    protected abstract boolean accepts(MessageBean message);

    /** Applies one change to the list; returns whether the list changed. */
    protected abstract boolean apply(DatabaseObserver.Operation operation, MessageBean message);

    protected void notifyChanged() {
        if (callback != null) {
            callback.onChanged();
        }
    }

    @Override
    public void onChange(DatabaseObserver.Operation operation, Object data) {
        List list = new ArrayList();
        list.add(data);
        onBatchChange(operation, list);
    }

    @Override
    public void onBatchChange(DatabaseObserver.Operation operation, List data) {
        if (!enabled || data == null) {
            return;
        }
        boolean changed = false;
        for (Object item : data) {
            changed |= apply(operation, toMessage(item));
        }
        if (changed) {
            notifyChanged();
        }
    }

    /** A deleted row may be reported by its id only. */
    private static MessageBean toMessage(Object item) {
        if (item instanceof MessageBean) {
            return (MessageBean) item;
        }
        MessageBean message = new MessageBean();
        message.mId = (Long) item;
        return message;
    }

    @Override
    public void onPullChanged() {
        if (!enabled) {
            return;
        }
        List<MessageBean> listed = new ArrayList<MessageBean>(currentMessages());
        if (listed.isEmpty()) {
            return;
        }
        List fresh = MessageDao.getInstance(context, false).queryByIds(
                EmailContentBean.getIds(listed));
        if (fresh == null) {
            return;
        }
        Map<Long, MessageBean> byId = new HashMap<Long, MessageBean>();
        for (Object message : fresh) {
            byId.put(((MessageBean) message).mId, (MessageBean) message);
        }
        boolean changed = false;
        for (MessageBean message : listed) {
            MessageBean now = byId.get(message.mId);
            changed |= apply(now == null ? DatabaseObserver.Operation.Delete
                    : DatabaseObserver.Operation.Update, now == null ? message : now);
        }
        if (changed) {
            notifyChanged();
        }
    }
}
