/*
 * Stand-in for the Facebook SDK's "the user cancelled" (see Session).
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException() {
        super("cancelled by the user");
    }
}
