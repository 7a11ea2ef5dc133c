/*
 * Exercises the reward, store and billing screens: EarnPointsDialog entries and dismissals, the
 * GoPremiumFreeActivity point tiers, the plugin selection sheet, PurchaseDialog and
 * BillingActivity. Dialog callbacks append their IConfigBridge statuses, or strings of plugin
 * number and flag, to got, and tests compare the whole list at the end. Ad behaviour is set
 * through the feature_flags preferences and MobileAds.failNextLoad, purchases through
 * AppStore.markPaid, and unlocks through the home_app and plugin_slots preferences. Looper time is
 * advanced explicitly in fixed steps by watch() and by Activity.click.
 */
package hacker.world.edex

import android.app.Activity
import android.app.Dialog
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import billing.*
import com.google.android.gms.ads.MobileAds
import com.ss.berris.ThemeChangedEvent
import com.ss.berris.events.PurchaseEvent
import com.ss.berris.home.*
import com.ss.berris.store.*
import indi.shinado.piping.bridge.IConfigBridge.Status.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import store.AppStore

class StoreTest : RobolectricTest() {
    /**
     * Statuses and sheet strings from every callback, in arrival order.
     */
    val got = mutableListOf<Any>()
    /**
     * Int values are stored as ints and anything else is cast to Boolean, so any other type throws
     * ClassCastException.
     */
    fun flag(k: String, v: Any) = prefs("feature_flags").edit().apply { if (v is Int) putInt(k, v) else putBoolean(k, v as Boolean) }.commit()
    /**
     * Shows d with a callback that appends to got, and returns the dialog shown most recently.
     */
    fun earn(d: EarnPointsDialog): Dialog { d.showWithCallback { got += it }; return latestDialog() }
    /**
     * from names the entry, such as plugin1, removeAd or unlock, and it decides what the dialog
     * shows.
     */
    fun earn(a: Activity, from: String) = earn(EarnPointsDialog(a, from, ""))
    /**
     * A full press of the given key, down then up; back by default.
     */
    fun back(d: Dialog, key: Int = KeyEvent.KEYCODE_BACK) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { d.dispatchKeyEvent(KeyEvent(it, key)) }
    /**
     * Clicks earn points, then idles 900 ms and 3000 ms in two steps so the rewarded flow can run
     * through.
     */
    fun Dialog.watch() { click(R.id.btn_earn_points); idle(900); idle(3000) }
    /**
     * Every activity click is followed by five seconds of looper time.
     */
    fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle(5000) }
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Builds GoPremiumFreeActivity from the intent a last started; nextStartedActivity pops that
     * intent, so each build needs a fresh launch.
     */
    fun start(a: Activity) = Robolectric.buildActivity(GoPremiumFreeActivity::class.java, shadowOf(a).nextStartedActivity).setup()
    /**
     * Only the rows currently attached to the list, in child order.
     */
    fun rows(rv: RecyclerView, id: Int) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test // plugin1: slot 2's default icon; earning arms the apply button, whose click ends APPLIED
    fun earnPointsAppliesAfterTheRewardedVideo() {
        val d = earn(startHome(), "plugin1")
        assertEquals(R.drawable.plugin_hacker, shadowOf(d.findViewById<ImageView>(R.id.plugin2).drawable).createdFromResId)
        d.watch()
        d.click(R.id.btn_earn_points); idle()
        assertEquals(listOf(APPLIED), got)
    }

    @Test // what each entry shows, and how removeAd, applyKeyboard and unlock end
    fun earnPointsEntries() {
        val home = startHome()
        // slot1 holding 20 makes unlock2 show plugin_linear0 in the plugin1 view.
        prefs("plugin_slots").edit().putInt("slot1", 20).commit()
        // The cached premium price reappears in the unlock hint.
        prefs("billing").edit().putString("price_premium", "$4.99").commit()
        // remove_ad_count 5 becomes the count in both removeAd texts.
        flag("remove_ad_count", 5)
        var d = earn(home, "unlock2")
        assertEquals(R.drawable.plugin_linear0, shadowOf(d.findViewById<ImageView>(R.id.plugin1).drawable).createdFromResId)
        d = earn(home, "previewTheme")
        // The offer runs from 09:00 to 09:00 between two dates, each written as two digit pairs.
        assert(d.text(R.id.offer_time).matches(Regex("Offer from \\d\\d-\\d\\d 09:00 to \\d\\d-\\d\\d 09:00")))
        d = earn(home, "removeAd")
        assertEquals("Watch 5 ads to remove ads", d.text(R.id.watch_ad_tv))
        d.watch()
        // After the video, the newest dialog reports the removal.
        assertEquals("> ads removed after 5 ads", latestDialog().text(R.id.console_ad_removed_tv))
        // applyKeyboard is never clicked, so anything it reports arrives within one second of
        // idling.
        earn(home, "applyKeyboard"); idle(900); idle(100)
        d = earn(home, "unlock")
        assertEquals("Watch an ad to unlock, or get premium for $4.99", d.text(R.id.hint_tv))
        // Taps the first theme in the unlock dialog.
        tap(d.findViewById(R.id.themeRv), 0)
        // Five entries were shown, with three statuses in all.
        assertEquals(listOf(APPLIED, APPLIED, AD_DISABLED), got)
    }

    @Test // failure, other keys, back while loading (one press shows the ad only), interstitial on dismiss, flags
    fun earnPointsDismissal() {
        val home = startHome()
        // The next loads fail; the 3 passed here is the number the Error: 3 toast shows in
        // goPremiumFreeEarnsPoints.
        MobileAds.failNextLoad(3, "x")
        var d = earn(home, "keyboard")
        d.click(R.id.btn_earn_points); idle()
        // A failed load leaves the button enabled for another try.
        assert(d.findViewById<View>(R.id.btn_earn_points).isEnabled)
        back(d); idle()
        d = earn(home, "widget")
        // Keys other than back do not close the dialog.
        back(d, KeyEvent.KEYCODE_VOLUME_UP); assert(d.isShowing)
        d.click(R.id.btn_earn_points); idle()
        // While the ad is loading, the first back press keeps the dialog open, and the second one
        // below closes it.
        back(d); idle()
        assert(d.isShowing)
        back(d); idle()
        // With display_ad_on_dismiss off, closing after a video shows no further ad.
        flag("display_ad_on_dismiss", false)
        d = earn(home, "widget"); d.watch(); back(d); idle()
        // apply_on_rewarded makes the video alone apply, with no second click.
        flag("apply_on_rewarded", true)
        earn(home, "widget").watch()
        assertEquals(listOf(FAILED, REWARDED, AD_NOT_DISPLAYED, APPLIED), got)
    }

    @Test // with shouldDisplayAd a dismissal runs the free-apply flow; after two it replaces the dialog
    fun earnPointsFreeApplyFlow() {
        val home = startHome()
        // An anonymous subclass forces shouldDisplayAd to true; each call builds and shows a new
        // one.
        fun free() = earn(object : EarnPointsDialog(home, "theme", "") { override fun shouldDisplayAd() = true })
        repeat(2) {
            // Each round, back on the fresh dialog and then the button of the dialog that opens
            // adds one APPLIED.
            back(free()); idle()
            latestDialog().click(R.id.btn_earn_points); idle()
        }
        val d = free()
        // On the third showing, the button already reads Apply.
        assertEquals("Apply", d.text(R.id.button_ctv))
        // Dismissing it then ends in AD_NOT_DISPLAYED.
        d.dismiss(); idle()
        assertEquals(listOf(APPLIED, APPLIED, AD_NOT_DISPLAYED), got)
    }

    @Test // each watched video adds a point and unlocks the tier reached and the next row's sub-item the screen ticks
    fun goPremiumFreeEarnsPoints() {
        // Ten ads are already counted before the screen opens.
        prefs("home_app").edit().putInt("watched_ads", 10).commit()
        val home = startHome()
        // start only sends the intent, and start(home) builds the activity from it.
        GoPremiumFreeActivity.start(home, "home")
        val c = start(home); val a = c.get(); idle()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Ten tier rows; the first is titled Color and shows Unlocked.
        assertEquals(listOf(10, "10", "Color", "Unlocked"), listOf(rv.adapter!!.itemCount, a.text(R.id.current_points_tv), rows(rv, R.id.title)[0], rows(rv, R.id.subtitle)[0]))
        a.click(R.id.btn_earn_points)
        assertEquals("11", a.text(R.id.current_points_tv))
        // Point 11 unlocks widget and plugin20.
        assertEquals(setOf("widget", "plugin20"), prefs("home_app").getStringSet("unlocked", null))
        a.click(R.id.btn_earn_points)
        // Point 12 adds plugin21.
        assertEquals(setOf("widget", "plugin20", "plugin21"), prefs("home_app").getStringSet("unlocked", null))
        // Scrolling makes row 7 bind so its holder exists; of its three sub-items, the first two
        // are unlocked.
        rv.scrollToPosition(7); idle()
        val subs = rv.findViewHolderForAdapterPosition(7)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf(false, false, true), (0..2).map { subs.getChildAt(it).findViewById<View>(R.id.locked_view).isShown })
        // A failed load shows the error toast and resets the button to Watch ad.
        MobileAds.failNextLoad(3, "x")
        a.click(R.id.btn_earn_points)
        assertEquals("Error: 3" to "Watch ad", ShadowToast.getTextOfLatestToast() to a.text(R.id.button_ctv))
        a.click(R.id.btn_go_premium)
        assertEquals(BillingActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Destroying the screen logs the leave event, which names the home entry point.
        c.pause().stop().destroy()
        assert(ShadowLog.getLogsForTag("Analytics").any { it.msg == "p4free_home_leave_2" })
    }

    @Test // the last tier makes the user premium; ok opens the market, either button finishes the screen
    fun goPremiumFreeLastTier() {
        val home = startHome()
        recordEvents()
        // Each round resets premium and sets 49 watched ads, so the single earn below reaches the
        // last tier.
        val urls = listOf(R.id.btn_ok, R.id.btn_dismiss).map { b ->
            prefs("home_app").edit().putBoolean("premium", false).putInt("watched_ads", 49).commit()
            GoPremiumFreeActivity.start(home, "home")
            val a = start(home).get()
            a.click(R.id.btn_earn_points)
            // The dialog the earn opened is closed with ok in one round and with dismiss in the
            // other.
            latestDialog().click(b); idle()
            assert(a.isFinishing && prefs("home_app").getBoolean("premium", false))
            // Only ok starts an activity with a url; dismiss starts none, which gives null.
            shadowOf(a).nextStartedActivity?.dataString
        }
        assertEquals(listOf("https://play.google.com/store/apps/details?id=hacker.world.edex", null), urls)
        // Both rounds post a purchased PurchaseEvent.
        assertEquals(2, posted<PurchaseEvent>().count { it.purchased })
    }

    /**
     * Plugin sheet for slot 1 with cur as the current plugin; the callback appends the plugin
     * number and the flag as one string, such as 3false, and 200 ms of idling let the sheet show.
     */
    fun sheet(h: Home, cur: Int = 1) = PluginSelectDialog(1, cur, h, BillingManager(h)).show { id, a -> got += "$id$a" }.let { idle(200); latestDialog() }
    /**
     * 0 until a plugin is applied to slot 1.
     */
    fun slot() = prefs("plugin_slots").getInt("slot1", 0)

    @Test // an unlocked plugin is applied to the slot and closes the sheet; the plugin price is queried
    fun pluginSelectAppliesAnUnlockedPlugin() {
        prefs("home_app").edit().putStringSet("unlocked", setOf("plugin2")).commit()
        val d = sheet(startHome())
        // Three themes and forty plugins.
        assertEquals(3 to 40, d.findViewById<RecyclerView>(R.id.themeRv).adapter!!.itemCount to d.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // Position 1 is plugin 2, the unlocked one.
        tap(d.findViewById(R.id.recyclerView), 1)
        // It is applied to slot 1 and the sheet closes; the plugin price queried meanwhile is
        // cached as $0.99.
        assertEquals(listOf(2, false, "$0.99"), listOf(slot(), d.isShowing, prefs("billing").getString("price_plugin", "")))
    }

    @Test // a locked plugin is previewed with the cached price; unpaid closes, then the preview ad decides
    fun pluginSelectSellsALockedPlugin() {
        val home = startHome()
        recordEvents()
        // The cached $9 is the price the button shows.
        prefs("billing").edit().putString("price_plugin", "$9").commit()
        for (apply in listOf(false, true)) {
            flag("apply_on_rewarded", apply)
            val d = sheet(home)
            // Position 2 is plugin 3, still locked; two seconds let its preview load.
            tap(d.findViewById(R.id.recyclerView), 2); idle(2000)
            assertEquals("$9 Purchase", d.text(R.id.button_ctv))
            d.click(R.id.btn_earn_points); idle()
            // Round one closes the dialog the button opened without paying; round two, with
            // apply_on_rewarded, watches its video.
            latestDialog().apply { if (apply) watch() else dismiss() }; idle()
        }
        // 1 is the current plugin given to sheet, and 3 is the previewed one.
        assertEquals(listOf("3false", "1true", "3false", "3true"), got)
        // Only one theme change is posted across both rounds.
        assertEquals(1, posted<ThemeChangedEvent>().size)
    }

    @Test // a paid free trial applies the plugin; with ad unlock a rewarded video applies it
    fun pluginSelectTrialAndAdUnlock() {
        val home = startHome()
        recordEvents()
        // A paid plugin_trial with free_trial on turns the button into the free-trial offer.
        AppStore.markPaid("plugin_trial")
        flag("free_trial", true)
        var d = sheet(home)
        tap(d.findViewById(R.id.recyclerView), 2); idle(2000)
        assertEquals("Apply free trial", d.text(R.id.button_ctv))
        d.click(R.id.btn_earn_points); idle()
        // The trial is stored in home_app and posted as a free-trial PurchaseEvent.
        assert(prefs("home_app").getBoolean("free_trial", false) && posted<PurchaseEvent>().single().freeTrial)
        flag("ad_unlock", true)
        d = sheet(home)
        // With ad_unlock on, tapping position 3 and idling once applies plugin 4 to the slot and
        // closes the sheet.
        tap(d.findViewById(R.id.recyclerView), 3); idle()
        assertEquals(listOf("3false", "3true", 4, false), got + slot() + d.isShowing)
    }

    @Test // the store's products with prices; unpaid buys nothing, a paid premium closes the dialog
    fun purchaseDialogAndBillingActivity() {
        val home = startHome()
        recordEvents()
        PurchaseDialog(home, "x", PurchaseDialog.defaultMode()).show(); idle()
        val d = latestDialog()
        val rv = d.findViewById<RecyclerView>(R.id.recyclerView)
        // Each product row shows its store price.
        assertEquals(listOf("$4.99", "$0.99"), rows(rv, R.id.product_price))
        // Before payment, tapping premium buys nothing and leaves the dialog open.
        tap(rv, 0)
        assert(d.isShowing && posted<PurchaseEvent>().isEmpty())
        // Marking premium as paid makes the next tap complete the purchase.
        AppStore.markPaid("premium")
        tap(rv, 0)
        assert(!d.isShowing && prefs("home_app").getBoolean("premium", false) && posted<PurchaseEvent>().single().purchased)
        // BillingActivity, built from the intent start sent, lists two products by title.
        BillingActivity.start(home, "x")
        val a = Robolectric.buildActivity(BillingActivity::class.java, shadowOf(home).nextStartedActivity).setup().get(); idle()
        assertEquals(listOf("Premium", "Unlock plugin"), rows(a.findViewById(R.id.recyclerView), R.id.product_title))
    }
}
