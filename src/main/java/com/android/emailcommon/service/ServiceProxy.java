/*
 * Binds to a service for one task and lets callers wait for that task to finish. bind stores the
 * task and asks the context to bind. On connection, onServiceBound gets the binder, and a
 * connection thread runs the task on another thread, joins it, and then calls unbind. unbind sets
 * unbound and notifies the connection object, which releases waitForTask. After unbind the proxy
 * cannot bind again, so each task needs a new instance.
 */
package com.android.emailcommon.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Debug;
import android.os.IBinder;

public abstract class ServiceProxy  {
    private long bindTime;
    /**
     * Timeout in seconds for waitForTask; with a debugger attached the constructor quadruples it,
     * 45 << 2 = 180.
     */
    private int timeoutSeconds = 45;
    private boolean unbound = false;
    protected boolean runTaskOnConnect = true;

    private final Context context;
    protected final Intent intent;
    private final String className;
    private String name = " unnamed";
    /**
     * Also the monitor that unbind notifies and waitForTask waits on.
     */
    private final ServiceConnection connection = new ServiceProxy$ProxyConnection(this);

    ServiceProxy$ProxyTask task;
    private Runnable runnable = new ServiceProxy$ProxyRunnable(this);

    public abstract void onServiceBound(IBinder binder);

    // Lets the connection's worker thread reach the private runAndWait()
    static void invokeRunAndWait(ServiceProxy proxy) {
        proxy.runAndWait();
    }

    public ServiceProxy(Context _context, Intent _intent) {
        context = _context;
        intent = _intent;
        className = getClass().getSimpleName();
        if (Debug.isDebuggerConnected()) {
            timeoutSeconds <<= 2;
        }
    }

    public ServiceProxy setTimeout(int seconds) {
        timeoutSeconds = seconds;
        return this;
    }

    /**
     * unbindService throws IllegalArgumentException when the connection is not bound; that
     * exception is swallowed so the flag and notify still happen.
     */
    public void unbind() {
        try {
            context.unbindService(connection);
        } catch(IllegalArgumentException e) {
        }
        unbound = true;
        synchronized(connection) {
            connection.notify();
        }
    }

    private void runAndWait() {
        Thread t = new Thread(runnable);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
        }
    }
    public boolean bindNamed(ServiceProxy$ProxyTask _task, String _name) {
        name = _name;
        return bind(_task);
    }

    public boolean bind(ServiceProxy$ProxyTask _task) {
        // Single use: calling bind after unbind throws IllegalStateException.
        if (unbound) throw new IllegalStateException();
        task = _task;
        bindTime = System.currentTimeMillis();
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void waitForTask() {
        synchronized(connection) {
            try {
                // Waits at most timeoutSeconds, for example 45 * 1000 = 45000 ms, and returns
                // early when unbind() notifies, or at once when it already has. The long multiply
                // avoids int overflow. A timeout of 0 waits until notified.
                if (!unbound) {
                    connection.wait(timeoutSeconds * 1000L);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Reports whether bindService accepted a bind with a no-op task, and any exception counts as
     * false. If the connection arrives, the no-op task runs and the proxy unbinds itself.
     */
    public boolean canBind() {
        boolean bound = false;
        try {
            bound = bindNamed(new ServiceProxy$1(this), "test");
        } catch (Exception e) {
        }
        return bound;
    }
}
