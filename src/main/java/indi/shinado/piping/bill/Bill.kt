/*
 * Declares the sku item, purchase item and purchase update callback types, with no logic.
 */
package indi.shinado.piping.bill

class SkuItem(val sku: String, val title: String, val price: String)

class PurchaseItem(val sku: String)

interface PurchaseItemCallback {
    fun onPurchasesUpdated(purchaseItem: PurchaseItem?)
    fun onPurchaseCancelled(purchaseItem: PurchaseItem?, code: Int)
}
