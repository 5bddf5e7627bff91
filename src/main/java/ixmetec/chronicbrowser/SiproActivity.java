package ixmetec.chronicbrowser;

import java.util.List;

/**
 * Receives the result of the licence check: "Allow", "Deny", "Error" or "ApplicationError" with
 * the policy's result code.
 */
public interface SiproActivity {
    void licenceCheckfinished(String strResult, Integer iResultCode, Boolean versionFileExists, List<String> rest);
}
