/*
 * Builds one shared provider factory when this class is first initialised, wrapping a reflective
 * proxy of the boundary factory interface in a PageRenderer.
 */
package app.pages;

import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import boundary.InterfaceAdapter;

public abstract class WebViewProviderHolder {
    public static final WebViewProviderFactory factory;

    static {
        WebViewProviderFactory webViewProviderFactory;
        try {
            webViewProviderFactory = new PageRenderer((WebViewProviderFactoryBoundaryInterface) InterfaceAdapter.toInterface(WebViewProviderFactoryBoundaryInterface.class, InterfaceAdapter.createHandler()), 3);
        } catch (ClassNotFoundException unused) {
            webViewProviderFactory = new NoOpProviderFactory();
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        factory = webViewProviderFactory;
    }
}
