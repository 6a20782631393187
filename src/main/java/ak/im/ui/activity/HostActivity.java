package ak.im.ui.activity;

/**
 * An activity that hosts the app's fragments; they reach its IBaseActivity through this type.
 */
public interface HostActivity extends IBaseActivityDelegate {
}
