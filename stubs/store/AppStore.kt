// Stand-in for the app store behind the billing code: a fixed catalogue; answers on the main looper; purchases stay unpaid unless a test marks them paid.
package store

import android.os.Handler
import android.os.Looper

data class Product(val sku: String, val title: String, val price: String)

object AppStore {
    val products: Map<String, Product> = listOf(
        Product("premium", "Premium", "\$4.99"),
        Product("plugin", "Unlock plugin", "\$0.99"),
        Product("plugin_trial", "Plugin free trial", "\$0.00"),
    ).associateBy { it.sku }

    private val paid = mutableSetOf<String>()

    /** Posts the known products among skus. */
    fun query(skus: List<String>, callback: (List<Product>) -> Unit) {
        val found = skus.mapNotNull { products[it] }
        Handler(Looper.getMainLooper()).post { callback(found) }
    }

    /** Posts true only if markPaid(sku) was called before: the user does not pay here. */
    fun purchase(sku: String, callback: (paid: Boolean) -> Unit) {
        val ok = sku in paid
        Handler(Looper.getMainLooper()).post { callback(ok) }
    }

    /** Only tests call this. */
    fun markPaid(sku: String) {
        paid += sku
    }

    fun isPaid(sku: String): Boolean = sku in paid

    /** Clears the paid marks. */
    fun reset() {
        paid.clear()
    }
}
