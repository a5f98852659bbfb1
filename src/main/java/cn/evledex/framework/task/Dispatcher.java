package cn.evledex.framework.task;

import java.io.IOException;

/**
 * The work an IoTask prepares before doWork; callers implement it and hand it to the task.
 */
public interface Dispatcher {
    void prepare() throws IOException;
}
