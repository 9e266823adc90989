/*
 * Stand-in for the installed WebView's support-library glue, which Robolectric's WebView lacks.
 * The app finds it as on a device, through createWebViewProviderFactory. It lists the web message
 * listener, typed message payloads and document-start scripts, records for each WebView the
 * listeners (name, origins) and scripts (origins) the app adds, and lets the start deliver a page
 * message to a registered listener as the WebView would: with the page's origin, the frame it came
 * from, its payload and a reply proxy. It renders and runs nothing.
 */
package org.chromium.support_lib_glue;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;

public final class SupportLibReflectionUtil {
    public static final String[] FEATURES = {"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER", "DOCUMENT_START_SCRIPT"};

    /** What the app added to one WebView. */
    public static final class Registration {
        public final List<Object[]> listeners = new ArrayList<>(); // {name, origins, handler}
        public final List<Object[]> scripts = new ArrayList<>();   // {script, origins}
    }

    public static final Map<WebView, Registration> registrations = new WeakHashMap<>();

    public static InvocationHandler createWebViewProviderFactory() {
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSupportedFeatures":
                    return FEATURES.clone();
                case "createWebView":
                    return provider((WebView) args[0]);
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        };
    }

    static InvocationHandler provider(WebView webView) {
        Registration registration = registrations.computeIfAbsent(webView, view -> new Registration());
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "addWebMessageListener":
                    registration.listeners.add(new Object[]{args[0], args[1], args[2]});
                    return null;
                case "addDocumentStartJavaScript": {
                    Object[] script = {args[0], args[1]};
                    registration.scripts.add(script);
                    // The script handler: remove() takes the script away again.
                    return (InvocationHandler) (handlerProxy, handlerMethod, handlerArgs) -> {
                        if (handlerMethod.getName().equals("remove")) registration.scripts.remove(script);
                        return null;
                    };
                }
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        };
    }

    /**
     * Delivers a page message from origin to each listener whose origins hold it, as the WebView
     * does: payload is a String or a byte[] (an array buffer). Returns how many listeners got it.
     */
    public static int post(WebView webView, Object payload, String origin, boolean mainFrame) {
        Registration registration = registrations.get(webView);
        if (registration == null) return 0;
        int delivered = 0;
        for (Object[] listener : registration.listeners) {
            if (!Arrays.asList((String[]) listener[1]).contains(origin)) continue;
            WebMessageListenerBoundaryInterface target = (WebMessageListenerBoundaryInterface) Proxy.newProxyInstance(
                    SupportLibReflectionUtil.class.getClassLoader(), new Class<?>[]{WebMessageListenerBoundaryInterface.class}, (InvocationHandler) listener[2]);
            target.onPostMessage(webView, message(payload), Uri.parse(origin), mainFrame, replyProxy());
            delivered++;
        }
        return delivered;
    }

    static InvocationHandler message(Object payload) {
        InvocationHandler typed = (proxy, method, args) -> {
            switch (method.getName()) {
                case "getType":
                    return payload instanceof String ? 0 : 1;
                case "getAsString":
                    if (!(payload instanceof String)) throw new IllegalStateException("Wrong data accessor type detected. String expected, but got ArrayBuffer");
                    return payload;
                case "getAsArrayBuffer":
                    if (!(payload instanceof byte[])) throw new IllegalStateException("Wrong data accessor type detected. ArrayBuffer expected, but got String");
                    return payload;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        };
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "getPorts":
                    return new InvocationHandler[0];
                case "getMessagePayload":
                    return typed;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        };
    }

    static InvocationHandler replyProxy() {
        Object[] peer = new Object[1];
        return (proxy, method, args) -> {
            if (method.getName().equals("getOrCreatePeer")) {
                if (peer[0] == null) peer[0] = ((java.util.concurrent.Callable<?>) args[0]).call();
                return peer[0];
            }
            throw new UnsupportedOperationException(method.getName());
        };
    }
}
