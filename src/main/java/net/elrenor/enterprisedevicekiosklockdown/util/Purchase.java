/*
 * Holds one purchase as four strings that the constructor sets once. The fields are
 * package-private, so classes in this package can read or change them directly. Only sku, order id
 * and payload have getters, and toString leaves the payload out.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

/**
 * One in-app purchase: the item type, the sku, the order id and the developer payload.
 */
public class Purchase {

    String itemType;
    String sku;
    String orderId;
    String developerPayload;

    public Purchase(String itemType, String sku, String orderId, String developerPayload) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "): sku " + sku + ", order " + orderId;
    }
}
