/*
 * Adds a null entry at the front of the shared results list when a no-value step succeeds and
 * completes the task with the list; a failure completes the task with a failure list built from
 * the exception.
 */
package app.async;

import tasks.Task;

import java.util.ArrayList;

public class NullChainStepH implements FutureUtils.VoidCallback {

    public final ArrayList results;

    public final Task.Completer completer;

    public NullChainStepH(ArrayList results, Task.Completer completer) {
        this.results = results;
        this.completer = completer;
    }

    @Override
    public void onSuccess() {
        // Later entries shift right by one, e.g. [a, b] becomes [null, a, b].
        this.results.add(0, null);
        this.completer.complete(this.results);
    }

    @Override
    public void onFailure(Throwable ex) {
        ArrayList failure = FutureUtils.failureList(ex);
        this.completer.complete(failure);
    }
}
