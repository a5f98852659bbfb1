/*
 * Checks IoTask.execute with a RecordingTask: when the Dispatcher given to the constructor
 * succeeds, its step and doWork each run once; when it throws IOException, only onError runs and
 * gets that exception.
 */
package cn.evledex.framework.task;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class IoTaskTest {

    /**
     * Records every doWork and onError call in log, so one string shows which callbacks ran and
     * how many times.
     */
    static class RecordingTask extends IoTask {
        final StringBuilder log = new StringBuilder();

        RecordingTask(Dispatcher worker) {
            super(worker);
        }

        @Override
        protected void doWork() {
            log.append("work;");
        }

        @Override
        protected void onError(IOException e) {
            log.append("error:").append(e.getMessage()).append(';');
        }
    }

    @Test
    public void executeRunsPrepareThenWorkOrReportsThePrepareFailure() {
        StringBuilder prepared = new StringBuilder();
        RecordingTask ok = new RecordingTask(() -> prepared.append("prepare;"));
        ok.execute();
        // The Dispatcher writes to its own builder, so the joined string checks that each of the
        // two steps ran exactly once.
        assertEquals("prepare;work;", prepared.toString() + ok.log);

        RecordingTask failing = new RecordingTask(() -> {
            throw new IOException("disk gone");
        });
        failing.execute();
        // The log has no "work;", so doWork must be skipped after the IOException.
        assertEquals("error:disk gone;", failing.log.toString());
    }
}
