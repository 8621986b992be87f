/*
 * Runs work off the calling thread in a callback lifecycle modelled on Android's AsyncTask.
 * executeOnExecutor marks the task running, calls onPreExecute on the caller, stores the params in
 * the worker and submits the FutureTask. The worker runs doInBackground at background priority and
 * posts the result to the shared static handler, which calls onPostExecute or onCancelled on its
 * looper thread and then marks the task finished. FutureTask.done posts a result only when the
 * worker never ran, so each task sends at most one completion message. Progress travels through
 * the same handler as message 2.
 */
package fi.lanrovia.hbx.api.hal.data;

import android.os.AsyncTask.Status;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncTask<Params, Progress, Result> {
    public static final Executor THREAD_POOL_EXECUTOR;

    public static final Executor SERIAL_EXECUTOR;

    public static final Executor IMAGE_WORKER_THREAD_EXECUTOR;

    static {
        // One factory is shared by all executors, so thread numbers run across them.
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public final Thread newThread(Runnable r) {
                return new Thread(r, "AsyncTask #" + this.threadNumber.getAndIncrement());
            }
        };
        // Five core threads run first; further tasks fill a queue of 10, and only then are threads
        // added up to 128. For example, 20 simultaneous tasks give 5 running core threads, 10
        // queued tasks and 5 extra threads. When all 128 are busy and the queue is full, the
        // oldest queued task is dropped without notice.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10),
                threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
        SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(threadFactory);
        IMAGE_WORKER_THREAD_EXECUTOR = Executors.newFixedThreadPool(3, threadFactory);
    }

    public static final InternalHandler handler;
    public static volatile Executor defaultExecutor;
    public final AtomicBoolean taskInvoked = new AtomicBoolean();
    public final WorkerCallable<Params, Result> worker;
    public final FutureTask<Result> future;

    static {
        // The no-argument Handler binds to the looper of the thread that loads this class, so that
        // thread must have a Looper or creation throws.
        handler = new InternalHandler();
        defaultExecutor = SERIAL_EXECUTOR;
    }

    /**
     * Volatile because the caller thread writes RUNNING and the handler thread writes FINISHED.
     */
    public volatile Status status = Status.PENDING;

    public final AtomicBoolean cancelled = new AtomicBoolean();

    public AsyncTask() {
        this.worker = new WorkerCallable<Params, Result>() {
            @Override
            @SuppressWarnings("unchecked")
            public final Result call() {
                // Set first so done() sees the worker started and does not post a second result.
                taskInvoked.set(true);
                Result result = null;
                // Priority 10 is Android's background thread priority.
                android.os.Process.setThreadPriority(10);
                result = AsyncTask.this.doInBackground(this.params);
                // If doInBackground throws, nothing is posted here; done() then gets an
                // ExecutionException and rethrows it as a RuntimeException on the executor thread,
                // so no callback runs.
                handler.obtainMessage(1, new AsyncTaskResult(AsyncTask.this, result)).sendToTarget();
                return result;
            }
        };

        this.future = new FutureTask<Result>(this.worker) {
            @Override
            @SuppressWarnings("unchecked")
            public final void done() {
                try {
                    Result result = this.get();
                    if (!taskInvoked.get()) {
                        handler.obtainMessage(1, new AsyncTaskResult(AsyncTask.this, result)).sendToTarget();
                    }
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // Cancelled before the worker started: post a null result so the handler still
                    // calls onCancelled(null) and marks the task finished.
                    if (!taskInvoked.get()) {
                        handler.obtainMessage(1, new AsyncTaskResult(AsyncTask.this, (Result)(Object)null)).sendToTarget();
                    }
                }
            }
        };
    }

    /**
     * Touching the handler forces class initialization; calling this first from the main thread
     * ties all callbacks to the main looper.
     */
    public static void init() {
        handler.getLooper();
    }

    public static void execute(Runnable runnable) {
        defaultExecutor.execute(runnable);
    }

    public static void setDefaultExecutor(Executor executor) {
        defaultExecutor = executor;
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params...params);

    @SuppressWarnings("unchecked")
    public void onProgressUpdate(Progress...values) {
    }

    @SuppressWarnings("unchecked")
    public void onPostExecute(Result result) {
    }

    @SuppressWarnings("unchecked")
    public void onCancelled(Result result) {
        onCancelled();
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before cancelling the future so the handler already sees it when the
        // result arrives. It stays set even when future.cancel returns false because the task had
        // finished.
        this.cancelled.set( true);
        return future.cancel(mayInterruptIfRunning);
    }

    public void onCancelled() {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params...params) {
        return this.executeOnExecutor(defaultExecutor, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // PENDING reaches the default branch and carries on; a second execute call throws.
        if (this.status != Status.PENDING) {
            switch (this.status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
                    break;
            }
        }
        this.status = Status.RUNNING;
        this.onPreExecute();
        // Stored before submission, so the executor hand-off makes the params visible to the
        // worker thread.
        this.worker.params = params;
        exec.execute(this.future);
        return this;
    }

    @SafeVarargs
    public final void publishProgress(Progress... values) {
        // Progress published after cancel is dropped.
        if (!this.isCancelled()) {
            AsyncTask.handler.obtainMessage(2, new AsyncTaskResult(this, values)).sendToTarget();
        }
    }

    public final Status getStatus() {
        return this.status;
    }

    /**
     * Blocks until doInBackground returns; throws CancellationException if the task was cancelled.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    public abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        public Params[] params;
    }

    public static final class InternalHandler extends Handler {
        @Override
        @SuppressWarnings({"rawtypes","unchecked"})
        public final void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case 1:
                    AsyncTask task = result.task;
                    // The result travels as a one-element varargs array, so element 0 is the whole
                    // result, possibly null.
                    Object r = result.data[0];
                    if (task.isCancelled()) {
                        task.onCancelled(r);
                    } else {
                        task.onPostExecute(r);
                    }
                    task.status = Status.FINISHED;
                    return;
                case 2:
                    result.task.onProgressUpdate(result.data);
                default:
                    return;
            }
        }
    }

    public static final class AsyncTaskResult<Data> {
        public final AsyncTask task;
        public final Data[] data;

        public AsyncTaskResult(AsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
