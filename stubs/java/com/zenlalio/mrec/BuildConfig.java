// Stand-in for the BuildConfig class the Android build generates for the app (this build has no
// generator): only the application id its callers read.
package com.zenlalio.mrec;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zenlalio.mrec";
}
