/*
 * Shows queued dialogs one at a time. enqueue stores a DialogRequest in an LruCache2 created with
 * size 5, keyed by type, and starts or notifies a worker thread. The worker's drainQueue takes the
 * front entry, hands it to DialogDispatcher, then waits on lock until wakeWorker clears waiting.
 * The running and waiting flags tell enqueue and wakeWorker whether to start the worker or notify
 * it. When the queue is empty, a main-looper handler gets a delayed message and stops the worker
 * once more than ten seconds have passed since lastActiveMillis. reset stops the worker and drops
 * the singleton, so the next getInstance builds a fresh queue.
 */
package app.dialog.queue;

import android.os.Handler;
import android.os.Message;

import com.brasaNex.platform.tools.AppLogs;

import app.core.base.AppContext;
import app.util.LruCache2;
import app.util.TimeUtils;
import app.core.base.util.WorkerThread;

public class DialogQueue {

    /**
     * Shared queue; getInstance creates it lazily and reset nulls it, both synchronized on the
     * class.
     */
    public static DialogQueue instance;

    public Boolean running;
    /**
     * True while a shown dialog holds the worker; wakeWorker clears it to release the worker, and
     * enqueue does not notify while it is set.
     */
    public Boolean waiting = false;
    /**
     * Monitor the worker waits on, both while a dialog is showing and while the queue is empty.
     */
    public Object lock = new Object();
    public WorkerThread worker = null;
    public Handler handler = null;
    /**
     * Requests in insertion order, keyed by type or by type plus a random offset; take and enqueue
     * synchronize on it.
     */
    public LruCache2<Integer, DialogRequest> pending;

    /**
     * Refreshed on every drain pass; the handler's idle check measures elapsed time from it.
     */
    public long lastActiveMillis = TimeUtils.currentTimeMillis();

    public DialogQueue() {
        running = false;
        pending = new LruCache2<>(5);
    }

    public static synchronized void reset() {
        if (null != instance) {
            instance.stopWorker();
        }
        instance = null;
    }

    public static synchronized DialogQueue getInstance() {
        if (null == instance) instance = new DialogQueue();
        return instance;
    }

    /**
     * Removes the front request; drainQueue treats a null result as an empty queue.
     */
    public DialogRequest take() {
        synchronized (pending) {
            return pending.removeAt(0);
        }
    }

    /**
     * DialogTask calls this when a dialog cannot be shown. A stopped worker is started; a running
     * one is notified only if it is waiting on a dialog, with waiting cleared first.
     */
    public void wakeWorker() {
        if (!running) {
            synchronized (lock) {
                startWorker();
                lock.notify();
            }
        } else {
            synchronized (lock) {
                if (waiting) {
                    waiting = false;
                    lock.notify();
                }
            }
        }
    }

    public void enqueue(DialogRequest request, boolean priority) {
        synchronized (pending) {
            boolean exists = pending.containsKey(request.type);
            // A priority request replaces the existing entry of its type and goes to the front. A
            // non-priority duplicate is dropped unless its type is 1 or 10. Example: with type 3
            // pending, a second non-priority type 3 returns here, while a second type 1 is stored
            // under a key from 2 to 10000.
            if (exists) {
                if (priority) {
                    pending.remove(request.type);
                } else if (request.type != 10 && request.type != 1) {
                    return;
                }
            }
            if (!priority) {
                if (exists) {
                    // A random offset keeps a second request of the same type under its own key.
                    pending.put(request.type + (int) (Math.random() * 9999 + 1), request);
                } else {
                    pending.put(request.type, request);
                }
            } else {
                pending.insertAt(0, request.type, request);
            }
        }

        // The worker is not notified while waiting is set, so a new request cannot cut into the
        // dialog that is currently shown.
        if (!running) {
            synchronized (lock) {
                startWorker();
                lock.notify();
            }
        } else {
            synchronized (lock) {
                if (!waiting) {
                    lock.notify();
                }
            }
        }
    }

    public void clear() {
        pending.clear();
    }

    /**
     * A live worker is only notified. Otherwise any old worker is marked dead so its drain loop
     * exits, and a new one starts that drains, waits on lock, and repeats while alive.
     */
    public final void startWorker() {
        running = true;
        if (null != worker && worker.alive) {
            synchronized (lock) {
                lock.notify();
            }
        } else {
            if (null != worker) {
                worker.alive = false;
            }
            worker = new WorkerThread() {
                @Override
                public void run() {
                    super.run();
                    while (alive) {
                        drainQueue();
                        if (alive) {
                            try {
                                synchronized (lock) {
                                    lock.wait();
                                }
                            } catch (Exception e) {
                                AppLogs.logException(e);
                            }
                        }
                    }
                }
            };
            if (AppContext.isDebugMode()) {
                worker.setName("netWorkTalk_DialogTask");
            }
            worker.start();
        }
        // The handler is created once on the main looper, so the idle check and the what=1
        // re-enqueue run on the main thread.
        if (null == handler) {
            handler = new Handler(AppContext.getContext().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        enqueue((DialogRequest) msg.obj, false);
                    } else if (msg.what == 0) {
                        // Stop the worker once the queue has been idle for more than 10 seconds.
                        long inactiveMillis = TimeUtils.currentTimeMillis() - lastActiveMillis;
                        // Example: the check fires 10000 ms after lastActiveMillis was set; if a
                        // request arrived meanwhile, lastActiveMillis moved forward, the gap stays
                        // under 10000, and the worker keeps running.
                        if (inactiveMillis > 10000) {
                            stopWorker();
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Runs on the worker thread, which it casts to WorkerThread to read its alive flag.
     */
    public void drainQueue() {
        try {
            // Each thread checks its own flag, so a worker replaced by startWorker stops draining.
            while (running && ((WorkerThread) Thread.currentThread()).alive) {
                lastActiveMillis = TimeUtils.currentTimeMillis();
                DialogRequest dialogRequest = take();
                if (null != dialogRequest) {
                    // waiting is set before the dialog is handed over, and checked under the lock,
                    // so a wake that comes before the worker waits clears it and is not lost.
                    waiting = true;
                    // When a dialog was scheduled, the worker blocks until wakeWorker clears
                    // waiting; an unknown type skips the wait.
                    if (DialogDispatcher.showWithDelay(dialogRequest.type, dialogRequest.payload, dialogRequest.forceShow, dialogRequest.skipDelay)) {
                        synchronized (lock) {
                            if (waiting) lock.wait();
                        }
                    }
                    waiting = false;
                    continue;
                }
                if (running && null == dialogRequest) {
                    synchronized (lock) {
                        lastActiveMillis = TimeUtils.currentTimeMillis();
                        // Each empty pass posts its own idle check before waiting.
                        handler.sendEmptyMessageDelayed(0, 10000);
                        synchronized (lock) {
                            // A request enqueued since take() has already notified.
                            if (pending.size() == 0) lock.wait();
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    /**
     * Clears running so the drain loop ends, quits the worker, and notifies lock so a thread
     * blocked in wait wakes and sees the flag.
     */
    public void stopWorker() {
        running = false;
        if (null != worker) {
            worker.quit();
        }
        try {
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception ignore) {
        }
    }
}
