package ak.im.handler;

/**
 * A job that MessageManager runs on its database thread, one after another.
 */
public interface DbWork {
    void execute();
}
