package androidx.work.impl.workers;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Stand-in for androidx WorkManager's ConstraintTrackingWorker: the served class keeps the members
 * that app.work.constraint.WorkerCompleter uses private under other names, so only those are given
 * here. g is the worker's lock, h_3 tells that its constraints are unmet, b() marks the result
 * for a retry and i_2 is the result future, to which l(future) hands another future.
 */
public class ConstraintTrackingWorker {
    public final Object g = new Object();
    public volatile boolean h_3;
    public final Result i_2 = new Result();

    public void b() {
        i_2.retry = true;
    }

    public static class Result {
        public volatile boolean retry;
        public volatile ListenableFuture<?> future;

        public void l(ListenableFuture<?> future) {
            this.future = future;
        }
    }
}
