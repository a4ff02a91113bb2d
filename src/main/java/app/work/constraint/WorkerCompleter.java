package app.work.constraint;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A {@link Runnable} that, under the lock of the {@link ConstraintTrackingWorker},
 * either calls back into the worker or passes the future on to it.
 */

public class WorkerCompleter implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final ListenableFuture<?> callback;

    public WorkerCompleter(ConstraintTrackingWorker worker,
                           ListenableFuture<?> callback) {
        this.worker = worker;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs while holding the worker's lock object, so the flag check and the chosen action
        // happen as one step against other code that locks on the same object.
        synchronized (worker.mLock) {
            // When the flag is set the worker is called back; otherwise the stored callback is
            // handed to the worker's future.
            if (worker.mAreConstraintsUnmet) {
                worker.setFutureRetry();
            } else {
                worker.mFuture.setFuture(callback);
            }
        }
    }
}
