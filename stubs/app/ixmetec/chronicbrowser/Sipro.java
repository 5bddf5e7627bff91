package ixmetec.chronicbrowser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the licence check: the licence server cannot be reached here, so every check is
 * refused. Like the real check, it answers later on the main thread, with the "Deny" result and
 * the policy's not-licensed code.
 */
public class Sipro {

    public static final String DENY = "Deny";
    public static final int NOT_LICENSED = 561;

    private Sipro() {
    }

    public static void CheckLicense(String mode, Context context, SiproActivity siproActivity, Boolean versionFileExists,
                                    List<String> rest, byte[] salt, String base64EncodedPublicKey) {
        new Handler(Looper.getMainLooper()).post(() ->
                siproActivity.licenceCheckfinished(DENY, NOT_LICENSED, versionFileExists, rest));
    }
}
