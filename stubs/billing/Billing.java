package billing;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here: it charges nothing and
 * answers every purchase unpaid, so no purchase ever unlocks anything.
 */
public final class Billing {
    private Billing() {
    }

    /** Told how a purchase ended: paid or not. */
    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid);
    }

    /** Asks for a purchase of the product; the answer is always unpaid. */
    public static void purchase(String productId, PurchaseListener listener) {
        listener.onPurchaseResult(productId, false);
    }
}
