package ak.im.modules.dlp;

/**
 * The DLP (data loss prevention) data of a user, handed around in an app.event.DlpInfoHolder.
 */
public class DLPInfo {
}
