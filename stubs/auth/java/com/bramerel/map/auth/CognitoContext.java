/*
 * Stand-in for the sign-in service (not rebuilt here): it signs nobody in and holds no key, so the
 * SDK's code can run. See README.md, "Stand-ins and replacements".
 */
package com.bramerel.map.auth;

import android.content.Context;

public final class CognitoContext {

    private CognitoContext() {
    }

    /** Key-less sign-in: nothing is signed in. */
    public static void initCognito(Context context) {
    }

    /** Sign-in with an access key pair: the keys are neither kept nor checked. */
    public static void initCognito(Context context, String accessKey, String secretKey) {
    }
}
