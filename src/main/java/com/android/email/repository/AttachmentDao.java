/*
 * Stores email attachments and triggers a download whenever one is added or changed. The
 * constructor registers an observer; for any non-delete change, single or batch, it passes the
 * attachment id and flags to the swappable AttachmentService, which by default forwards them to
 * AttachmentDownloadService. applyPolicyToAttachments recomputes each attachment's policy-disallow
 * flag for one account inside a batch task and saves only the rows whose flags changed. The list
 * queries return an empty list when they fail.
 */
package com.android.email.repository;

import android.content.Context;

import com.android.email.database.DatabaseHelper;
import com.android.email.database.DatabaseObserver;
import com.android.email.service.AttachmentDownloadService;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.PolicyBean;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The observer is built in the constructor body, after field initializers have run, so service is
 * already set when it is first used.
 */
public class AttachmentDao extends EmailContentDaoImpl<AttachmentBean> {
    Context context;
    private DatabaseObserver observer;

    private static AttachmentDao instance;

    protected AttachmentDao(Context context, ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, AttachmentBean.class);

        this.context = context;

        observer = new DatabaseObserver() {
            @Override
            public void onChange(Operation operation, Object value) {
                onAttachmentChanged(operation, (AttachmentBean) value);
            }

            @Override
            public void onBatchChange(Operation operation, List values) {
                // Deletes and null batches are ignored; every other attachment in the batch gets
                // its own startDownload call.
                if (operation != Operation.Delete && values != null) {
                    for (Object value : values) {
                        AttachmentBean attachmentBean = (AttachmentBean) value;
                        service.startDownload(AttachmentDao.this.context, attachmentBean.mId, attachmentBean.mFlags);
                    }
                }
            }

            @Override
            public void onPullChanged() {

            }

            public void onAttachmentChanged(Operation operation, AttachmentBean attachmentBean) {
                if (operation != Operation.Delete && attachmentBean != null) {
                    service.startDownload(AttachmentDao.this.context, attachmentBean.mId, attachmentBean.mFlags);
                }
            }
        };

        registerObserver(observer);
    }

    /**
     * On a construction SQLException, the error is only logged; this call returns null and the
     * next call retries.
     */
    public static synchronized AttachmentDao getInstance(Context context) {
        if (instance == null) {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            try {
                instance = new AttachmentDao(context, helper.getConnectionSource());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public List<AttachmentBean> listByMessageKey(long messageKey) {
        List<AttachmentBean> attachmentBeans =Collections.emptyList();
        try {
            attachmentBeans = queryForEq("messageKey", messageKey);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return attachmentBeans;
    }

    public List<AttachmentBean> listByMessageKeys(List<Long> messageKeys) {
        List<AttachmentBean> attachmentBeans = Collections.emptyList();
        try {
            QueryBuilder<AttachmentBean, Long> queryBuilder = queryBuilder();
            // Builds a SQL IN clause over the given keys and returns every attachment belonging to
            // any of those messages.
            queryBuilder.where().in("messageKey", messageKeys);
            attachmentBeans = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return attachmentBeans;
    }

    /**
     * Lets code in this package replace the download trigger, since service is package-visible and
     * defaults to defaultService.
     */
    public interface AttachmentService {
        void startDownload(Context context, long id, int flags);
    }

    private final AttachmentService defaultService = new AttachmentService() {
        @Override
        public void startDownload(Context context, long id, int flags) {
            AttachmentDownloadService.attachmentChanged(context, id, flags);
        }
    };

    AttachmentService service = defaultService;

    public void applyPolicyToAttachments(final long accountId, final PolicyBean policy) {
        try {
            // ORMLite's callBatchTasks runs the whole recomputation as one batch; the update count
            // it returns is discarded, and errors are only logged.
            callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws SQLException {
                    return applyAttachmentSizeLimit();
                }

                // Sets FLAG_POLICY_DISALLOWS_DOWNLOAD on attachments larger than the policy allows and clears it on the rest
                public Integer applyAttachmentSizeLimit() throws SQLException {
                    int updateCount = 0;
                    List<AttachmentBean> attachmentBeans = queryForEq("accountKey", accountId);
                    // A policy that forbids attachments gives a limit of 0; a positive
                    // mMaxAttachmentSize is used as given; anything else means no limit. For
                    // example, with a limit of 1000, a 1500-byte attachment gains the flag and an
                    // 800-byte one loses it. When attachments are forbidden, a 0-byte attachment
                    // stays unflagged because 0 > 0 is false.
                    int maxSize = policy.mDontAllowAttachments
                                    ? 0
                                    : (policy.mMaxAttachmentSize > 0
                                      ? policy.mMaxAttachmentSize
                                      : Integer.MAX_VALUE);
                    for (AttachmentBean attach: attachmentBeans) {
                        int oldFlags = attach.mFlags;
                        long attachmentSize = attach.mSize;
                        int newFlags = attach.mFlags;
                        // The flag is cleared first and set again only when the size is over the
                        // limit, so attachments that now fit lose it.
                        if ((newFlags & AttachmentBean.FLAG_POLICY_DISALLOWS_DOWNLOAD) != 0) {
                            newFlags &= ~AttachmentBean.FLAG_POLICY_DISALLOWS_DOWNLOAD;
                        }
                        if (attachmentSize > maxSize) {
                            newFlags |= AttachmentBean.FLAG_POLICY_DISALLOWS_DOWNLOAD;
                        }
                        // Unchanged attachments are skipped, so the count only includes rows that
                        // were rewritten.
                        if (newFlags != oldFlags) {
                            attach.mFlags = newFlags;
                            updateBean(attach);
                            updateCount ++;
                        }
                    }

                    return updateCount;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
