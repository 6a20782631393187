/*
 * Mirrors log lines to logcat and collects them into one file per day. writeToBuffer prints the
 * line at once and queues a timestamped copy. A daemon thread started by the constructor blocks on
 * that queue, takes everything that has piled up and appends the batch to <yyyyMMdd>.log. The
 * queue is unbounded, so callers never wait on the disk.
 */
package ak.im.sdk.manager;

import ak.im.utils.FileUtil;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes each log line to logcat and, through a buffer emptied by its own thread, to the day's
 * file in the global log folder (the files that are uploaded as logs). It never logs through
 * ak.im.utils.Log itself.
 */
public class LogBufferWriter {
    private static final String TAG = "LogBufferWriter";

    private final LinkedBlockingQueue<String> buffer = new LinkedBlockingQueue<>();
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat lineTime = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat fileDay = new SimpleDateFormat("yyyyMMdd");
    /**
     * Looked up from FileUtil on the first batch and reused for every later batch.
     */
    private volatile String logFolder;

    private LogBufferWriter() {
        Thread writer = new Thread(this::drain, TAG);
        // The writer is a daemon so it never keeps the process alive, but lines still queued at
        // exit are never written.
        writer.setDaemon(true);
        writer.start();
    }

    public static LogBufferWriter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * level is "D-", "E-", "I-", "V-" or "W-" followed by the thread tag.
     */
    public void writeToBuffer(String tag, String msg, String level) {
        android.util.Log.println(priorityOf(level), tag, msg == null ? "null" : msg);
        String line;
        // SimpleDateFormat is not thread-safe and writeToBuffer runs on any thread, so formatting
        // locks on the formatter itself. fileDay needs no lock because only the writer thread uses
        // it.
        synchronized (lineTime) {
            line = lineTime.format(new Date());
        }
        buffer.offer(line + " " + level + " " + tag + ": " + msg + "\n");
    }

    private static int priorityOf(String level) {
        // Only the first character counts: "W-main" gives WARN, and a null or empty level or an
        // unknown letter falls back to INFO.
        char c = level == null || level.isEmpty() ? 'I' : level.charAt(0);
        switch (c) {
            case 'D':
                return android.util.Log.DEBUG;
            case 'E':
                return android.util.Log.ERROR;
            case 'V':
                return android.util.Log.VERBOSE;
            case 'W':
                return android.util.Log.WARN;
            default:
                return android.util.Log.INFO;
        }
    }

    private void drain() {
        List<String> lines = new ArrayList<>();
        while (true) {
            try {
                // take blocks until at least one line exists, then drainTo pulls the rest, so one
                // file open serves the whole batch.
                lines.add(buffer.take());
                buffer.drainTo(lines);
                appendToFile(lines);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                android.util.Log.w(TAG, "write log file failed:" + e.getMessage());
            }
            // The batch is cleared even after a failed write, so those lines are dropped rather
            // than retried.
            lines.clear();
        }
    }

    private void appendToFile(List<String> lines) throws IOException {
        if (logFolder == null) {
            logFolder = FileUtil.getGlobalLogPath();
        }
        File folder = new File(logFolder);
        // If the folder cannot be created, the batch is discarded without any log.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        File file = new File(folder, fileDay.format(new Date()) + ".log");
        try (FileWriter w = new FileWriter(file, true)) {
            for (String l : lines) {
                w.write(l);
            }
        }
    }

    static class InstanceHolder {
        static final LogBufferWriter instance = new LogBufferWriter();
    }
}
