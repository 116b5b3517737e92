/*
 * Runs a callback synchronously or on a new worker thread, and carries background results back to
 * the thread that first created its Handler. Payloads wait on two stacks: the secondary feeds
 * defaultCallback in dispatchAsync's worker, the primary feeds callback in dispatch's worker or in
 * the handler message. In the usual chain, dispatchAsync's default internalCallback stacks the
 * result and calls dispatch, which then posts a message so callback runs on the handler's thread
 * with posted true.
 */
package app.event;

import android.os.Handler;
import android.os.Message;

import com.brasaNex.platform.tools.AppLogs;

import java.util.Stack;

public class EventDispatcher {

    /**
     * Bound to the Looper of whichever thread first calls ensureHandler; on a thread without a
     * Looper the Handler constructor throws, initHandler logs it and this stays null, so no
     * message is sent.
     */
    public Handler handler = null;
    public Stack<Payload> primaryStack = null, secondaryStack = null;
    /**
     * The constructor sets this to hashCode() unless in direct mode, where it stays 0.
     */
    public int messageWhat = 0;
    public PayloadListener callback, defaultCallback;
    /**
     * cancelled suppresses one handler delivery; scheduleHandlerMessage clears it again.
     */
    public boolean directMode = false, cancelled = false;
    public Thread worker = null;
    /**
     * NORM_PRIORITY is 5, so workers run at 9.
     */
    public int threadPriority = Thread.NORM_PRIORITY + 4;
    /**
     * Set by internalCallback so the next dispatch posts to the handler instead of starting
     * another worker.
     */
    public boolean resultDelivered = false;

    public final void initHandler() {
        try {
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // A missing payload becomes an empty one, so callback never gets null here.
                    if (msg.what == messageWhat && callback != null) {
                        Payload params = popPrimaryOf(EventDispatcher.this);
                        if (params == null) {
                            params = new Payload();
                        }
                        params.posted = true;
                        params.setOwner(EventDispatcher.this);
                        callback.onPayload(params);
                    }
                }
            };
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    /**
     * Default defaultCallback: stacks a background result as the next primary payload and
     * re-enters dispatch with resultDelivered true.
     */
    public PayloadListener internalCallback = new PayloadListener() {

        @Override
        public void onPayload(Payload params) {
            resultDelivered = true;
            addPrimary(params);
            dispatch();
        }
    };

    public static Payload popPrimaryOf(EventDispatcher dispatcher) {
        return dispatcher.popPrimary();
    }

    public static PayloadListener defaultCallbackOf(EventDispatcher dispatcher) {
        return dispatcher.defaultCallback;
    }

    public static Payload popSecondaryOf(EventDispatcher dispatcher) {
        return dispatcher.popSecondary();
    }

