/*
 * Terminal home screen built on A3isTutorialLauncher that adds startup widgets, theme loading and
 * saved counters. On startup or animation start it reads a semicolon-separated list of widget ids
 * from configurations and launches each through a pipe, polling until the system is ready. Theme
 * values come from an assets theme.json, a stored default theme on first use, and a custom theme
 * applied again whenever the default theme is applied. Three user-point counters are loaded in
 * onInitCreate and written back in onPause.
 */
package com.ss.terminal

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.view.ViewGroup
import com.android.volley.VolleyError
import com.ss.aris.ThemeColors
import com.ss.aris.ThemeColorSet
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.aris.open.console.impl.Overlay
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.util.FileUtil
import com.ss.arison.a3is.A3isTutorialLauncher
import com.ss.arison.PipeEvent
import com.ss.berris.configs.ThemeApplier
import com.ss.berris.ThemeAware
import com.ss.berris.ThemeHost
import com.ss.berris.news.WebviewActivity
import com.ss.berris.themes.ThemeLoader
import hacker.world.edex.R
import indi.shinado.piping.pipes.SystemInfo
import indi.shinado.piping.pipes.impl.action.IPPP
import indi.shinado.piping.saas.SaasFactory
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.home_terminal.*
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class A3isTerminalHome : A3isTutorialLauncher(), ThemeHost, ThemeAware, IPPP {

    override fun testPPP() {
        val overlay = displayStringInWindowOverlay("loading....")
        // Fetches the 20 newest "Purchases" records by createdAt, and the loading overlay stays up
        // until the callback runs.
        SaasFactory.getQuery(that, "Purchases").orderByDescending("createdAt").limit(20).find(PurchasesCallback(overlay, this))
    }

    inner class PurchasesCallback(private val overlay: Overlay?, private val server: IPPP) : RemoteCallback() {

        override fun onResponse(response: JSONObject) {
            // The overlay is dismissed on success and on failure, so it never stays on screen
            // after a reply.
            overlay?.dissmiss()
            // Each object in the "result" array is only logged.
            val results = response.getJSONArray("result")
            for (i in 0 until results.length()) {
                log(results.getJSONObject(i).toString())
            }
        }

        override fun onFailure(e: VolleyError) {
            overlay?.dissmiss()
        }
    }

    override fun start(url: String) {
        WebviewActivity.launch(that, url)
    }

    private var bannerView: ViewGroup? = null

    override fun getBannerView(): ViewGroup? {
        // The banner view is looked up once and then cached; if the lookup throws, it stays null
        // and the next call tries again.
        if(bannerView== null){
            try{
                bannerView = findViewById(R.id.banner_placeholder)
            }catch (e: Exception){

            }
        }
        return bannerView
    }

    private fun runStartUpItems() {
        if (isSystemReady()) {
            val configs = configurations.startUpItems
            // Empty parts are skipped, so "3;;7" gives ids 3 and 7; a non-numeric part makes toInt
            // throw.
            val onStartUpItems = configs.split(";").run {
                log("start item: $this")
                val widgetIds = ArrayList<Int>()
                for (c in this) {
                    if (c.isNotEmpty()) {
                        widgetIds.add(c.toInt())
                    }
                }
                widgetIds
            }
            var i = 0
            // Launches are spread out by 600 ms each, so three ids start at 600, 1200 and 1800 ms.
            for (m in onStartUpItems) {
                mainHandler().postDelayed({
                    launchWidget(m)
                }, (++i) * 600L)
            }
        } else {
            // the system is not ready yet, try again shortly
            mainHandler().postDelayed({
                // Retries go on every 750 ms with no limit until isSystemReady returns true.
                retryStartUpItems()
            }, 750)
        }
    }

    private fun launchWidget(id: Int) {
        // Wraps the default of base pipe 58 in a new Pipe and runs it with the widget id as a
        // query-style argument.
        pipeManager.getBasePipeById(58).let {
            Pipe(it.defaultPipe).run {
                setExecutable("?widgetId=$id")
                startExecution()
            }
        }
    }

    private fun retryStartUpItems() {
        runStartUpItems()
    }

    override fun initTheme() {
        super.initTheme()
        // Runs only when theme.json can be read from assets.
        FileUtil.getStringFromAssets(that, "theme.json")?.run {
            ThemeApplier.applyThemeFromString(that, this, "")
        }
    }

    override fun applyDefaultTheme() {
        super.applyDefaultTheme()
        // The custom theme is applied after the superclass default, so its values take precedence.
        applyCustomTheme()
    }

    override fun applyDefaultThemeOnResume() {
        super.applyDefaultThemeOnResume()
        applyCustomTheme()
    }

    private fun applyCustomTheme() {
        ThemeLoader.getCustomTheme(that)?.run {
            ThemeApplier.applyTheme(that, this, "", true)
        }
    }

    private val theme = ThemeColorSet()
    private val keyboardTheme = ThemeColors()

    private var hitCount = 0
    private var exeCount = 0
    private var coinCount = 0

    override fun onInitCreate() {
        super.onInitCreate()
        // The stored default theme is applied only the first time the "check_default_theme" key is
        // seen.
        if(configurations.isFirstTimeUsing("check_default_theme")){
            ThemeLoader.getDefaultTheme(that)?.run {
                ThemeApplier.applyTheme(that, this, "")
            }
        }

        // These counters are read here and saved in onPause, so any change made between the two is
        // kept.
        hitCount = configurations.getUserPoints("hits")
        exeCount = configurations.getUserPoints("exe")
        coinCount = configurations.getUserPoints("coins")
    }

    override fun onPause() {
        super.onPause()
        configurations.updateUserPoints("hits", hitCount)
        configurations.updateUserPoints("exe", exeCount)
        configurations.updateUserPoints("coins", coinCount)
    }

    @SuppressLint("WrongViewCast")
    override fun getLoadingWallpaperView(): View = findViewById(R.id.loading_wallpaper_view)

    override fun getWallpaperPreview(): View {
        return findViewById(R.id.wallpaperPreview)
    }

    override fun getDefaultKeyboardBackground() = keyboardTheme.keyboardBackground

    override fun getDefaultKeyboardButtonColor() = keyboardTheme.keyboardButtonColor

    override fun getDefaultKeyboardStyle() = keyboardTheme.keyboardStyle

    override fun getDefaultKeyboardTextColor() = keyboardTheme.keyboardTextColor

    override fun getDefaultTextColor() = theme.textColor

    override fun getDefaultTextColor(type: ColorType) = when (type) {
        ColorType.APP -> theme.appColor
        ColorType.CONTACT -> theme.contactColor
        ColorType.PIPE -> theme.pipeColor
        ColorType.THEME -> theme.themeColor
        // Both terminal colors come from resources, not from the theme set; any other type falls
        // back to themeColor.
        ColorType.TERMINAL_BAR -> that.resources.getColor(R.color.terminal_bar_color)
        ColorType.TERMINAL_BACKGROUND -> that.resources.getColor(R.color.terminal_console_color)
        else -> theme.themeColor
    }

    override fun getDefaultTextSize() = 9

    override fun getDefaultTypeface() = theme.typeface

    override fun getInitString(): String {
        // "//" is replaced first and becomes a newline; each $-token then becomes a live value, so
        // "Hi $u//$t" gives the user name, a line break, and the time as a 12-hour hh:mm:ss.
        val init = configurations.getInitText(theme.initText)
            .replace("//", "\n")
            .replace("\$t", SimpleDateFormat("hh:mm:ss", Locale.ENGLISH).format(Date()))
            .replace("\$v", SystemInfo(that).versionName)
            .replace("\$u", configurations.userName)
            .replace("\$o", Build.VERSION.CODENAME)
            .replace("\$d", Build.DEVICE)
            .replace("\$h", Build.HARDWARE)
            .replace("\$p", Build.MODEL)
            .replace("\$m", Build.MANUFACTURER)
            .replace("\$b", Build.BOARD)
            .replace("\$l", Build.BOOTLOADER)
            .replace("\$f", Build.FINGERPRINT)
        return init
    }

    override fun setContentView() {
        setContentView(R.layout.home_terminal)
    }

    override fun setupThemeColor(color: Int) {
        super.setupThemeColor(color)
        result_div_lv?.setColor(color)
        result_div_tv1?.setTextColor(color)
        result_div_tv2?.setTextColor(color)
    }

    override fun startWithAnimation(then: () -> Unit) {
        log("A3T stat with animate")
        // Startup widgets are scheduled before the console animation starts.
        runStartUpItems()
        super.startWithAnimation {
            log("A3T console view start finish")
            // Only the alpha changes wait for the divider animation; then() runs right after that
            // animation is started.
            result_div_lv?.playAnimation{
                result_div_tv1?.alpha = 1f
                result_div_tv2?.alpha = 1f
            }
            then()
        }
    }

    override fun onAnimationStart() {
        super.onAnimationStart()
        // The text views are made visible at once here rather than in the animation callback.
        result_div_lv?.playAnimation {}
        result_div_tv1?.alpha = 1f
        result_div_tv2?.alpha = 1f
        runStartUpItems()
    }

    override fun onAllAnimationFinished() {
    }

    @Subscribe
    fun onStartPipeEvent(event: PipeEvent) {
        // Pipes posted as PipeEvent on the event bus are run through the pipe manager.
        pipeManager.execute(event.pipe)
    }

    override fun onStatusChanged() {
    }
}
