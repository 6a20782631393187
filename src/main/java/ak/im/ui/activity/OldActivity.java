package ak.im.ui.activity;

/**
 * The base of the screens that don't close with a swipe (the home screen and a few others).
 */
public class OldActivity extends BaseActivity {
}
