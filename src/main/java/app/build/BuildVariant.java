package app.build;

public class BuildVariant {

    /** The channel variant of this build; this build is no channel variant. */
    public static final int ID = 0;

    public static int getId() {
        // Always 0 in this build.
        return ID;
    }
}
