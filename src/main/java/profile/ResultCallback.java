/*
 * Receives the profile installer's diagnostics and its result code.
 */
package profile;

import java.io.Serializable;

public interface ResultCallback {
    void logCompressedDiagnostic();

    void onInstallResult(int resultCode, Serializable data);
}
