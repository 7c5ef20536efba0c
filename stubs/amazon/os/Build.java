package amazon.os;

/**
 * Stand-in for the device's build information: the model name, as the platform reports it. Not
 * final, so that a test can give the model of another device.
 */
public class Build {
    public static String MODEL = android.os.Build.MODEL;
}
