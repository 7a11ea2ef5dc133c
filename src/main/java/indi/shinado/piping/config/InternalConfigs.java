/*
 * Wraps the internal_configs preferences in typed getters and setters, and each getter supplies
 * its own default when a key was never written. Every write goes through apply, so it is saved
 * asynchronously but is visible to the next read from the same preferences. Values kept per key
 * add the key to a fixed prefix: colors per ColorType, campaign counts and times, first-use flags
 * and points.
 */
package indi.shinado.piping.config;

import android.content.Context;
import android.content.SharedPreferences;
import com.ss.aris.open.console.functionality.ITextureAris.ColorType;

/**
 * The launcher's settings, kept in the "internal_configs" preferences.
 */
public class InternalConfigs {
    private final SharedPreferences prefs;

    public InternalConfigs(Context context) {
        prefs = context.getSharedPreferences("internal_configs", Context.MODE_PRIVATE);
    }

    /**
     * Each put opens its own editor and applies it, so successive puts are separate asynchronous
     * commits.
     */
    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Defaults: auto input on, window execute and window type off, type gap 1, and result view,
     * input method and console style 0.
     */
    public boolean isAutoInputEnabled() { return prefs.getBoolean("auto_input", true); }

    public void setAutoInputEnabled(boolean enabled) { putBoolean("auto_input", enabled); }

    public boolean isWindowExecuteEnabled() { return prefs.getBoolean("window_execute", false); }

    public void setWindowExecuteEnabled(boolean enabled) { putBoolean("window_execute", enabled); }

    public boolean isWindowTypeEnabled() { return prefs.getBoolean("window_type", false); }

    public void setWindowTypeEnabled(boolean enabled) { putBoolean("window_type", enabled); }

    public int getWindowTypeGap() { return prefs.getInt("window_type_gap", 1); }

    public void setWindowTypeGap(int gap) { putInt("window_type_gap", gap); }

    public int getResultView() { return prefs.getInt("result_view", 0); }

    public void setResultView(int resultView) { putInt("result_view", resultView); }

    public int getInputMethod() { return prefs.getInt("input_method", 0); }

    public void setInputMethod(int method) { putInt("input_method", method); }

    public int getConsoleStyle() { return prefs.getInt("console_style", 0); }

    public void setConsoleStyle(int style) { putInt("console_style", style); }

    /** The selected input windows, ';'-separated. */
    public String getWindowTypeList() { return prefs.getString("window_type_list", ""); }

    public void setWindowTypeList(String list) { prefs.edit().putString("window_type_list", list).apply(); }

    /**
     * Appends the url and a ';' terminator with no duplicate check. Starting empty, adding a then
     * b gives "a;b;", and adding a again gives "a;b;a;".
     */
    public void addWindowTypeList(String url) { setWindowTypeList(getWindowTypeList() + url + ";"); }

    /**
     * Keys on the enum constant's name, so renaming a ColorType constant loses the color stored
     * for it.
     */
    public int getTextColor(ColorType type, int defaultColor) { return prefs.getInt("color_" + type.name(), defaultColor); }

    public void setTextColor(ColorType type, int color) { putInt("color_" + type.name(), color); }

    public int getKeyboardStyle(int defaultStyle) { return prefs.getInt("keyboard_style", defaultStyle); }

    public int getKeyboardButtonColor(int defaultColor) { return prefs.getInt("keyboard_button_color", defaultColor); }

    public void setKeyboardButtonColor(int color) { putInt("keyboard_button_color", color); }

    public int getKeyboardTextColor(int defaultColor) { return prefs.getInt("keyboard_text_color", defaultColor); }

    public void setKeyboardTextColor(int color) { putInt("keyboard_text_color", color); }

    /** Records one more display of the campaign and when it happened. */
    public void updateCampaignLastDisplayTime(String key) {
        // Reads the count and writes it back in one edit, so the first call stores 1 together with
        // the current time in milliseconds.
        prefs.edit().putLong("campaign_time_" + key, System.currentTimeMillis())
                .putInt("campaign_times_" + key, getCampaignDisplayTimes(key) + 1).apply();
    }

    public int getCampaignDisplayTimes(String key) { return prefs.getInt("campaign_times_" + key, 0); }

    /** Widget ids launched at start, ';'-separated. */
    public String getStartUpItems() { return prefs.getString("start_up_items", ""); }

    /** True the first time it is asked for the key, false ever after. */
    public boolean isFirstTimeUsing(String key) {
        boolean first = !prefs.getBoolean("used_" + key, false);
        if (first) putBoolean("used_" + key, true);
        return first;
    }

    /**
     * Points default to 0, and updateUserPoints replaces the stored value instead of adding to it.
     */
    public int getUserPoints(String key) { return prefs.getInt("points_" + key, 0); }

    public void updateUserPoints(String key, int value) { putInt("points_" + key, value); }

    /**
     * Returns the caller's defaultText until init_text is stored.
     */
    public String getInitText(String defaultText) { return prefs.getString("init_text", defaultText); }

    /**
     * Returns "guest" until user_name is stored, and this class has no setter for it.
     */
    public String getUserName() { return prefs.getString("user_name", "guest"); }
}
