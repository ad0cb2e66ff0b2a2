/*
 * Wraps an Android Handler so its message queue does not keep posted runnables or the message
 * callback alive. Each posted Runnable gets a TaskNode, which is linked after the sentinel head
 * under one shared lock. Only the node's RemovableTask wrapper enters the queue, and the wrapper
 * reaches the runnable and node through weak references. The strong path to a pending runnable
 * therefore runs from this object through the list until the wrapper runs or removeCallbacks
 * unlinks the node. Messages reach the callback through a weak reference, while the callback field
 * holds the strong one.
 */
package com.xm.ark.base.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 使用 WeakCallbackHandler 实现的弱引用 Handler，避免内存泄漏。
 *
 */
public class SafeHandler {

    /**
     * One lock is shared by head and every node made in wrapTask, so list edits from posting
     * threads and from the looper thread are serialized.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Sentinel node with a null runnable. It is never unlinked, and each new node goes right after
     * it, so the list runs from newest to oldest.
     */
    @VisibleForTesting
    private final TaskNode head = new TaskNode(lock,null);
    private final WeakCallbackHandler handler;
    /**
     * Strong reference that keeps the callback alive while this SafeHandler is reachable, since
     * the handler holds it only weakly. A null callback leaves messages to be dropped in
     * handleMessage.
     */
    private final Handler.Callback callback;

    public SafeHandler() {
        super();
        this.callback = null;
        this.handler = new WeakCallbackHandler();
    }

    public SafeHandler(final @Nullable Handler.Callback callback) {
        super();
        this.callback = callback;
        this.handler = new WeakCallbackHandler(new WeakReference<>(callback));
    }

    public SafeHandler(@NonNull Looper looper) {
        super();
        this.callback = null;
        this.handler = new WeakCallbackHandler(looper);
    }

    public SafeHandler(@NonNull Looper looper, @NonNull final Handler.Callback callback) {
        super();
        this.callback = callback;
        this.handler = new WeakCallbackHandler(looper, new WeakReference<>(callback));
    }

    public final Looper getLooper() {
        return handler.getLooper();
    }

    public final boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    public final boolean hasMessagesFor(int what, Object object) {
        return handler.hasMessages(what, object);
    }

    /**
     * The queue receives the wrapper, not r, so cancelling has to go through removeCallbacks here
     * rather than matching r in the handler.
     */
    public final boolean post(@NonNull Runnable r) {
        return handler.post(wrapTask(r));
    }

    public final boolean postAtFrontOfQueue(Runnable r) {
        return handler.postAtFrontOfQueue(wrapTask(r));
    }

    public final boolean postAtTime(@NonNull Runnable r, long uptimeMillis) {
        return handler.postAtTime(wrapTask(r), uptimeMillis);
    }

    public final boolean postAtTimeWithToken(Runnable r, Object token, long uptimeMillis) {
        return handler.postAtTime(wrapTask(r), token, uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrapTask(r), delayMillis);
    }

    /**
     * Finds the first node whose runnable is r by identity, which is the most recent post, then
     * unlinks it and removes its wrapper from the queue. Example: calling post(r) twice makes two
     * wrappers; one call here cancels only the later one, and the earlier one still runs.
     */
    public final void removeCallbacks(Runnable r){
        RemovableTask task = head.removeTask(r);
        if(task != null){
            handler.removeCallbacks(task);
        }
    }

