/*
 * Drives the home's configuration dialogs, theme picker, update prompt, settings screen and colour
 * and result tutorials under Robolectric. It asserts on the views they show, on the values written
 * to the internal_configs preferences and on the EventBus events the base class records. Most
 * tests begin with home(), which stores the activity in h and registers for events; helpers that
 * read h throw until it has run. Lock, premium and flag states are set by editing preferences
 * before a dialog is built. got holds what the last dialog callback delivered, and tests reset it
 * to null between phases.
 */
package hacker.world.edex

import android.app.Dialog
import android.graphics.Color.WHITE
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.*
import billing.PurchaseDialog
import com.flask.colorpicker.ColorPickerView
import com.ss.aris.open.console.functionality.ITextureAris.ColorType.*
import com.ss.arison.a3is.WindowListChangedEvent
import com.ss.arison.events.*
import com.ss.arison.result.horizontal.*
import com.ss.berris.ThemeChangedEvent
import com.ss.berris.configs.*
import com.ss.berris.configs.keyboard.*
import com.ss.berris.dialog.ProgressDialogHelper
import com.ss.berris.dialogs.*
import com.ss.berris.home.*
import hacker.world.edex.R.id.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import com.ss.berris.configs.ConfigDialog as Menu

/**
 * The tall screen qualifier gives each list room to lay out its rows, so at() can reach positions
 * as far down as 7 without scrolling; at() fails on any row that has no view holder.
 */
