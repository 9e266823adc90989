/*
 * A WebView feature that the app may use only where it is supported.
 */
package app.pages;

public interface FeatureBase {
    boolean isSupported();

    boolean isEnabled();
}