    /**
     * Unlinks the newest node for r, then asks the handler to drop its wrapper only where the
     * message token matches.
     */
    public final void removeCallbacksWithToken(Runnable r, Object token) {
        RemovableTask task = head.removeTask(r);
        if(task != null){
            handler.removeCallbacks(task, token);
        }
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeMessagesWithToken(int what, Object object) {
        handler.removeMessages(what, object);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return handler.sendMessageAtFrontOfQueue(msg);
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return handler.sendMessageAtTime(msg, uptimeMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * A null runnable throws before any node is linked. The node is linked before its wrapper is
     * returned for posting, so removeCallbacks can find it as soon as the post call is made.
     */
    private RemovableTask wrapTask(@NonNull final Runnable r) {
        Objects.requireNonNull(r, "Runnable can't be null");
        TaskNode node = new TaskNode(lock, r);
        head.insertAfter(node);
        return node.wrapper;
    }

    /*internal*/static class RemovableTask implements Runnable {

        /**
         * The weak references keep the queued wrapper from holding the runnable or its node; the
         * node list holds both strongly.
         */
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<TaskNode> nodeRef;

        RemovableTask(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            // The node is unlinked before the runnable runs, so a runnable that re-posts itself or
            // calls removeCallbacks does not find its own finished node. If the runnable has been
            // collected, nothing runs.
            final Runnable inner = runnableRef.get();
            final TaskNode node = nodeRef.get();
            if (node != null) {
                node.unlink();
            }
            if (inner != null) {
                inner.run();
            }
        }
    }

    /**
     * Doubly linked list node that holds the runnable strongly and owns the wrapper that is
     * actually queued.
     */
    static class TaskNode {

        @NonNull
        final Runnable runnable;
        @NonNull
        Lock lock;
        @NonNull
        final RemovableTask wrapper;
        @Nullable
        TaskNode next;
        @Nullable
        TaskNode prev;

        public TaskNode(@NonNull final Lock lock, @NonNull final Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            // The wrapper points back to this node weakly, so the node stays reachable only
            // through the list.
            this.wrapper = new RemovableTask(new WeakReference<>(runnable), new WeakReference<TaskNode>(this));
        }

        /**
         * Splices node between this and its successor. Example: head→A, then head.insertAfter(B),
         * gives head→B→A.
         */
        public void insertAfter(@NonNull final TaskNode node) {
            lock.lock();
            try{
                if (this.next != null) {
                    this.next.prev = node;
                }
                node.next = this.next;
                this.next = node;
                node.prev = this;
            }finally {
                lock.unlock();
            }

        }

        /**
         * Joins the neighbours around this node and clears its links. On a node that is already
         * unlinked it changes nothing and still returns the wrapper.
         */
        public @NonNull RemovableTask unlink() {
            lock.lock();
            try{
                if (this.prev != null) {
                    this.prev.next = this.next;
                }
                if (this.next != null) {
                    this.next.prev = this.prev;
                }
                this.prev = null;
                this.next = null;
            }finally {
                lock.unlock();
            }
            return this.wrapper;
        }

        /**
         * Walks from this.next, which skips the sentinel, compares by identity rather than equals,
         * and unlinks the first match. unlink takes the same lock again, which ReentrantLock
         * allows. Returns null when no node matches.
         */
        @Nullable
        public RemovableTask removeTask(final Runnable runnable) {
            lock.lock();
            try{
                TaskNode p = this.next;
                while (p != null) {
                    if (p.runnable == runnable) {
                        return p.unlink();
                    }
                    p = p.next;
                }
            }finally {
                lock.unlock();
            }
            return null;
        }

    }

    private static class WeakCallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef;

        WeakCallbackHandler() {
            super();
            this.callbackRef = null;
        }

        WeakCallbackHandler(WeakReference<Handler.Callback> callbackRef) {
            super();
            this.callbackRef = callbackRef;
        }

        WeakCallbackHandler(Looper looper){
            super(looper);
            this.callbackRef = null;
        }

        WeakCallbackHandler(Looper looper, WeakReference<Handler.Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        /**
         * Handler dispatches posted runnables itself, so they never arrive here. A message is
         * dropped when there is no callback reference or the callback has been collected.
         */
        @Override
        public void handleMessage(@NonNull final Message msg) {
            if(callbackRef == null){
                return;
            }
            final Handler.Callback callback = callbackRef.get();
            if(callback == null){
                return;
            }
            callback.handleMessage(msg);
         }
    }

}
