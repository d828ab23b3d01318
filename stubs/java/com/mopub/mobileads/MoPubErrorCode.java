/* Stand-in for the MoPub ad SDK (not served here): the reason an ad load fails, here only NO_FILL. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
