/*
 * Casts a successful value to FutureUtils.Unit, inserts it ahead of the existing entries in the
 * shared results list and completes the task with that list; a failure completes the task with a
 * failure list from the exception.
 */
package app.async;

import tasks.Task;

import java.util.ArrayList;

public class UnitChainStepG implements FutureUtils.ValueCallback {

    public final ArrayList results;

    public final Task.Completer completer;

    public UnitChainStepG(ArrayList results, Task.Completer completer) {
        this.results = results;
        this.completer = completer;
    }

    @Override
    public void onSuccess(Object value) {
        FutureUtils.Unit unit = (FutureUtils.Unit) value;
        prependUnit(unit);
    }

    @Override
    public void onFailure(Throwable ex) {
        ArrayList failure = FutureUtils.failureList(ex);
        this.completer.complete(failure);
    }

    public void prependUnit(FutureUtils.Unit value) {
        // Earlier entries shift right by one: [a, b] becomes [unit, a, b].
        this.results.add(0, value);
        this.completer.complete(this.results);
    }
}
