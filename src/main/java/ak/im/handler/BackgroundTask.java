package ak.im.handler;

import ak.im.utils.Log;

import java.util.concurrent.Callable;

/**
 * Runs one job on its own named thread and logs the code it returns (or why it failed).
 */
public class BackgroundTask {
    private static final String TAG = "BackgroundTask";

    private final Callable<Integer> job;
    private final String name;

    public BackgroundTask(Callable<Integer> job, String name) {
        this.job = job;
        this.name = name;
    }

    /**
     * Starts the job; returns at once.
     */
    public void execute() {
        Thread thread = new Thread(() -> {
            long start = System.currentTimeMillis();
            try {
                Integer result = job.call();
                Log.i(TAG, name + " done,result:" + result + ",cost:" + (System.currentTimeMillis() - start));
            } catch (Exception e) {
                Log.w(TAG, name + " failed:" + e.getMessage());
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }
}
