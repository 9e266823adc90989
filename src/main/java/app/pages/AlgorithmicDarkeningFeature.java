/*
 * Reports whether the WebView supports algorithmic darkening. isSupported checks only the platform
 * level. isEnabled starts from the base flag and, below API 29, also requires a WebView package
 * whose version name begins with a number of at least 105.
 */
package app.pages;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import web.message.WebViewUtils;

public final class AlgorithmicDarkeningFeature extends Feature {

    /**
     * Matches only the run of digits at the very start of a version name, so "105.0.5195.79"
     * yields "105".
     */
    public final Pattern leadingDigits = Pattern.compile("\\A\\d+");

    public AlgorithmicDarkeningFeature() {
        super("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING");
    }

    @Override
    public final boolean isSupported() {
        return Build.VERSION.SDK_INT >= 33;
    }

    @Override
    public final boolean isEnabled() {
        PackageInfo packageInfo;
        boolean enabled = super.isEnabled();
        boolean enabled_;
        // A disabled base flag, or API 29 and above, skips the package check and returns the base
        // result unchanged.
        if(!enabled || Build.VERSION.SDK_INT >= 29) {
            enabled_= enabled;
        }
        else {
            // Below API 26 the package info comes from a reflective helper, and any reflection
            // failure leaves it null.
            if(Build.VERSION.SDK_INT < 26) {
            packageInfo = null;
            try {
                packageInfo = WebViewUtils.getWebViewPackageInfo();
            }
            catch(IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
            }
            catch(ClassNotFoundException ignored) {
                packageInfo = null;
            }
            }
            else {
                packageInfo = WebView.getCurrentWebViewPackage();
            }

            // Without package info the version cannot be checked, so the feature counts as off.
            if(packageInfo == null) {
                return false;
            }

            // Below API 29 the WebView package needs a major version of at least 105.
            Matcher matcher = this.leadingDigits.matcher(packageInfo.versionName);
            // A version name with no leading digits also gives false; "104.0.5112.97" parses to
            // 104 and fails, while "105.0" passes.
            enabled_= !matcher.find() || (Integer.parseInt(packageInfo.versionName.substring(matcher.start(), matcher.end())) < 105) ? false : true;
        }

        return enabled_;
    }
}
