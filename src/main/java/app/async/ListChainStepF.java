/*
 * Casts a successful value to a List, inserts it at the front of the shared results list and
 * completes the task with that same list; on failure the task gets a failure list and results are
 * left as they were.
 */
package app.async;

import tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class ListChainStepF implements FutureUtils.ValueCallback {

    public final ArrayList results;

    public final Task.Completer completer;

    public ListChainStepF(ArrayList results, Task.Completer completer) {
        this.results = results;
        this.completer = completer;
    }

    @Override
    public void onSuccess(Object value) {
        List list = (List) value;
        prependList(list);
    }

    @Override
    public void onFailure(Throwable ex) {
        ArrayList failure = FutureUtils.failureList(ex);
        this.completer.complete(failure);
    }

    public void prependList(List value) {
        // Index 0 shifts earlier entries right, so [a, b] becomes [value, a, b].
        this.results.add(0, value);
        this.completer.complete(this.results);
    }
}
