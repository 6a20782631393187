package app;

/**
 * Intent extra keys shared by screens.
 */
public final class Constants {
    /** The purpose (workflow) id handed to a workflow screen; the same key WorkflowApplyActivity gets. */
    public static final String PRUPOSE_ARGS_ID = "purpose";
    /** The purpose (workflow) name shown by a workflow screen. */
    public static final String PRUPOSE_ARGS_NAME = "purpose_name";

    private Constants() {
    }
}
