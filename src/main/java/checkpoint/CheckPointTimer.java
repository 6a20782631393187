package checkpoint;

/**
 * Times one checkpoint: started when created, stopped by end(); total1() is the time between, in
 * milliseconds (until now while it still runs).
 */
public class CheckPointTimer {

    private final String id;
    private final long startTime;
    private long endTime;

    public CheckPointTimer(String id) {
        this.id = id;
        this.startTime = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public void end() {
        if (endTime == 0) endTime = System.currentTimeMillis();
    }

    public long total1() {
        return (endTime == 0 ? System.currentTimeMillis() : endTime) - startTime;
    }
}
