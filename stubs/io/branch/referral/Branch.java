// Stand-in for the Branch SDK (io.branch.referral.Branch): keeps the identity it is given and the events
// logged through it in public fields for a test to read.
package io.branch.referral;

import android.content.Context;

import io.branch.referral.util.BranchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Branch {
    private static volatile Branch instance;
    public static volatile boolean loggingEnabled;

    public volatile String identity;
    /** Every event logged, in order. */
    public final List<BranchEvent> events = Collections.synchronizedList(new ArrayList<BranchEvent>());

    public static void enableLogging() {
        loggingEnabled = true;
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** Null until getAutoInstance has made the instance. */
    public static Branch getInstance() {
        return instance;
    }

    /**
     * Only stores the identity; the real SDK also sends it to Branch.
     */
    public void setIdentity(String userIdentity) {
        identity = userIdentity;
    }
}
