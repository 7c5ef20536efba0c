package amazon.os;

/**
 * Stand-in for the device's build information: the model name, as the platform reports it.
 */
public class Build {
    public static final String MODEL = android.os.Build.MODEL;
}
