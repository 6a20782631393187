package app.approval.details;

/**
 * The base of the presenters that live as long as their screen: the screen calls destroy when it
 * goes away.
 */
public abstract class BasePresenter {
    public abstract void destroy();
}