    public void dispatch() {
        // Direct mode passes whatever popPrimary returns, which is null when the primary stack is
        // empty.
        if (directMode) {
            // call the callback synchronously:
            if (this.callback != null) {
                this.callback.onPayload(this.popPrimary());
            }
            resultDelivered = false;
        } else {
            if (resultDelivered) {
                scheduleHandlerMessage();
            } else {
                // Called before the worker starts so the handler is bound to the calling thread,
                // not the worker.
                ensureHandler();
                // create thread and start:
                if (worker != null
                        && worker.getState() == Thread.State.RUNNABLE) {
                    worker = null;
                }
                worker = new Thread() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            Payload params = popPrimaryOf(EventDispatcher.this);
                            if (params == null) {
                                params = new Payload();
                            }
                            params.posted = false;
                            params.setOwner(EventDispatcher.this);
                            callback.onPayload(params);
                        }
                    }
                };
                worker.setPriority(threadPriority);
                worker.start();
            }
        }
    }

    public void addPrimary(Payload param) {
        pushPrimary(param, false);
    }

    public void addSecondary(Payload param) {
        pushSecondary(param, false);
    }

    public void dispatchAsync() {
        cancelled = false;
        // Must happen here, because a later ensureHandler from the worker thread would find no
        // Looper.
        ensureHandler();
        if (defaultCallback == null) {
            defaultCallback = internalCallback;
        }
        if (worker != null
                && worker.getState() == Thread.State.RUNNABLE) {
            worker = null;
        }
        worker = new Thread() {

            @Override
            public void run() {
                if (defaultCallbackOf(EventDispatcher.this) != null) {
                    Payload params = popSecondaryOf(EventDispatcher.this);
                    if (params == null) {
                        params = new Payload();
                    }
                    params.posted = false;
                    params.setOwner(EventDispatcher.this);
                    defaultCallbackOf(EventDispatcher.this)
                            .onPayload(params);
                }
            }
        };
        worker.setPriority(threadPriority);
        worker.start();
    }

    public void scheduleHandlerMessage() {
        if (!cancelled) {
            ensureHandler();
            if (handler != null) {
                // Earlier pending messages are dropped and only the top payload is popped: results
                // A then B give one callback with B, and A stays stacked.
                handler.removeMessages(messageWhat);
                Message msg = new Message();
                msg.what = messageWhat;
                handler.sendMessage(msg);
            }
        }
        // Both flags reset even when cancelled, so a cancel swallows exactly one delivery.
        cancelled = false;
        resultDelivered = false;
    }

    public synchronized void pushSecondary(Payload param, boolean clear) {
        // Clearing comes before the null check, so pushSecondary(null, true) just empties the
        // stack.
        if (clear && secondaryStack != null) {
            secondaryStack.clear();
        }
        if (param == null) {
            return;
        }
        if (secondaryStack == null) {
            secondaryStack = new Stack<Payload>();
        }
        // A payload already on the stack moves to the top instead of appearing twice.
        if (!clear && secondaryStack.contains(param)) {
            secondaryStack.remove(param);
        }
        secondaryStack.push(param);
    }

    public EventDispatcher() {
        this(false);
    }

    /**
     * Unboxing means a null argument throws NullPointerException.
     */
    public EventDispatcher(Boolean directMode) {
        this.directMode = directMode;
        if (!this.directMode) {
            messageWhat = this.hashCode();
        }
    }

    public void setCallbacks(PayloadListener callback, PayloadListener defaultCallback) {
        setCallback(callback, null);
        setDefaultCallback(defaultCallback, null);
    }

    public final synchronized Payload popSecondary() {
        if ((secondaryStack != null) && (!secondaryStack.isEmpty())) {
            return secondaryStack.pop();
        } else {
            return null;
        }
    }

    public void ensureHandler() {
        if (handler == null) {
            initHandler();
        }
    }

    public synchronized void pushPrimary(Payload param, boolean clear) {
        if (clear && primaryStack != null) {
            primaryStack.clear();
        }
        if (param == null) {
            return;
        }
        if (primaryStack == null) {
            primaryStack = new Stack<Payload>();
        }
        if (!clear && primaryStack.contains(param)) {
            primaryStack.remove(param);
        }
        primaryStack.push(param);
    }

    public void setDefaultCallbackSimple(PayloadListener defaultCallback) {
        setDefaultCallback(defaultCallback, null);
    }

    public void setCallback(PayloadListener callback, Payload param) {
        this.callback = callback;
        addPrimary(param);
    }

    /**
     * Returns null when nothing is stacked; the worker and handler paths replace that with an
     * empty Payload.
     */
    public final synchronized Payload popPrimary() {
        if ((primaryStack != null) && (!primaryStack.isEmpty())) {
            return primaryStack.pop();
        } else {
            return null;
        }
    }

    public void setDefaultCallback(PayloadListener defaultCallback,
                                   Payload defaultParams) {
        this.defaultCallback = defaultCallback;
        addSecondary(defaultParams);
    }
}
