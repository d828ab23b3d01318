/* Stand-in for the MoPub ad SDK (not served here): a plain view that loads no ad. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
