/*
 * Runs a unit of work only after its Dispatcher prepares; an IOException from prepare skips doWork
 * and goes to onError.
 */
package cn.evledex.framework.task;

import java.io.IOException;

public abstract class IoTask {
    public Dispatcher worker;

    public IoTask(Dispatcher worker) {
        this.worker = worker;
    }

    protected abstract void doWork();

    protected abstract void onError(IOException e);

    public final void execute() {
        try {
            worker.prepare();
            doWork();
        } catch (IOException e) {
            onError(e);
        }
    }

}
