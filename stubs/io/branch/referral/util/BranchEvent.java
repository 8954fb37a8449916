// Stand-in for the Branch SDK (io.branch.referral.util.BranchEvent): an event whose fields stay public; logEvent
// adds it to Branch's events.
package io.branch.referral.util;

import android.content.Context;

import io.branch.referral.Branch;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchEvent {
    public final String eventName;
    public CurrencyType currency;
    public String description;
    public String transactionID;
    public Double revenue;
    public final Map<String, String> customData = new LinkedHashMap<>();

    public BranchEvent(String eventName) {
        this.eventName = eventName;
    }

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this(event.name());
    }

    public BranchEvent setCurrency(CurrencyType currency) {
        this.currency = currency;
        return this;
    }

    public BranchEvent setDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchEvent setTransactionID(String transactionID) {
        this.transactionID = transactionID;
        return this;
    }

    public BranchEvent setRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public BranchEvent addCustomDataProperty(String key, String value) {
        customData.put(key, value);
        return this;
    }

    /** False when Branch has not been set up (getAutoInstance), as nothing can take the event then. */
    public boolean logEvent(Context context) {
        Branch branch = Branch.getInstance();
        if (branch == null) {
            return false;
        }
        // Kept in a list; the real SDK sends the event to Branch instead.
        branch.events.add(this);
        return true;
    }
}
