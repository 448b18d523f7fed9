/*
 * Takes a String result, inserts it ahead of everything already in the shared results list and
 * hands that list to the completer; on failure the completer gets a failure list and results are
 * not changed.
 */
package app.async;

import tasks.Task;

import java.util.ArrayList;

public class NameChainStepK implements FutureUtils.ValueCallback {

    /**
     * Stored by reference, so the completer receives the caller's own list rather than a copy.
     */
    public final ArrayList results;

    public final Task.Completer completer;

    public NameChainStepK(ArrayList results, Task.Completer completer) {
        this.results = results;
        this.completer = completer;
    }

    @Override
    public void onSuccess(Object value) {
        String name = (String) value;
        prependName(name);
    }

    @Override
    public void onFailure(Throwable ex) {
        ArrayList failure = FutureUtils.failureList(ex);
        this.completer.complete(failure);
    }

    public void prependName(String value) {
        this.results.add(0, value);
        this.completer.complete(this.results);
    }
}
