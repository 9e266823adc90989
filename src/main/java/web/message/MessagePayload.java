/*
 * Holds one web message's data, tagged by kind: 0 keeps the given string, and 1 marks an array
 * buffer whose bytes are not kept.
 */
package web.message;

import java.util.Objects;

public final class MessagePayload {
    public final String string;
    public final int kind;

    public MessagePayload(String string) {
        this.string = string;
        this.kind = 0;
    }

    public MessagePayload(byte[] ignored) {
        Objects.requireNonNull(ignored);
        this.string = null;
        this.kind = 1;
    }
}
