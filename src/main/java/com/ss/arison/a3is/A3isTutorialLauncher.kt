/*
 * Runs the terminal home activity. onCreate registers the memory and widget pipes with a
 * PipeManager whose console is this activity, so pipe output reaches the output TextView through
 * onOutput. Typed input is echoed with a "> " prefix and run as a pipe name, with a not-found line
 * when no pipe matches. Theme colours come from InternalConfigs with subclass defaults; they are
 * reapplied on every resume and on each ThemeChangedEvent, while ColorChangedEvent previews a
 * colour without storing it. Windows are added to the overlay layer sized in dp. systemReady turns
 * true only after the loading wallpaper has faded out.
 */
package com.ss.arison.a3is

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.Overlay
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.PipeManager
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.events.ColorChangedEvent
import com.ss.berris.ThemeChangedEvent
import com.ss.berris.configs.AdUnitIds
import com.ss.berris.home.Home
import com.ss.common.ads.INativeBannerAd
import galvinex.com.news.ads.AdMobInitializer
import galvinex.com.news.ads.admob.AdmobNativeBanner
import hacker.world.edex.R
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.impl.action.memory.MemoryPipe
import indi.shinado.piping.pipes.impl.action.widget.WidgetPipe
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The terminal home: a console (text output and an input line that runs the typed pipe), windows
 * over it, and the theme colours. Subclasses give the layout, defaults and animations.
 */
abstract class A3isTutorialLauncher : Home(), ITextureAris, AdvanceConsole, BasePipe.OutputCallback {

