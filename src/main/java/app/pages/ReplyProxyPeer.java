/*
 * Wraps a JavaScript reply proxy so a single object can be attached to it as its peer.
 */
package app.pages;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class ReplyProxyPeer {
    public final JsReplyProxyBoundaryInterface proxy;

    public ReplyProxyPeer(JsReplyProxyBoundaryInterface rp) {
        proxy = rp;
    }
}
