package fi.lanrovia.hbx.api.client;

public final class BuildConfig {
    public static final String APPLICATION_ID = "fi.lanrovia.naszawizja";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_HAL_COMMUNICATION = false;
    public static final boolean DEBUG_STRICT_MODE = false;
    public static final boolean ENABLE_FEATURE_PARENTAL_CONTROL = false;
    public static final boolean ENABLE_FEATURE_TIMESHIFT_PREFERENCE = false;
    public static final String FLAVOR = "naszawizja";
    public static final int VERSION_CODE = 688;
    public static final String VERSION_NAME = "23.01-release-build2023061407";
}
