package state;

/**
 * The app-state listener AppConfigManager creates once its accounts are loaded and hands out
 * through getZtListener(); it holds no state of its own.
 */
public class AppStateHolder {
}
