/*
 * Takes a FutureUtils.Page result, puts it at index 0 of the shared results list and completes the
 * task with that list; a failure completes the task with a failure list and leaves results
 * unchanged.
 */
package app.async;

import tasks.Task;

import java.util.ArrayList;

public class PageChainStepB implements FutureUtils.ValueCallback {

    public final ArrayList results;

    public final Task.Completer completer;

    public PageChainStepB(ArrayList results, Task.Completer completer) {
        this.results = results;
        this.completer = completer;
    }

    @Override
    public void onSuccess(Object value) {
        FutureUtils.Page page = (FutureUtils.Page) value;
        prependResult(page);
    }

    @Override
    public void onFailure(Throwable ex) {
        ArrayList failure = FutureUtils.failureList(ex);
        this.completer.complete(failure);
    }

    public void prependResult(FutureUtils.Page value) {
        // With results [a, b] the list becomes [page, a, b] before completion.
        this.results.add(0, value);
        this.completer.complete(this.results);
    }
}
