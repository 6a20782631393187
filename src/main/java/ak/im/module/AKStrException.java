package ak.im.module;

/**
 * An error whose description is meant to be shown to the user.
 */
public class AKStrException extends RuntimeException {

    public String des;

    public AKStrException(String des) {
        super(des);
        this.des = des;
    }
}
