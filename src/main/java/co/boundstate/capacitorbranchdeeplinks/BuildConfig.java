package co.boundstate.capacitorbranchdeeplinks;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String CAPACITOR_BRANCH_VERSION = "8.2.0";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "co.boundstate.capacitorbranchdeeplinks";
}
