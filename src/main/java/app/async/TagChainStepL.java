/*
 * Casts a successful value to FutureUtils.Tag, puts it at the front of the shared results list and
 * completes the task with that list; on failure the completion value is a failure list and results
 * are left alone.
 */
package app.async;

import tasks.Task;

import java.util.ArrayList;

public class TagChainStepL implements FutureUtils.ValueCallback {

    public final ArrayList results;

    public final Task.Completer completer;

    public TagChainStepL(ArrayList results, Task.Completer completer) {
        this.results = results;
        this.completer = completer;
    }

    @Override
    public void onSuccess(Object value) {
        // A value that is not a FutureUtils.Tag throws ClassCastException; null passes the cast
        // and is stored.
        FutureUtils.Tag tag = (FutureUtils.Tag) value;
        prependTag(tag);
    }

    @Override
    public void onFailure(Throwable ex) {
        ArrayList failure = FutureUtils.failureList(ex);
        this.completer.complete(failure);
    }

    public void prependTag(FutureUtils.Tag value) {
        this.results.add(0, value);
        this.completer.complete(this.results);
    }
}
