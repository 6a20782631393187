package ak.im.ui.activity;

/**
 * The base of the app's ordinary screens (see ActivitySupport for what they share).
 */
public class BaseActivity extends ActivitySupport {
}
