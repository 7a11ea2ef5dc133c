/*
 * A dialog that lets the user pick one color and previews it live by posting EventBus events for
 * the base, theme and pipe text colors and the keyboard key colors. Saving writes the choice to
 * InternalConfigs, and dismissing re-posts the stored values instead. showWithCallback stores the
 * result callback and builds the views through setupColorViews. From then on each picker change
 * flows through onColorPicked into applyColors, which caches the colors for a later save. The
 * callback receives true after a save and false after a revert, and keyboard style 3 forces white
 * key text in the preview, save and revert paths alike.
 */
package com.ss.berris.dialogs

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import billing.BaseTutorial
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.slider.AlphaSlider
import com.flask.colorpicker.slider.LightnessSlider
import com.ss.aris.ThemeColors
import com.ss.aris.ThemeColorSet
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.arison.events.ColorChangedEvent
import com.ss.berris.configs.SelectedColors
import com.ss.berris.configs.keyboard.KeyboardButtonColorEvent
import com.ss.berris.configs.keyboard.KeyboardTextColorEvent
import com.ss.berris.impl.HomeAppResolver
import com.ss.common.callback.Callback
import com.ss.views.CodingTextView
import hacker.world.edex.R
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

class ColorTutorial(
    activity: Activity,
    private val showConfigTitle: Boolean,
    callback: Callback?
) : BaseTutorial(activity, EventLogger.baseKey() + "_CT", true, R.style.MGDialog_Tutorial, true, callback) {

    /**
     * No-op until showWithCallback replaces it; it is invoked with true by notifyCallback and with
     * false by revertColors.
     */
    private var applyCallback: (Boolean) -> Unit = { _ -> }
    private val configs = InternalConfigs(activity)
    /**
     * True when the resolved home string contains "color". In that case the apply button saves
     * directly instead of going through applyWithoutAd, and no watch-ad label is typed.
     */
    private val isColorStyle: Boolean = HomeAppResolver(activity).resolve().contains("color")
    /**
     * Read once at construction, falling back to the ThemeColors default; the value 3 selects
     * white key text in every branch below.
     */
    private val keyboardStyle: Int = configs.getKeyboardStyle(ThemeColors().keyboardStyleColor)
    /**
     * Ensures the button label check in applyColors runs only on the first picked color.
     */
    private var firstApply = true

    /**
     * Stays null until the first pick, so saving before any pick writes nothing yet still
     * dismisses and reports true.
     */
    private var selectedColors: SelectedColors? = null

    /**
     * Persists the previewed colors under the same color types that applyColors posted; with style
     * 3 the key text is stored as white rather than as the picked color.
     */
    override fun saveSelectedColors() {
        selectedColors?.apply {
            configs.setTextColor(ITextureAris.ColorType.PIPE, pipeColor)
            configs.setTextColor(ITextureAris.ColorType.BASE, baseColor)
            configs.setTextColor(ITextureAris.ColorType.THEME, themeColor)

            // Keyboard style 3 keeps the key text white
            if (keyboardStyle == 3) {
                configs.setKeyboardButtonColor(keyboardButtonColor)
                configs.setKeyboardTextColor(Color.WHITE)
            } else {
                configs.setKeyboardButtonColor(keyboardButtonColor)
                configs.setKeyboardTextColor(keyboardButtonColor)
            }
        }

        // Runs even when selectedColors is null.
        notifyCallback()
    }

    /**
     * Closes the dialog first and only then hands true to the caller's callback.
     */
    private fun notifyCallback() {
        dismiss()
        applyCallback(true)
    }

    /**
     * Apply button: color-style homes save immediately, and all others go through applyWithoutAd
     * from the base class.
     */
    private fun onEarnPointsClick(v: View) {
        if (isColorStyle) {
            saveSelectedColors()
        } else {
            applyWithoutAd()
        }
    }

    /**
     * A single picked color fills all four slots, so picking red makes the pipe, base, theme and
     * key button colors all red.
     */
    private fun onColorPicked(color: Int) {
        applyColors(SelectedColors(color, color, color, color))
    }

    private fun onDismissClicked(v: View) {
        revertColors()
    }

    /**
     * Previews colors without persisting them; nothing reaches InternalConfigs until
     * saveSelectedColors runs.
     */
    private fun applyColors(colors: SelectedColors) {
        if (firstApply) {
            firstApply = false
            // The label only switches to the watch-ad text when the base class reports not
            // unlocked and the home is not color style.
            if (!isUnlocked() && !isColorStyle) {
                findViewById<CodingTextView>(R.id.button_ctv)
                    ?.typeText(context.getString(R.string.watch_ad_to_apply)) { }
            }
        }

        // Cached so that a later saveSelectedColors writes exactly what was last previewed.
        selectedColors = colors

        // Style 3 previews white key text; otherwise text and button share the picked color,
        // matching what saveSelectedColors stores.
        if (keyboardStyle == 3) {
            EventBus.getDefault().post(KeyboardButtonColorEvent(colors.keyboardButtonColor))
            EventBus.getDefault().post(KeyboardTextColorEvent(Color.WHITE))
        } else {
            EventBus.getDefault().post(KeyboardTextColorEvent(colors.keyboardButtonColor))
            EventBus.getDefault().post(KeyboardButtonColorEvent(colors.keyboardButtonColor))
        }

        EventBus.getDefault().post(ColorChangedEvent(ITextureAris.ColorType.BASE, colors.baseColor))
        EventBus.getDefault().post(ColorChangedEvent(ITextureAris.ColorType.THEME, colors.themeColor))
        EventBus.getDefault().post(ColorChangedEvent(ITextureAris.ColorType.PIPE, colors.pipeColor))
    }

    /**
     * Inflates the layout before any findViewById call, wires the apply, picker and dismiss
     * handlers, and finishes with the base class setupItems.
     */
    fun setupColorViews() {
        setContentView(R.layout.dialog_tutorial_select_color)
        setCancelable(true)

        val earnButton = findViewById<View>(R.id.btn_earn_points)

        findViewById<CodingTextView>(R.id.button_ctv)
            ?.typeText(context.getString(R.string.apply)) { }

        earnButton?.setOnClickListener { onEarnPointsClick(it) }

        // The picker drives both sliders, and every color change, including slider moves reported
        // through the listener, triggers a fresh preview.
        findViewById<ColorPickerView>(R.id.colorPicker)?.let { colorPicker ->
            colorPicker.setAlphaSlider(findViewById<AlphaSlider>(R.id.alpha_slider))
            colorPicker.setLightnessSlider(findViewById<LightnessSlider>(R.id.lightness_slider))
            colorPicker.addOnColorChangedListener { onColorPicked(it) }
        }
        findViewById<View>(R.id.btn_dismiss)?.setOnClickListener { onDismissClicked(it) }

        // When showConfigTitle is false, the title text is replaced with the config string.
        if (!showConfigTitle) {
            findViewById<TextView>(R.id.tutorial_title)?.setText(R.string.config)
        }

        setupItems()
    }

    /**
     * Must be used instead of calling setupColorViews directly if a result callback is wanted. The
     * skip button is only relabelled and wired when withSkip is true.
     */
    fun showWithCallback(withSkip: Boolean, then: (Boolean) -> Unit = {}) {
        applyCallback = then
        setupColorViews()

        if (withSkip) {
            val skipButton = findViewById<TextView>(R.id.btn_skip)
            skipButton?.setText(R.string.skip_all)
            skipButton?.setOnClickListener { onSkipAllClicked(it) }
        }
    }

    /**
     * Dismisses without calling applyCallback and logs eventKey() plus "_skip_all".
     */
    private fun onSkipAllClicked(v: View) {
        dismiss()
        AnalyticsTracker.logEvent(context, eventKey() + "_skip_all")
    }

    /**
     * Undoes the live preview by re-posting the values stored in InternalConfigs, falling back to
     * ThemeColors and ThemeColorSet defaults when none are stored. It then dismisses and reports
     * false.
     */
    override fun revertColors() {
        super.revertColors()

        val defTheme = ThemeColors()
        val defColors = ThemeColorSet()

        // Mirrors the style 3 rule: key text goes back to white rather than to the stored text
        // color.
        if (keyboardStyle == 3) {
            EventBus.getDefault().post(KeyboardTextColorEvent(Color.WHITE))
            EventBus.getDefault().post(KeyboardButtonColorEvent(configs.getKeyboardButtonColor(defTheme.keyboardButtonColor)))
        } else {
            EventBus.getDefault().post(KeyboardTextColorEvent(configs.getKeyboardTextColor(defTheme.keyboardTextColor)))
            EventBus.getDefault().post(KeyboardButtonColorEvent(configs.getKeyboardButtonColor(defTheme.keyboardButtonColor)))
        }

        EventBus.getDefault().post(ColorChangedEvent(ITextureAris.ColorType.BASE, configs.getTextColor(ITextureAris.ColorType.BASE, defColors.baseColor)))
        EventBus.getDefault().post(ColorChangedEvent(ITextureAris.ColorType.THEME, configs.getTextColor(ITextureAris.ColorType.THEME, defColors.themeColor)))
        EventBus.getDefault().post(ColorChangedEvent(ITextureAris.ColorType.PIPE, configs.getTextColor(ITextureAris.ColorType.PIPE, defColors.pipeColor)))

        dismiss()
        applyCallback(false)
    }
}
