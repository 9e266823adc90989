/*
 * Reads the WebView package the system has loaded by reflectively calling the static
 * WebViewFactory.getLoadedPackageInfo. Any reflection failure propagates to the caller as a
 * checked exception.
 */
package web.message;

import android.content.pm.PackageInfo;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;

public abstract class WebViewUtils {

    public static PackageInfo getWebViewPackageInfo()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (PackageInfo) Class.forName("android.webkit.WebViewFactory")
                .getMethod("getLoadedPackageInfo")
                .invoke(null);
    }

    static {
        Uri.parse("*");
        Uri.parse("");
    }
}
