package jp.ralrerel.tennise;

/**
 * Stand-in for the app store's billing service, which cannot be had here. It answers as a store
 * would for a player who has bought nothing: every item is purchasable and a purchase does not go
 * through. Only a test's own call to setPaidForTest marks an item paid.
 */
final class Billing {
    private static int paidItems;

    private Billing() {
    }

    /** One bit per item that has been paid for (item n is bit 1 << n). */
    static int getPurchaseFlags() {
        return paidItems;
    }

    static boolean isPurchasable(int item) {
        return (paidItems & (1 << item)) == 0;
    }

    /** Asks the store to sell the item; the store answers whether it is paid. */
    static boolean startPurchase(int item) {
        return (paidItems & (1 << item)) != 0;
    }

    /** For tests only: the store reports the item as paid from now on. */
    static void setPaidForTest(int item) {
        paidItems |= 1 << item;
    }
}
