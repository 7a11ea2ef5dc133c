/*
 * Base for the Robolectric test classes. A subclass calls startHome() for the activity,
 * recordEvents() if it reads posted(), and startServer() before startHome() when the home must
 * find the server url in the saas preferences. The main looper only advances through idle(),
 * idleUntil() and tap(). Views, events and stored values are read back through the small helpers,
 * and tearDown undoes the per-test state in a fixed order.
 */
package hacker.world.edex

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.SaasServer
import com.applovin.sdk.AppLovinSdk
import com.ss.terminal.A3isTerminalHome
import com.unity3d.ads.UnityAds
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import store.AppStore
import java.time.Duration

/**
 * Starts the home as its host does, records EventBus events, runs the SaaS replacement, and
 * clears the stand-ins' state after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class RobolectricTest {
    /**
     * Kept so tearDown can take the home through pause, stop and destroy; null when no home was
     * started.
     */
    private var controller: ActivityController<A3isTerminalHome>? = null
    /**
     * Stopped in tearDown when a test started one.
     */
    private var server: SaasServer? = null
    /**
     * Filled only after recordEvents(); JUnit builds a new instance for each test method, so every
     * test starts with an empty list.
     */
    val events = mutableListOf<Any>()
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Taking Any subscribes this method to every event type posted on the default bus.
     */
    @Subscribe
    fun onEvent(event: Any) {
        events += event
    }

    /**
     * Registers this test object; tearDown replaces the default bus, so the registration does not
     * outlive the test.
     */
    fun recordEvents() = EventBus.getDefault().register(this)

    /**
     * Recorded events of type T, in the order they were posted.
     */
    inline fun <reified T> posted() = events.filterIsInstance<T>()

    fun prefs(name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * setup() runs create, start and resume, then idle runs the main-looper work due at the
     * current time.
     */
    fun startHome(): A3isTerminalHome {
        controller = Robolectric.buildActivity(A3isTerminalHome::class.java).setup()
        idle()
        return controller!!.get()
    }

    /**
     * Writes the server's url under the server key of the saas preferences, where the app reads
     * it.
     */
    fun startServer(): SaasServer = SaasServer().start().also {
        server = it
        prefs("saas").edit().putString("server", it.url).commit()
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then; 0 runs only what
     * is already due.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Idles the main looper until [done] holds, for work answered by other threads. */
    fun idleUntil(done: () -> Boolean) {
        // Ten seconds of wall-clock time, not looper time; check then fails with
        // IllegalStateException timed out.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // The real sleep gives other threads time to answer, and 10 ms of looper time then
            // runs what they posted along with any delayed main tasks.
            Thread.sleep(10)
            idle(10)
        }
    }

    /**
     * The dialog shown most recently, which may be one a click opened rather than the one the test
     * built.
     */
    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    fun console(home: A3isTerminalHome) = home.findViewById<TextView>(R.id.console_output).text.toString()

    /** A tap (down and up) on the item at [position], as a finger gives it. */
    fun tap(rv: RecyclerView, position: Int) {
        // Touch events reach item handlers that listen for touches, which performClick would not
        // fire; the centre point comes from the item's bounds within the list, and !! throws if
        // the position has no view holder.
        idle()
        val item = rv.findViewHolderForAdapterPosition(position)!!.itemView
        val x = item.left + item.width / 2f
        val y = item.top + item.height / 2f
        val time = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * The home is destroyed before the server stops; nulling the EventBus default instance by
     * reflection makes the next getDefault() build a fresh bus with no subscribers; then AppStore,
     * UnityAds and AppLovinSdk state is reset.
     */
    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        server?.stop()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        AppStore.reset()
        UnityAds.reset()
        AppLovinSdk.reset()
    }
}
