// Stand-in for the Branch SDK (io.branch.referral.util.CurrencyType): an ISO 4217 currency.
package io.branch.referral.util;

import java.util.Currency;

public final class CurrencyType {
    public final Currency currency;

    private CurrencyType(Currency currency) {
        this.currency = currency;
    }

    /** Null for a code that is no ISO 4217 currency. */
    public static CurrencyType getValue(String code) {
        try {
            return new CurrencyType(Currency.getInstance(code));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return currency.getCurrencyCode();
    }
}
