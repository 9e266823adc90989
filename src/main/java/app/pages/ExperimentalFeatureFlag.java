/*
 * A feature that no framework API offers, so it is supported exactly when the installed WebView
 * lists it. devIndex numbers the flag among the experimental ones.
 */
package app.pages;

public class ExperimentalFeatureFlag extends Feature {
    public final int devIndex;

    public ExperimentalFeatureFlag(String name, String devName, int devIndex) {
        super(name, devName);
        this.devIndex = devIndex;
    }

    @Override
    public boolean isSupported() {
        return isEnabled();
    }
}
