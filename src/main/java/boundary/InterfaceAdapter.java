/*
 * Joins the app to the WebView's support-library glue across class loaders. An instance is the
 * invocation handler the glue calls for an app object, such as the EbApp listener: each call goes
 * to the delegate's public method of the same name and parameter types. toInterface goes the other
 * way and lets app code call a glue object's handler through a boundary interface. createHandler
 * asks the WebView's glue for its provider factory.
 */
package boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class InterfaceAdapter implements InvocationHandler {
    public final Object delegate;

    public InterfaceAdapter(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Method target = delegate.getClass().getMethod(method.getName(), method.getParameterTypes());
        try {
            return target.invoke(delegate, args);
        } catch (InvocationTargetException error) {
            throw error.getTargetException();
        }
    }

    // A null handler gives null, as the glue uses null for an absent object.
    public static Object toInterface(Class<?> type, InvocationHandler handler) {
        if (handler == null) return null;
        return Proxy.newProxyInstance(InterfaceAdapter.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * Calls org.chromium.support_lib_glue.SupportLibReflectionUtil.createWebViewProviderFactory
     * in the WebView's class loader, or the app's own where the WebView gives none. Without the
     * glue the lookup throws ClassNotFoundException.
     */
    public static InvocationHandler createHandler()
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        ClassLoader loader = WebView.getWebViewClassLoader();
        if (loader == null) loader = InterfaceAdapter.class.getClassLoader();
        Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, loader);
        return (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
    }
}
