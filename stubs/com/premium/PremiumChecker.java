package com.premium;

import android.content.Context;

/**
 * Stand-in for the billing check (the store's billing service is not rebuilt here). It answers
 * unpaid; only a test's own call to setPaidForTest changes that.
 */
public final class PremiumChecker {
    private static boolean paid;

    private PremiumChecker() {
    }

    public static boolean isPremium(Context context) {
        return paid;
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
