/*
 * Starts the launcher activity A3isTerminalHome under Robolectric and checks what it does on
 * create, resume and pause: the greeting, the theme colours, the start-up widgets, the stored
 * counters and the windows it opens. Preferences are written before startHome() or buildActivity()
 * so that the activity reads them on create. Windows are children of the overlay layer, and a
 * widget window is identified by the drawable resource its image shows. Work answered by the
 * purchases server or by the memory clean is awaited with idleUntil rather than a fixed idle.
 */
package hacker.world.edex

import android.app.ActivityManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.PipeEvent
import com.ss.berris.news.WebviewActivity
import com.ss.terminal.A3isTerminalHome
import indi.shinado.piping.config.InternalConfigs
import lecho.lib.hellocharts.view.LineChartView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class HomeTest : RobolectricTest() {

    /**
     * Layer holding the open windows; child 0 is the first window opened.
     */
    private fun A3isTerminalHome.windows() = findViewById<FrameLayout>(R.id.overlay_layer)

    /**
     * Drawable resource shown by window i: the ImageView at child 1 of that window.
     */
    private fun ViewGroup.widgetShown(i: Int) =
        shadowOf(((getChildAt(i) as ViewGroup).getChildAt(1) as ImageView).drawable).createdFromResId

    @Test
    fun consoleGreetsWithTheInitText() {
        // \$ keeps the dollar signs in the stored text, so the app receives the template
        // unexpanded; with user_name neo, the console must start with Hi neo, a line break, v1.0
        // and another line break.
        prefs("internal_configs").edit().putString("init_text", "Hi \$u//v\$v").putString("user_name", "neo").commit()
        val home = startHome()
        // The console text doubles as the failure message.
        assertTrue(console(home), console(home).startsWith("Hi neo\nv1.0\n"))
    }

    @Test
    fun defaultThemeOnFirstUseThemeJsonOnEveryStart() {
        // Built on the application context before any home exists, it reads back the colours the
        // home stores.
        val colors = InternalConfigs(context)
        Robolectric.buildActivity(A3isTerminalHome::class.java).setup()
        // First use stores 0xFF00E5FF as PIPE.
        assertEquals(0xFF00E5FF.toInt(), colors.getTextColor(ColorType.PIPE, 0))
        colors.setTextColor(ColorType.PIPE, 1)
        colors.setTextColor(ColorType.THEME, 1)
        // A restart keeps the changed PIPE but resets THEME to 0xFF33FF33, so of these two only
        // THEME is rewritten on every start.
        Robolectric.buildActivity(A3isTerminalHome::class.java).setup()
        assertEquals(1, colors.getTextColor(ColorType.PIPE, 0))
        assertEquals(0xFF33FF33.toInt(), colors.getTextColor(ColorType.THEME, 0))
    }

    @Test
    fun customThemeIsAppliedOnCreateAndOnResume() {
        // Stores a custom theme JSON holding only a theme colour.
        val custom = { color: String -> prefs("themes").edit().putString("custom", JSONObject().put("theme", color).toString()).commit() }
        custom("#FF0000")
        val home = Robolectric.buildActivity(A3isTerminalHome::class.java).setup()
        val input = home.get().findViewById<EditText>(R.id.console_input)
        assertEquals(0xFFFF0000.toInt(), input.currentTextColor)
        custom("#0000FF")
        // Pausing and resuming re-reads the custom theme, so a change made while running shows on
        // resume.
        home.pause().resume()
        assertEquals(0xFF0000FF.toInt(), input.currentTextColor)
    }

    @Test
    fun startUpWidgetsOpenInOrder600msApart() {
        // Empty entries between and after the semicolons are skipped, unlike the non-numeric entry
        // in the next test; ids 3 and 7 open in order.
        prefs("internal_configs").edit().putString("start_up_items", "3;;7;").commit()
        val windows = startHome().windows()
        // The first window appears after a delay this test does not fix, so the loop steps 10 ms
        // at a time until it shows.
        while (windows.childCount == 0) idle(10)
        assertEquals(R.drawable.c_widget_map, windows.widgetShown(0))
        // 580 ms later only the first window is open; 20 ms more, 600 ms after the first, the
        // second has opened.
        idle(580)
        assertEquals(1, windows.childCount)
        idle(20)
        assertEquals(R.drawable.c_widget_ironman2, windows.widgetShown(1))
    }

    @Test(expected = NumberFormatException::class)
    fun aNonNumericStartUpItemThrows() {
        // The x entry must raise NumberFormatException, either during start or within two seconds
        // of looper time.
        prefs("internal_configs").edit().putString("start_up_items", "3;x").commit()
        startHome()
        idle(2000)
    }

    @Test
    fun countersReadOnCreateAreWrittenOnPause() {
        // 5 is the value read on create.
        prefs("internal_configs").edit().putInt("points_coins", 5).commit()
        val home = Robolectric.buildActivity(A3isTerminalHome::class.java).setup()
        // Changing the stored value while the home runs has no effect: pause writes the in-memory
        // 5 back over the 9.
        prefs("internal_configs").edit().putInt("points_coins", 9).commit()
        home.pause()
        assertEquals(5, prefs("internal_configs").getInt("points_coins", 0))
    }

    @Test
    fun purchasesLogListsTheTwentyNewestThenCloses() {
        val server = startServer()
        // 22 records, numbered 0 to 21 in insertion order.
        repeat(22) { server.insert("Purchases", JSONObject().put("n", it)) }
        val home = startHome()
        home.testPPP()
        val windows = home.windows()
        // The window shows a close mark and loading text until the reply arrives.
        assertEquals("× \nloading....", ((windows.getChildAt(0) as ViewGroup).let {
            (it.getChildAt(0) as TextView).text.toString() + "\n" + (it.getChildAt(1) as TextView).text
        }))
        idleUntil { windows.childCount == 0 }
        // Only the JSON lines under the home's log tag are records.
        val logged = ShadowLog.getLogsForTag("A3isTerminalHome").map { it.msg }.filter { it.startsWith("{") }
        // Newest first, from 21 down to 2: the twenty newest of 22, with 0 and 1 left out.
        assertEquals((21 downTo 2).toList(), logged.map { JSONObject(it).getInt("n") })
    }

    @Test
    fun purchasesLogClosesWhenTheServerIsDown() {
        // Stopping the server at once leaves the saved url with nothing listening, and the window
        // must still close on its own.
        startServer().stop()
        val home = startHome()
        home.testPPP()
        idleUntil { home.windows().childCount == 0 }
    }

    @Test
    fun startOpensTheUrlInTheWebView() {
        val home = startHome()
        // start(url) launches WebviewActivity, and building that activity from the intent shows it
        // loading the same url.
        home.start("https://example.com/")
        val page = Robolectric.buildActivity(WebviewActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals("https://example.com/", shadowOf(page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as android.webkit.WebView).lastLoadedUrl)
    }

    @Test
    fun postedPipeEventRunsThePipe() {
        val home = startHome()
        // A copy of base pipe 58's default pipe with its executable set to the widgetId query;
        // posting it on the bus runs it without typing.
        val pipe = Pipe(home.pipeManager.getBasePipeById(58).defaultPipe).apply { setExecutable("?widgetId=9") }
        EventBus.getDefault().post(PipeEvent(pipe))
        assertEquals(R.drawable.world_map2, home.windows().widgetShown(0))
    }

    @Test
    fun memoryPipeChartsTypesAndCleans() {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 4 GiB total with 1 GiB free leaves 3 GiB used, which is the 3072 in MiB that the chart's
        // last point shows.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 1L shl 30 })
        val home = startHome()
        // Typing memory and pressing done runs the memory pipe.
        home.findViewById<EditText>(R.id.console_input).apply { setText("memory") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val window = home.windows().getChildAt(0) as ViewGroup
        val view = window.getChildAt(1)
        val theme = InternalConfigs(home).getTextColor(ColorType.THEME, 0)
        // The content view's background is the THEME colour at alpha 64 of 255.
        assertEquals(ColorUtils.setAlphaComponent(theme, 64), (view.background as ColorDrawable).color)
        // Five seconds of looper time fill the chart.
        idle(5000)
        val chart = view.findViewById<LineChartView>(R.id.lineChartView)
        assertEquals(3072f, chart.lineChartData.lines[0].values.last().y)
        val text = view.findViewById<TextView>(R.id.memory_tv)
        val bling = view.findViewById<View>(R.id.bling)
        assertEquals(home.getString(R.string.memory_analysis), text.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.terminalConsoleView).visibility)
        // Clicking the bling view starts the clean and hides the view.
        assertTrue(bling.performClick())
        assertEquals(View.GONE, bling.visibility)
        // Waits, up to the ten-second limit, for the cleared message.
        idleUntil { text.text.toString() == home.getString(R.string.memory_cleared) }
        // Child 0 of the window closes it; the point count then stays fixed over three more
        // seconds, so chart updates stop with the window.
        window.getChildAt(0).performClick()
        val points = chart.lineChartData.lines[0].values.size
        idle(3000)
        assertEquals(points, chart.lineChartData.lines[0].values.size)
        assertEquals(0, home.windows().childCount)
    }

    @Test
    fun bannerViewIsThePlaceholder() {
        val home = startHome()
        // getBannerView returns the banner_placeholder view itself.
        assertSame(home.findViewById(R.id.banner_placeholder), home.getBannerView())
        assertFalse(home.getBannerView() == null)
    }
}
