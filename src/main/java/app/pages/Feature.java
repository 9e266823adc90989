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
        HashSet knownFlags = FeatureFlags.knownFlags;
        String str = this.devName;
        // On eng/userdebug builds a ":dev" variant of the flag also enables the feature.
        return knownFlags.contains(str) || (("eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE)) && knownFlags.contains(str.concat(":dev")));
    }

    public Feature(String str, String str2) {
        this.name = str;
        this.devName = str2;
        instances.add(this);
    }
}