    /**
     * Lets anonymous listeners refer to the activity, where this would mean the listener itself.
     */
    val that: Activity get() = this
    lateinit var configurations: InternalConfigs
    lateinit var pipeManager: PipeManager
    private val handler = Handler(Looper.getMainLooper())
    /**
     * False until the loading fade-out ends; read through isSystemReady.
     */
    private var systemReady = false
    private lateinit var output: TextView
    private lateinit var input: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configurations = InternalConfigs(this)
        // The activity is the console passed to each pipe's attach, so it implements
        // BasePipe.OutputCallback for startExecution's cast.
        pipeManager = PipeManager(this, this).apply {
            register(MemoryPipe(MEMORY_PIPE_ID))
            register(WidgetPipe(WIDGET_PIPE_ID))
        }
        // Subscribes onThemeChanged and onColorChanged; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        // The subclass layout must contain console_output and console_input, which are looked up
        // next.
        setContentView()
        output = findViewById(R.id.console_output)
        input = findViewById(R.id.console_input)
        // Any editor action runs the trimmed input, not only Done. onCommand returns true, which
        // marks the action as handled.
        input.setOnEditorActionListener { _, _, _ -> onCommand(input.text.toString().trim()) }
        onInitCreate()
        // Output and input are found before this point, because the theme calls colour them and
        // the greeting is printed into output.
        initTheme()
        applyDefaultTheme()
        onOutput(getInitString())
        startWithAnimation { systemReady = true }
    }

    override fun onResume() {
        super.onResume()
        applyDefaultThemeOnResume()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun onCommand(command: String): Boolean {
        input.setText("")
        onOutput("> $command")
        // For example, "foo" with no pipe of that display name prints "> foo" then "foo: command
        // not found". An empty line prints only "> ".
        if (command.isNotEmpty() && !pipeManager.run(command)) onOutput("$command: command not found")
        return true
    }

    override fun onOutput(text: String) {
        // Each output ends with a newline, so successive outputs sit on separate lines.
        output.append(text + "\n")
    }

    fun isSystemReady() = systemReady

    fun mainHandler() = handler

    abstract fun setContentView()

    open fun onInitCreate() {
        // The banner is requested only after the ad SDK has finished initialising.
        AdMobInitializer.init(this) { loadBanner() }
    }

    private fun loadBanner() {
        // Premium users get no banner.
        if (isPremium()) return
        AdmobNativeBanner().apply {
            setListener(object : INativeBannerAd.Listener {
                override fun onLoaded(ad: INativeBannerAd) {
                    // The ad view is added only when createAdView returns one and the subclass
                    // supplies a banner container.
                    ad.createAdView(that) {}?.let { getBannerView()?.addView(it) }
                }

                override fun onFailed(ad: INativeBannerAd, msg: String) = log("banner: $msg")
            })
            // The ad unit id is resolved from the key "ad_native" through AdUnitIds.
            init(that, AdUnitIds.resolve(that, "ad_native"))
            loadAd()
        }
    }

    open fun initTheme() {}

    open fun applyDefaultTheme() = refreshThemeColors()

    open fun applyDefaultThemeOnResume() = refreshThemeColors()

    @Subscribe
    fun onThemeChanged(event: ThemeChangedEvent) = refreshThemeColors()

    /** A colour preview (the colour tutorial): shown on the console, nothing stored. */
    @Subscribe
    fun onColorChanged(event: ColorChangedEvent) = when (event.type) {
        // BASE recolours only the output text and THEME recolours the input line; other types are
        // ignored here.
        ColorType.BASE -> output.setTextColor(event.color)
        ColorType.THEME -> setupThemeColor(event.color)
        else -> {}
    }

    private fun refreshThemeColors() {
        // Each colour is read from configurations, with the subclass default passed as the second
        // argument.
        output.setTextColor(configurations.getTextColor(ColorType.BASE, getDefaultTextColor()))
        output.textSize = getDefaultTextSize().toFloat()
        output.typeface = getDefaultTypeface()
        // The terminal background colour fills the whole content view.
        findViewById<View>(android.R.id.content).setBackgroundColor(
            configurations.getTextColor(ColorType.TERMINAL_BACKGROUND, getDefaultTextColor(ColorType.TERMINAL_BACKGROUND)))
        setupThemeColor(configurations.getTextColor(ColorType.THEME, getDefaultTextColor(ColorType.THEME)))
    }

    open fun setupThemeColor(color: Int) {
        input.setTextColor(color)
        // The hint uses the same colour at alpha 128, about half opacity.
        input.setHintTextColor(ColorUtils.setAlphaComponent(color, 128))
    }

    /**
     * Fades out the loading wallpaper, then calls [then].
     */
    open fun startWithAnimation(then: () -> Unit) {
        val loading = getLoadingWallpaperView()
        // Fades over 400 ms. The view is then set to GONE, so it no longer takes space or touches.
        loading.animate().alpha(0f).setDuration(400).withEndAction {
            loading.visibility = View.GONE
            // systemReady is already true when onAllAnimationFinished runs.
            then()
            onAllAnimationFinished()
        }.start()
    }

    open fun onAnimationStart() {}

    abstract fun onAllAnimationFinished()

    abstract fun onStatusChanged()

    override fun displayOverlay(view: View, pipe: Pipe?, width: Int, height: Int, callback: AdvanceConsole.OverlayCallback?): Overlay {
        val layer = findViewById<FrameLayout>(R.id.overlay_layer)
        // A window without a pipe gets an empty title and no icon.
        val overlay = Overlay(layer, view, pipe?.basePipe?.displayName ?: "", pipe?.let { it.basePipe.resolveDefaultIcon(it) } ?: 0, callback)
        val density = resources.displayMetrics.density
        // width and height are in dp and are multiplied by the density, e.g. 200 at density 2.0
        // gives 400 px. The window is centred in the layer.
        layer.addView(overlay.window, FrameLayout.LayoutParams((width * density).toInt(), (height * density).toInt(), Gravity.CENTER))
        return overlay
    }

    fun displayStringInWindowOverlay(text: String): Overlay? = displayOverlay(TextView(this).apply {
        this.text = text
        // Uses the stored base colour so the window text matches the console. The window is 200 by
        // 80 dp, with no pipe and no close callback.
        setTextColor(configurations.getTextColor(ColorType.BASE, getDefaultTextColor()))
    }, null, 200, 80, null)

    abstract fun getBannerView(): ViewGroup?
    abstract fun getLoadingWallpaperView(): View
    abstract fun getWallpaperPreview(): View
    abstract fun getDefaultKeyboardBackground(): Int
    abstract fun getDefaultKeyboardButtonColor(): Int
    abstract fun getDefaultKeyboardStyle(): Int
    abstract fun getDefaultKeyboardTextColor(): Int
    abstract fun getDefaultTextColor(): Int
    abstract fun getDefaultTextSize(): Int
    abstract fun getDefaultTypeface(): Typeface
    abstract fun getInitString(): String

    companion object {
        /**
         * These ids key the two pipes registered in PipeManager.
         */
        const val MEMORY_PIPE_ID = 31
        const val WIDGET_PIPE_ID = 58
    }
}

/**
 * The windows list changed: "+url" added, "-url" removed.
 */
class WindowListChangedEvent(val change: String)