@Config(qualifiers = "h2000dp")
class ConfigDialogsTest : RobolectricTest() {
    /**
     * Written by the callbacks of menu(), ct() and rt(); null means no callback has run since the
     * last reset.
     */
    var got: Any? = null
    lateinit var h: Home
    /**
     * Registration comes after startHome(), so posted() only sees events sent after the home has
     * started and idled once.
     */
    fun home() = startHome().also { h = it; recordEvents() }
    fun cfg() = prefs("internal_configs")
    /**
     * Values come back in argument order as raw objects, with null for a key never written, so the
     * list compares directly against Int and Boolean literals.
     */
    fun stored(vararg k: String) = k.map { cfg().all[it] }
    fun app() = prefs("home_app").edit()
    /**
     * Marks the user premium; commit writes synchronously, so the next dialog built already sees
     * it.
     */
    fun vip() = app().putBoolean("premium", true).commit()
    fun flags() = prefs("feature_flags").edit()
    fun s(id: Int) = h.getString(id)
    fun ld() = latestDialog()
    fun Dialog.v(id: Int) = findViewById<View>(id)
    /**
     * The dialog is shown first if needed, because its content is only created on first show; one
     * second of looper time then lets the adapter bind its rows.
     */
    fun Dialog.rv(id: Int = recyclerView) = apply { if (!isShowing) show() }.findViewById<RecyclerView>(id).also { idle(1000) }
    /**
     * Throws if the row at position i has no view holder yet.
     */
    fun RecyclerView.at(i: Int, id: Int) = findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id)
    /**
     * Option j of row i, counted among the children of that row's config_options group.
     */
    fun RecyclerView.opt(i: Int, j: Int) = (at(i, config_options) as ViewGroup).getChildAt(j)
    /**
     * The callback stores the chosen index in got; closing without a pick delivers -1, as
     * menuExitThemesClose shows.
     */
    fun menu() = Menu(h) { got = it }.apply { show() }
    /**
     * Each call shows a fresh menu, which becomes ld(), and returns the rows from 0 to 7 whose
     * lock icon is visible.
     */
    fun locks() = menu().rv().let { rv -> (0..7).filter { rv.at(it, home_config_locked).isShown } }
    /**
     * Pops the next intent the home started, so two calls return two different intents, or null
     * once none are left.
     */
    fun started() = shadowOf(h).nextStartedActivity
    /**
     * Clicks the dialog's more button and expects it to open ConfigFragment.Host.
     */
    fun more(d: Dialog) = d.click(btn_more).also { assertEquals(ConfigFragment.Host::class.java.name, started().component!!.className) }
    /**
     * Resource id the image's drawable was created from, compared against R.drawable constants.
     */
    fun img(v: View) = shadowOf((v as ImageView).drawable).createdFromResId
    /**
     * True when the Analytics tag has logged exactly this message.
     */
    fun logged(e: String) = ShadowLog.getLogsForTag("Analytics").any { it.msg == e }

    @Test
    fun configMenu() {
        home(); val d = menu(); val rv = d.rv()
        // Rows 1 and 7 carry the console-config and exit labels.
        assertEquals(listOf(s(R.string.title_config_console), s(R.string.exit)), listOf(1, 7).map { (rv.at(it, home_config_label) as TextView).text })
        assertEquals(R.drawable.ic_config_console_style, img(rv.at(1, home_config_icon)))
        // Tapping row 0 hands index 0 to the callback and closes the menu.
        tap(rv, 0)
        assertEquals(0, got); assertFalse(d.isShowing)
    }

    @Test // lock rule; locked tap: purchase unless bought or flag off
    fun menuLocks() {
        // Without premium, stored unlocks or flags, rows 1 to 5 are locked and rows 0, 6 and 7 are
        // open.
        home(); assertEquals(listOf(1, 2, 3, 4, 5), locks())
        // A locked tap opens a PurchaseDialog and never reaches the callback.
        tap(ld().rv(), 1); assertTrue(ld() is PurchaseDialog); assertNull(got)
        // These two unlocked entries clear the lock on row 1 only.
        app().putStringSet("unlocked", setOf("console", "sku_1")).commit()
        assertEquals(listOf(2, 3, 4, 5), locks())
        // Row 2 still shows its lock here, yet its tap no longer opens a purchase dialog.
        tap(ld().rv(), 2); assertFalse(ld() is PurchaseDialog)
        // With the stored unlocks cleared, show_purchase_dialog set to false keeps a locked tap
        // from opening the purchase dialog on its own.
        app().clear().commit(); flags().putBoolean("show_purchase_dialog", false).commit()
        tap(menu().rv(), 2); assertFalse(ld() is PurchaseDialog)
        // lock_configs set to false removes every lock.
        flags().putBoolean("lock_configs", false).commit(); assertTrue(locks().isEmpty())
        // Premium also removes every lock, even with all flags removed.
        vip(); flags().clear().commit(); assertTrue(locks().isEmpty())
    }

    @Test // exit, themes side by side, theme pick, close without pick
    fun menuExitThemesClose() {
        // Row 7 sends the user to the system home-app settings and toasts a hint.
        home(); tap(menu().rv(), 7)
        assertEquals("android.settings.HOME_SETTINGS", started().action)
        assertEquals(s(R.string.select_another_home_app), toast())
        // The menu carries three themes side by side; picking one closes it without calling back.
        val d = menu(); assertEquals(3, d.rv(themeRv).childCount); tap(d.rv(themeRv), 0); assertFalse(d.isShowing); assertNull(got)
        // Dismissing a menu where nothing was picked delivers -1.
        menu().dismiss(); idle(); assertEquals(-1, got)
    }

    @Test
    fun progressDialog() {
        val d = ProgressDialogHelper.show(home(), "T", "C")
        // Title and content each land in their own view.
        assertEquals("TC", d.text(progress_title) + d.text(progress_content))
    }

    @Test
    fun settingsDialog() {
        // Storing auto_input as false before the dialog is built makes the row-1 switch start
        // unchecked.
        home(); cfg().edit().putBoolean("auto_input", false).commit()
        val d = ConfigDialog(h); val sw = d.rv().at(1, config_switch) as Switch
        assertFalse(sw.isChecked)
        sw.performClick(); idle()
        // One click writes true back and posts an AutoInputEvent carrying true; stored returns a
        // list, so + appends the event's flag to it.
        assertEquals(listOf(true, true), stored("auto_input") + posted<AutoInputEvent>()[0].enabled)
        more(d)
    }

    @Test // a locked row asks for a purchase
    fun homeConfigDialog() {
        // Premium opens every row, and input_method 1 preselects the second option.
        home(); vip(); cfg().edit().putInt("input_method", 1).commit()
        val d = HomeConfigDialog(h); val rv = d.rv()
        assertEquals(h.resources.getStringArray(R.array.input_method).toList(), (0..2).map { (rv.opt(1, it) as TextView).text })
        // Selected options are opaque and the rest are drawn at 0.4 alpha: option 1 of row 1 from
        // the stored value, and option 0 of row 2 before any result_view is picked.
        assertEquals(listOf(.4f, 1f, .4f, 1f), (0..2).map { rv.opt(1, it).alpha } + rv.opt(2, 0).alpha)
        assertEquals(listOf(R.drawable.results_4, R.drawable.console_style_4), listOf(rv.opt(2, 3), rv.opt(3, 2)).map(::img))
        // The index of each clicked option becomes both the stored value and the event payload: 2,
        // 3 and 5.
        rv.opt(1, 2).performClick(); rv.opt(2, 3).performClick(); rv.opt(3, 5).performClick(); idle()
        assertEquals(listOf(2, 3, 5), listOf(posted<InputMethodEvent>()[0].method, posted<ResultViewEvent>()[0].resultView, posted<ConsoleStyleEvent>()[0].style))
        assertEquals(listOf(2, 3, 5), stored("input_method", "result_view", "console_style"))
        more(d)
        // Dropping premium and the recorded events sets up the locked case.
        app().clear().commit(); events.clear()
        val l = HomeConfigDialog(h).rv()
        // Without premium, row 1 stays open while rows 2 and 3 show locks.
        assertEquals(listOf(false, true, true), (1..3).map { l.at(it, config_locked).isShown })
        l.opt(2, 1).performClick(); idle()
        // Clicking an option in locked row 2 opens a purchase dialog and posts nothing.
        assertTrue(ld() is PurchaseDialog && events.isEmpty())
    }

    @Test
    fun universalDialog() {
        // One click on each switch in rows 1 to 3 flips auto_input from on to off, and
        // window_execute and window_type from off to on, as the results below show.
        home(); val d = UniversalConfigDialog(h); val rv = d.rv()
        (1..3).forEach { rv.at(it, config_switch).performClick() }
        // Option index 2 of row 5 stores and posts a window_type_gap of 3.
        rv.opt(5, 2).performClick(); idle()
        assertEquals(listOf(false, true, true, 3), listOf(posted<AutoInputEvent>()[0].enabled, posted<WindowExecuteEvent>()[0].enabled, posted<WindowTypeEvent>()[0].enabled, posted<WindowTypeGapEvent>()[0].gap))
        assertEquals(listOf(false, true, true, 3), stored("auto_input", "window_execute", "window_type", "window_type_gap"))
        // The more button opens the settings screen without closing this dialog.
        more(d); assertTrue(d.isShowing)
    }

    @Test // window picker, add from plugin or local file
    fun windowPicker() {
        // Two entries are stored, separated by a semicolon.
        home(); cfg().edit().putString("window_type_list", "drawable://window_img_3;plugin://x").commit()
        UniversalConfigDialog(h).rv().at(4, config_image).performClick()
        // The picker lists 16 windows, and the two stored entries mark positions 0 and 1 as
        // selected.
        val p = ld(); val g = p.rv(select_popup_window_rv)
        assertEquals(16, g.adapter!!.itemCount)
        assertEquals(listOf(true, true, false), (0..2).map { g.at(it, ic_selected).isShown })
        tap(g, 0); tap(g, 2)
        // Adding from a plugin goes through two more dialogs: the source chooser, then the plugin
        // list.
        p.click(btn_add); ld().click(btn_from_plugin)
        tap(ld().rv(select_plugins_rv), 0)
        val url = "plugin://show?drawable=${R.drawable.c_widget_matrix}&widgetId=2"
        // The change string is a plus sign followed by the added url.
        assertEquals("+$url", posted<WindowListChangedEvent>().last().change)
        // Deselected entries drop out, new picks and additions are appended in order, and every
        // entry, the last one too, now ends with a semicolon.
        assertEquals(listOf("plugin://x;drawable://window_img_1;$url;"), stored("window_type_list"))
        p.click(btn_add); ld().click(btn_local_file)
        // Local files are not offered here; a toast points to the settings instead.
        assertEquals(s(R.string.set_in_settings), toast())
        // The added plugin window is one more picker item, raising the count from 16 to 17.
        assertEquals(17, g.adapter!!.itemCount)
    }

    @Test
    fun themeSelect() {
        ThemeSelectDialog(home()).show()
        // Picking theme 0 closes the dialog and writes a custom theme whose JSON mentions eDEX.
        val d = ld(); tap(d.rv(themeRv), 0); assertFalse(d.isShowing)
        assertTrue("eDEX" in prefs("themes").all["custom"].toString())
        // The second dialog closes without a pick; over the whole test, three ThemeChangedEvents
        // of type 0 are recorded.
        ThemeSelectDialog(h).show(); ld().dismiss(); idle()
        assertEquals(3, posted<ThemeChangedEvent>().count { it.type == 0 })
    }

    @Test
    fun updateHelper() {
        home(); flags().putString("update_url", "a;b").commit()
        // With several semicolon-separated urls, any one of them may be returned, so either is
        // accepted.
        assertTrue(UpdateHelper(h).getUpdateUrl() in listOf("a", "b"))
        flags().putString("update_url", "http://a").commit()
        // A single url is used as it stands; the update button opens it and closes the dialog.
        UpdateHelper(h).showUpdateDialog("x")
        val d = ld(); d.click(btn_update)
        assertEquals("http://a", started().dataString); assertFalse(d.isShowing)
    }

    @Test
    fun configScreen() {
        val a = Robolectric.buildActivity(ConfigFragment.Host::class.java).setup().get()
        // The settings screen's content view is a RecyclerView with four entries.
        assertEquals(4, (a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView).adapter!!.itemCount)
    }

    /**
     * Shows the colour tutorial and idles once; the callback's value lands in got, and skip
     * selects the variant whose skip button logs skip-all.
     */
    fun ct(skip: Boolean = false) = ColorTutorial(h, true, null).apply { showWithCallback(skip) { got = it }; idle() }
    /**
     * Sends a single press, action 0 being ACTION_DOWN, at (x, 50) to the picker and returns the
     * colour it then reports as selected.
     */
    fun pick(d: Dialog, x: Float = 50f) = d.findViewById<ColorPickerView>(colorPicker).run { dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, x, 50f, 0)); idle(); getSelectedColor() }
    /**
     * Current text colours of the console output and input, in that order.
     */
    fun shown() = listOf(console_output, console_input).map { h.findViewById<TextView>(it).currentTextColor }
    /**
     * The three colour types, then the two keyboard colours, each null until written.
     */
    fun saved() = stored("color_BASE", "color_THEME", "color_PIPE", "keyboard_button_color", "keyboard_text_color")

    @Test // colour style, keyboard style 3
    fun colorTutorial() {
        // With this home_app value, the apply button works at once, unlike in colorWithoutAd;
        // keyboard style 3 keeps the key text white while the keys take the picked colour.
        home(); app().putString("home_app", "x.color").commit(); cfg().edit().putInt("keyboard_style", 3).commit()
        val d = ct(); val c = pick(d)
        assertEquals(listOf(c, WHITE), listOf(posted<KeyboardButtonColorEvent>()[0].color, posted<KeyboardTextColorEvent>()[0].color))
        // One pick posts a change for BASE, THEME and PIPE, in that order.
        assertEquals(listOf(BASE to c, THEME to c, PIPE to c), posted<ColorChangedEvent>().map { it.type to it.color })
        d.click(btn_earn_points)
        // Applying writes all five values, and only then does the callback get true.
        assertEquals(listOf(c, c, c, c, WHITE), saved())
        assertEquals(true, got)
    }

    @Test // locked: ad hint, saves only on APPLIED; unlocked at once
    fun colorWithoutAd() {
        // Five seconds let the button settle into its watch-ad text; s0 is what was stored before
        // any apply.
        home(); val d = ct(); val c = pick(d); idle(5000); val s0 = saved()
        // Outside keyboard style 3, the key text follows the picked colour.
        assertEquals(c, posted<KeyboardTextColorEvent>()[0].color)
        assertEquals(s(R.string.watch_ad_to_apply), d.text(button_ctv))
        // Closing the ad offer without watching stores nothing and gives no callback.
        d.click(btn_earn_points); ld().dismiss(); idle()
        assertEquals(s0, saved()); assertNull(got)
        // Accepting the offer and idling nine seconds lets the video finish; the next click on
        // that newest dialog's button applies.
        d.click(btn_earn_points); ld().click(btn_earn_points); idle(9000)
        ld().click(btn_earn_points); idle()
        // All five values then take the picked colour, the keyboard text included.
        assertEquals(listOf(c, c, c, c, c), saved()); assertEquals(true, got)
        // Premium applies on the first click, with no ad dialog.
        vip(); got = null
        val u = ct(); val c2 = pick(u); u.click(btn_earn_points)
        // take(1) keeps color_BASE, and + appends the callback's value.
        assertEquals(listOf(c2, true), saved().take(1) + got)
    }

    @Test // picks preview on the home; dismiss reverts; skip all only closes
    fun colorDismissSkip() {
        // A stored BASE of 7 gives the dismissal a known colour to return to.
        home(); cfg().edit().putInt("color_BASE", 7).commit()
        val d = ct()
        // Each pick previews at once on both console views.
        for (x in listOf(50f, 300f)) pick(d, x).let { assertEquals(listOf(it, it), shown()) }
        // Clearing the events leaves only what the dismissal posts.
        events.clear()
        d.click(btn_dismiss); idle()
        // g is the THEME colour that HomeTest expects after a restart, and 0xFF00E5FF is the PIPE
        // colour it expects on first use.
        val g = 0xFF33FF33.toInt()
        // Dismissal restores the output to the stored 7 and the input to g.
        assertEquals(listOf(7, g), shown())
        // It posts three colour changes, 7, g and 0xFF00E5FF, then sets the key colour to g.
        assertEquals(listOf(7, g, 0xFF00E5FF.toInt(), g), posted<ColorChangedEvent>().map { it.color } + posted<KeyboardButtonColorEvent>()[0].color)
        // Dismissal reports false to the callback.
        assertEquals(false, got); got = null
        // In the skip variant, the skip button closes the tutorial without a callback and logs
        // skip-all.
        val k = ct(true); k.click(btn_skip)
        assertFalse(k.isShowing); assertNull(got); assertTrue(logged("TTRL_CT_skip_all"))
    }

    /**
     * skip selects the variant with a skip button and a title; all goes to start; the callback's
     * three values are kept as one list.
     */
    fun rt(skip: Boolean = true, all: Boolean = false) = ResultTutorial(h, skip, null).apply { start(all) { a, b, c -> got = listOf(a, b, c) }; idle() }

    @Test // result style applies; else the ad flow
    fun resultTutorial() {
        // As x.color does in colorTutorial, this home_app value lets the apply button work without
        // an ad.
        home(); app().putString("home_app", "x.result").commit()
        val d = rt(); val g = d.rv(tutorial_rv)
        // The title is the tutorial string plus (5/5), and subtitle2 is the second entry of
        // tutorial_5.
        assertEquals(s(R.string.tutorial) + "(5/5)" + h.resources.getStringArray(R.array.tutorial_5)[1], d.text(tutorial_title) + d.text(tutorial_subtitle2))
        // The grid has four columns, and its third item shows results_3.
        assertEquals(listOf(4, R.drawable.results_3), listOf((g.layoutManager as GridLayoutManager).spanCount, img(g.at(2, item_image))))
        // Apply stays disabled until a style is picked.
        assertFalse(d.v(btn_earn_points).isEnabled)
        // Each tap posts a preview event, and only the item tapped last keeps its tick.
        tap(g, 1); tap(g, 2); idle(500)
        assertEquals(listOf(false, false, true, false), (0..3).map { g.at(it, item_tick).isShown })
        assertEquals(listOf(1, 2), posted<ResultChangedEvent>().map { it.resultView })
        d.click(btn_earn_points)
        // as binds tighter than +, so got is cast before the join: [2] plus [true, true, 2].
        assertEquals(listOf(2, true, true, 2), stored("result_view") + got as List<*>)
        assertFalse(d.isShowing); assertTrue(logged("_RS_load"))
        app().clear().commit(); got = null
        // Without that home_app value, picking a style turns the button into the watch-ad prompt.
        val l = rt(); tap(l.rv(tutorial_rv), 1); idle(5000)
        assertEquals(s(R.string.watch_ad_to_apply), l.text(button_ctv))
        // The click opens a different dialog and gives no callback.
        l.click(btn_earn_points); assertNotSame(l, ld()); assertNull(got)
    }

    @Test // skip calls back, skip all does not; without withSkip: compact
    fun resultSkips() {
        // The stored result_view of 2 is what skipping reverts to.
        home(); cfg().edit().putInt("result_view", 2).commit()
        // The tap posts 1, and skip posts the stored 2 back.
        val d = rt(); tap(d.rv(tutorial_rv), 1); d.click(btn_skip); idle()
        assertEquals(listOf(1, 2), posted<ResultChangedEvent>().map { it.resultView })
        // Skip reports false, false and the tapped index 1.
        assertFalse(d.isShowing); assertEquals(listOf(false, false, 1), got)
        // With all set, skip closes without a callback and logs skip-all.
        got = null; val a = rt(all = true); a.click(btn_skip)
        assertFalse(a.isShowing); assertNull(got); assertTrue(logged("TTRL_RS_skip_all"))
        // Without the skip variant the dialog is compact: no skip button or title, a config
        // subtitle, and the window pinned to the bottom.
        val c = rt(false)
        assertFalse(c.v(btn_skip).isShown || c.v(tutorial_title).isShown)
        assertEquals(s(R.string.config), c.text(tutorial_subtitle))
        assertEquals(Gravity.BOTTOM, c.window!!.attributes.gravity)
    }
}
