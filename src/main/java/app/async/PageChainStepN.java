/*
 * Casts a successful value to FutureUtils.Page, puts it at the front of the shared results list
 * and completes the task with that list; on failure the task gets a failure list and results stay
 * as they were.
 */
package app.async;

import tasks.Task;

import java.util.ArrayList;

public class PageChainStepN implements FutureUtils.ValueCallback {

    public final ArrayList results;

    public final Task.Completer completer;

    public PageChainStepN(ArrayList results, Task.Completer completer) {
        this.results = results;
        this.completer = completer;
    }

    @Override
    public void onSuccess(Object value) {
        // A value of another type throws ClassCastException; a null value passes the cast and is
        // stored.
        FutureUtils.Page page = (FutureUtils.Page) value;
        prependResult(page);
    }

    @Override
    public void onFailure(Throwable ex) {
        ArrayList failure = FutureUtils.failureList(ex);
        this.completer.complete(failure);
    }

    public void prependResult(FutureUtils.Page value) {
        this.results.add(0, value);
        this.completer.complete(this.results);
    }
}
