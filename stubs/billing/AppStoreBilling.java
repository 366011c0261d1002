package billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. A purchase always
 * answers unpaid; only a test's own call to setPaidForTests makes it answer paid.
 */
public class AppStoreBilling {
    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid);
    }

    private static boolean paid;

    public static void setPaidForTests(boolean isPaid) {
        paid = isPaid;
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(productId, paid);
    }
}
