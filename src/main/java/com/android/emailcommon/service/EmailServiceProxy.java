/*
 * Forwards each IEmailService call to a bound service in this app's own package. Each call is
 * wrapped in a task that first installs the proxy's callback. onServiceBound keeps the bound
 * service object in service, and every task dereferences it, so tasks must run after binding.
 * Calls that return a Bundle let their task write the shared result field, then wait through
 * waitForTask and read that field back. All other calls return without waiting.
 */
package com.android.emailcommon.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.service.abstractservice.AbstractEmailService$EmailServiceLocalBinder;

/**
 * A mail service reached by binding to it: each call binds, hands the service the callback, runs
 * the call on a worker thread and unbinds. Calls that return a result wait for it.
 */
public class EmailServiceProxy extends ServiceProxy implements IEmailService {
    private final Context context;
    private final IEmailServiceCallback callback;
    /**
     * Written only by onServiceBound in this class and read by every task.
     */
    IEmailService service;
    /**
     * Holds the Bundle written by the most recent result task. One field serves all such calls on
     * this proxy, so callForBundle reads it only after waitForTask.
     */
    Object result;

    public EmailServiceProxy(Context context, String action, IEmailServiceCallback callback) {
        // setPackage limits resolution to this app's own package, so only its services can answer
        // the action.
        super(context, new Intent(action).setPackage(context.getPackageName()));
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onServiceBound(IBinder binder) {
        // The binder must be the local binder class of the app's email services, which holds only
        // for an in-process service; any other binder throws ClassCastException here.
        service = ((AbstractEmailService$EmailServiceLocalBinder) binder).getService();
    }

    /** Whether a service answers this proxy's action. */
    public boolean isAvailable() {
        // Uses the intent field inherited from ServiceProxy, built from the action in the
        // constructor; null from resolveService means nothing in the package matches.
        return context.getPackageManager().resolveService(intent, 0) != null;
    }

    /**
     * Wraps the task so that, once bound, the proxy's callback is installed before the call. With
     * a null callback that step is skipped, and the service keeps whatever callback it already
     * had.
     */
    private void call(final ServiceProxy$ProxyTask task) {
        bind(new ServiceProxy$ProxyTask() {
            @Override
            public void execute() {
                if (callback != null) {
                    service.setCallback(callback);
                }
                task.execute();
            }
        });
    }

    private Bundle callForBundle(ServiceProxy$ProxyTask task) {
        // call only hands the task to bind; result is read only after waitForTask returns.
        call(task);
        waitForTask();
        // The cast gives null when the service returned null.
        return (Bundle) result;
    }

    @Override
    public void deleteAccount(final long accountId) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.deleteAccount(accountId);
            }
        });
    }

    @Override
    public void onHostChanged(final long accountId) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.onHostChanged(accountId);
            }
        });
    }

    @Override
    public Bundle validateHostAuth(final HostAuthBean hostAuth) {
        return callForBundle(new ServiceProxy$ProxyTask() {
            public void execute() {
                result = service.validateHostAuth(hostAuth);
            }
        });
    }

    /**
     * Unlike the other calls, the account id arrives here as a String and is passed on unchanged.
     */
    @Override
    public Bundle checkServerSettings(final String accountId, final String account) {
        return callForBundle(new ServiceProxy$ProxyTask() {
            public void execute() {
                result = service.checkServerSettings(accountId, account);
            }
        });
    }

    @Override
    public void setSyncInterval(final long accountId, final int interval) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.setSyncInterval(accountId, interval);
            }
        });
    }

    @Override
    public void sendOutbox(final long accountId) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.sendOutbox(accountId);
            }
        });
    }

    @Override
    public void setCallback(final IEmailServiceCallback cb) {
        // When the proxy holds its own callback, call installs that one first and this task then
        // replaces it, so cb is the last callback set.
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.setCallback(cb);
            }
        });
    }

    @Override
    public void searchMailbox(final long mailboxId, final SearchParams params,
            final long callbackHandle) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.searchMailbox(mailboxId, params, callbackHandle);
            }
        });
    }

    @Override
    public void stopSync(final long mailboxId) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.stopSync(mailboxId);
            }
        });
    }

    @Override
    public void setAutoSync(final long accountId, final boolean autoSync) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.setAutoSync(accountId, autoSync);
            }
        });
    }

    @Override
    public void setLogLevel(final int level) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.setLogLevel(level);
            }
        });
    }

    @Override
    public void setAccountEnabled(final long accountId, final boolean enabled) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.setAccountEnabled(accountId, enabled);
            }
        });
    }

    @Override
    public void onSyncRequested(final long mailboxId) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.onSyncRequested(mailboxId);
            }
        });
    }

    @Override
    public void refreshMailbox(final long mailboxId) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.refreshMailbox(mailboxId);
            }
        });
    }

    @Override
    public void syncAccount(final long accountId) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.syncAccount(accountId);
            }
        });
    }

    @Override
    public Bundle validate(final HostAuthBean hostAuth) {
        // Same pattern as validateHostAuth: the Bundle travels back through the result field.
        return callForBundle(new ServiceProxy$ProxyTask() {
            public void execute() {
                result = service.validate(hostAuth);
            }
        });
    }

    @Override
    public void startSync(final long mailboxId, final boolean userRequest) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.startSync(mailboxId, userRequest);
            }
        });
    }

    @Override
    public void loadAttachment(final long attachmentId, final boolean background) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.loadAttachment(attachmentId, background);
            }
        });
    }

    @Override
    public void loadMore(final long mailboxId) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.loadMore(mailboxId);
            }
        });
    }

    @Override
    public void searchMessages(final long accountId, final SearchParams params,
            final long callbackHandle) {
        call(new ServiceProxy$ProxyTask() {
            public void execute() {
                service.searchMessages(accountId, params, callbackHandle);
            }
        });
    }
}
