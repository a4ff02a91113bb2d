package androidx.work.impl.workers;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Stand-in for androidx WorkManager's ConstraintTrackingWorker: the served class keeps the members
 * that app.work.constraint.WorkerCompleter uses package-private, so only those are given here.
 * mLock is the worker's lock, mAreConstraintsUnmet tells that its constraints are unmet,
 * setFutureRetry() marks the result for a retry and mFuture is the result future, to which
 * setFuture(future) hands another future.
 */
public class ConstraintTrackingWorker {
    public final Object mLock = new Object();
    public volatile boolean mAreConstraintsUnmet;
    public final Result mFuture = new Result();

    /**
     * Only flags a retry; androidx completes mFuture with Result.retry().
     */
    public void setFutureRetry() {
        mFuture.retry = true;
    }

    public static class Result {
        public volatile boolean retry;
        public volatile ListenableFuture<?> future;

        public void setFuture(ListenableFuture<?> future) {
            this.future = future;
        }
    }
}
