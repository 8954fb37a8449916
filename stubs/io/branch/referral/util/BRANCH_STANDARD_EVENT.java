// Stand-in for the Branch SDK (io.branch.referral.util): the standard event names the code logs.
package io.branch.referral.util;

public enum BRANCH_STANDARD_EVENT {
    /**
     * The SDK defines many more.
     */
    PURCHASE, COMPLETE_REGISTRATION
}
