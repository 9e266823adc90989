/*
 * Base for features that add themselves to a shared set when constructed. A feature reports itself
 * enabled when its dev name appears in the FeatureFlags set, and each subclass says whether it is
 * supported.
 */
package app.pages;

import android.os.Build;

import java.util.HashSet;

public abstract class Feature implements FeatureBase {
    public static final HashSet instances = new HashSet();
    public final String name;
    public final String devName;

    public abstract boolean isSupported();

    public boolean isEnabled() {
        // On eng/userdebug builds a ":dev" variant of the flag also enables the feature.
        return FeatureFlags.knownFlags.contains(devName) || (("eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE)) && FeatureFlags.knownFlags.contains(devName + ":dev"));
    }

    public Feature(String name, String devName) {
        this.name = name;
        this.devName = devName;
        instances.add(this);
    }
}
