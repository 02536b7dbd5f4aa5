/*
 * Base class for ORMLite-mapped email rows. It supplies the generated _id column mId, which stays
 * at NOT_SAVED until the row is stored. Equality and hashing depend only on the concrete class and
 * mId. The nested interfaces are empty markers that the bean classes implement.
 */
package com.android.emailcommon.provider;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Content Provider 的保存类
 * 
 */
public abstract class EmailContentBean {
    /**
     * No record has been saved.
     */
    public static final long NOT_SAVED = -1;

    protected EmailContentBean() {
    }

    /**
     * ORMLite assigns this id when it creates the row; before then it stays at -1.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    public long mId = NOT_SAVED;

    /** The Constant RECORD_ID. */
    public static final String RECORD_ID = "_id";

    /** The Constant ID_PROJECTION. */
    public static final String[] ID_PROJECTION = new String[] {
            RECORD_ID
    };

    public boolean isSaved() {
        return mId != NOT_SAVED;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof EmailContentBean) {
            final EmailContentBean object = (EmailContentBean) obj;
            // Requires the exact same class: a DeletedMessage and a MessageBean with the same mId
            // are not equal, and any two unsaved beans of one class are equal because both hold
            // -1.
            if (object.getClass().equals(this.getClass())) {
                return (object.mId == mId);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses only mId, which matches equals; all unsaved beans therefore share one hash.
        return Long.valueOf(mId).hashCode();
    }

    /**
     * Get a list of ids corresponding to the list of EmailContentBean objects
     * 
     * @param c
     * @return List of ids
     */
    public static List getIds(final Collection c) {
        // A null collection throws; an empty one returns an empty list.
        if (c != null) {
            final List ids = new ArrayList();
            for (final EmailContentBean o : (Collection<EmailContentBean>) c) {
                ids.add(Long.valueOf(o.mId));
            }
            return ids;
        }
        throw new IllegalArgumentException("getIds error: null or empty list");
    }

    /**
     * 存储{@link AccountBean}表中的字段值的列名
     */
    public interface AccountColumns {
    }

    /**
     * {@link HostAuthBean} 表中的字段值
     */
    public interface HostAuthColumns {
    }

    /**
     * {@link QuickResponseBean}表中的字段值
     */
    public interface QuickResponseColumns {
    }

    /**
     * Policy.java
     */
    public interface PolicyColumns {
    }

    /**
     * Message.java
     */
    public interface MessageColumns {
    }

    /**
     * Mailbox.java
     */
    public interface MailboxColumns {
    }

    /**
     * Mail Contact Table
     */
    public interface MailContactsColumns {
    }

    /**
     * Attachment.java
     */
    public interface AttachmentColumns {
    }

    /**
     * Body.java
     */
    public interface BodyColumns {
    }

    public interface ConversationColumns {
    }

    /**
     * Message.java,Mailbox.java
     */
    public interface SyncColumns {
    }
}
