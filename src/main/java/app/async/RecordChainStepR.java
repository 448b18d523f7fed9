/*
 * Casts a successful value to FutureUtils.Record, inserts it at the front of the shared results
 * list and completes the task with that list; on failure the task completes with a failure list
 * built from the exception.
 */
package app.async;

import tasks.Task;

import java.util.ArrayList;

public class RecordChainStepR implements FutureUtils.ValueCallback {

    public final ArrayList results;

    public final Task.Completer completer;

    public RecordChainStepR(ArrayList results, Task.Completer completer) {
        this.results = results;
        this.completer = completer;
    }

    @Override
    public void onSuccess(Object value) {
        // A value that is not a FutureUtils.Record throws ClassCastException; null passes the cast
        // and is stored as a null entry.
        FutureUtils.Record record = (FutureUtils.Record) value;
        prependRecord(record);
    }

    @Override
    public void onFailure(Throwable ex) {
        ArrayList failure = FutureUtils.failureList(ex);
        this.completer.complete(failure);
    }

    public void prependRecord(FutureUtils.Record value) {
        // Earlier entries move one place right, so [a, b] becomes [record, a, b].
        this.results.add(0, value);
        this.completer.complete(this.results);
    }
}
