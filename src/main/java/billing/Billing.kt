/*
 * Sells in-app items through AppStore and lists them, either in a dialog or in a full activity.
 * PurchaseDialog.bindProducts is the shared path. It queries the premium and plugin products,
 * stores each price in BillingSkus' preferences and fills the adapter. A tap starts
 * BillingManager.startPurchase. A paid purchase records an unlock key through HomeAppResolver,
 * sets premium for the premium sku and reports to the callback, which posts a PurchaseEvent and
 * closes the host. A cancelled purchase reports USER_CANCELED and changes nothing.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.berris.events.PurchaseEvent
import com.ss.berris.impl.HomeAppResolver
import com.ss.common.App
import com.ss.common.activity.BaseActivity
import hacker.world.edex.R
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkuItem
import org.greenrobot.eventbus.EventBus
import store.AppStore

/**
 * Buys through the app store. A paid item is recorded as "sku_<sku>"; premium makes the user
 * premium.
 */
class BillingManager(private val context: Context) {

    /**
     * Maps each store product to a SkuItem of sku, title and price, collected in a new mutable
     * list.
     */
    fun querySkuDetails(skus: List<String>, skuType: String, onResult: (MutableList<SkuItem>?) -> Unit) =
        AppStore.query(skus) { products -> onResult(products.map { SkuItem(it.sku, it.title, it.price) }.toMutableList()) }

    fun startPurchase(sku: String, callback: PurchaseItemCallback) = AppStore.purchase(sku) { paid ->
        if (paid) {
            // The unlock key is the sku with a "sku_" prefix, e.g. "premium" becomes
            // "sku_premium". Only the premium sku also sets the premium flag.
            HomeAppResolver(context).apply {
                unlock("sku_$sku")
                if (sku == BillingSkus.premiumSku()) setPremium(true)
            }
            callback.onPurchasesUpdated(PurchaseItem(sku))
        } else {
            callback.onPurchaseCancelled(PurchaseItem(sku), USER_CANCELED)
        }
    }

    companion object {
        const val USER_CANCELED = 1
    }
}

/**
 * The store's product ids and their last known prices.
 */
object BillingSkus {
    /**
     * Prices are kept in a private preferences file named "billing", under keys of the form
     * "price_<sku>".
     */
    private fun prefs() = App.context.getSharedPreferences("billing", Context.MODE_PRIVATE)

    fun premiumSku() = "premium"
    fun pluginSku() = "plugin"
    fun trialSku() = "plugin_trial"
    fun skuType() = "inapp"

    /**
     * getString returns the given default when the key is absent, so this is the empty string
     * until a plugin price has been saved.
     */
    fun priceText(): String = prefs().getString("price_" + pluginSku(), "")!!

    fun premiumPrice(): String = prefs().getString("price_" + premiumSku(), "")!!

    /**
     * The sku defaults to the plugin sku, so savePrice("1.99") writes the key "price_plugin".
     */
    fun savePrice(price: String, sku: String = pluginSku()) = prefs().edit().putString("price_$sku", price).apply()
}

/**
 * The store's products with their prices; a tap buys one.
 */
class PurchaseDialog(home: Activity, from: String, mode: Int) : Dialog(home, R.style.MGDialog) {

    init {
        setContentView(R.layout.dialog_purchase)
        // The layout is set first so the RecyclerView can be found. A completed purchase dismisses
        // this dialog.
        bindProducts(home, findViewById(R.id.recyclerView), from) { dismiss() }
    }

    companion object {
        fun defaultMode() = 0

        fun bindProducts(activity: Activity, rv: RecyclerView, from: String, onPurchased: () -> Unit) {
            // One BillingManager serves both the product query and every purchase started from
            // this list.
            val billing = BillingManager(activity)
            val adapter = object : BaseQuickAdapter<SkuItem, BaseViewHolder>(R.layout.item_product) {
                override fun convert(helper: BaseViewHolder, item: SkuItem) {
                    helper.setText(R.id.product_title, item.title).setText(R.id.product_price, item.price)
                }
            }
            rv.layoutManager = LinearLayoutManager(activity)
            rv.adapter = adapter
            // Only the premium and plugin skus are queried and listed.
            billing.querySkuDetails(listOf(BillingSkus.premiumSku(), BillingSkus.pluginSku()), BillingSkus.skuType()) { items ->
                items?.forEach { BillingSkus.savePrice(it.price, it.sku) }
                // Prices are saved before the list is filled. A null result saves no prices.
                adapter.setNewData(items)
            }
            rv.addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(a: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                    // A tap on a position with no item does nothing.
                    val sku = adapter.getItem(position)?.sku ?: return
                    // The event carries the caller's from value and the tapped sku.
                    AnalyticsTracker.logEvent(activity, "purchase", from, sku)
                    billing.startPurchase(sku, object : PurchaseItemCallback {
                        override fun onPurchasesUpdated(purchaseItem: PurchaseItem?) {
                            // Other screens learn of the purchase from this PurchaseEvent(true),
                            // which is posted before the host closes.
                            EventBus.getDefault().post(PurchaseEvent(true))
                            onPurchased()
                        }

                        // A cancelled purchase leaves the list open and posts no event.
                        override fun onPurchaseCancelled(purchaseItem: PurchaseItem?, code: Int) {}
                    })
                }
            })
        }
    }
}

/**
 * Shows the same product list as a full activity using the dialog's layout, and finishes once a
 * purchase goes through.
 */
class BillingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_purchase)
        // A missing "from" extra becomes the empty string, so purchase events get an empty source.
        PurchaseDialog.bindProducts(this, findViewById(R.id.recyclerView), intent.getStringExtra("from") ?: "") { finish() }
    }

    companion object {
        /**
         * The caller's source travels as the "from" extra that onCreate reads.
         */
        fun start(context: Context, from: String) =
            context.startActivity(Intent(context, BillingActivity::class.java).putExtra("from", from))
    }
}
