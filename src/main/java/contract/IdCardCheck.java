package contract;

/**
 * Checks the ID number typed on the view (IdCardChecker).
 */
public interface IdCardCheck {
    /** 0 when the number passes, 1 when it is empty or too short, 2 when it is malformed. */
    short checkIDNO();
}
