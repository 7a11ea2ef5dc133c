/*
 * Runs the account flows under Robolectric against the server from startServer: redeeming premium
 * codes, logging in, and saving a profile through ProfileDialog. Helpers drive the UI as a user
 * would, by typing into the redeem dialog or by answering an image pick with a file URI. The tests
 * then check the server's Users and Premium objects as well as what UserManager stored on the
 * device. Tests that need a signed-in user log one in first; the others start with none, so the
 * flow has to open LoginActivity.
 */
package hacker.world.edex

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.EditText
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.accounts.RedeemHelper
import com.ss.berris.events.PurchaseEvent
import com.ss.berris.impl.HomeAppResolver
import com.ss.berris.profile.ProfileDialog
import com.ss.terminal.A3isTerminalHome
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountsTest : RobolectricTest() {
    /**
     * Answers the next activity started for a result with RESULT_OK and a file URI for path, as an
     * image pick would.
     */
    private fun pick(home: A3isTerminalHome, path: String) = shadowOf(home).run {
        receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(java.io.File(path))))
    }

    private fun redeemByInput(home: A3isTerminalHome, code: String) {
        RedeemHelper(home).showRedeemCodeInput {}
        latestDialog().run { findViewById<EditText>(R.id.redeem_code_input).setText(code); click(R.id.btn_go_redeem) }
    }

    /**
     * Logs in with platform 1 and no picture. platformId stays empty, which is why the Premium
     * platform field checked below is blank.
     */
    private fun user(id: String) = UserManager(context).login(UserInfo(id, "e@x", "neo", null), 1)

    @Test // job: redeem a code for the logged-in user
    fun redeemMakesUserPremium() {
        val server = startServer()
        val id = server.insert("Users", JSONObject()).getString("objectId")
        server.insert("Premium", JSONObject().put("code", "C1"))
        user(id)
        val home = startHome()
        recordEvents()
        redeemByInput(home, "C1")
        val loading = latestDialog()
        idleUntil { posted<PurchaseEvent>().isNotEmpty() }
        val p = server.objects("Premium")[0]
        // Joins userId, email, nickname and platform with spaces, and the trailing space comes
        // from the empty platform.
        assertEquals("$id e@x neo ", listOf("userId", "email", "nickname", "platform").joinToString(" ") { p.getString(it) })
        assertTrue(server.objects("Users")[0].getBoolean("isVIP"))
        // The redeem must also mark the home as premium, post a purchased event and dismiss its
        // loading dialog.
        assertTrue(HomeAppResolver(home).isPremium() && posted<PurchaseEvent>()[0].purchased && !loading.isShowing)
        assertNotNull(latestDialog().findViewById(R.id.btn_ok))
    }

    @Test // rules: unknown code, code of another user, missing user object, server down
    fun redeemFailures() {
        val server = startServer()
        server.insert("Premium", JSONObject().put("code", "C2").put("userId", "other"))
        server.insert("Premium", JSONObject().put("code", "C3"))
        user("gone")
        val home = startHome()
        // Redeems, then takes the first dialog other than the loading one as the result and
        // returns its message.
        fun fail(code: String): String {
            RedeemHelper(home).redeem(code)
            val loading = latestDialog()
            idleUntil { latestDialog() !== loading }
            return latestDialog().text(android.R.id.message)
        }
        assertTrue(fail("X").endsWith(home.getString(R.string.redeem_code_not_found)))
        assertTrue(fail("C2").endsWith(home.getString(R.string.redeem_user_not_matched)))
        assertTrue(fail("C3").endsWith(home.getString(R.string.redeem_user_not_found)))
        // C2 keeps its owner, and C3 ends up with userId gone even though that redeem failed.
        assertEquals(listOf("other", "gone"), server.objects("Premium").map { it.getString("userId") })
        server.stop()
        // With the server stopped, the message carries the connection exception instead of a
        // not-found text.
        assertTrue(fail("C1").contains("ConnectException"))
    }

    @Test // rule: with no user the input's redeem goes on after LoginActivity, registered once
    fun redeemLogsInFirst() {
        val server = startServer()
        server.insert("Premium", JSONObject().put("code", "C1"))
        val home = startHome()
        recordEvents()
        redeemByInput(home, "C1")
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        // Runs the LoginActivity that the redeem started, which signs a user in before the code is
        // redeemed.
        Robolectric.buildActivity(LoginActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        idleUntil { posted<PurchaseEvent>().isNotEmpty() }
        // The code is assigned to the id of the user that LoginActivity created.
        assertEquals(UserManager(home).user!!.id, server.objects("Premium")[0].getString("userId"))
    }

    @Test // job: redeem(code) with no user logs in, then redeems
    fun redeemCodeLogsInFirst() {
        val server = startServer()
        server.insert("Premium", JSONObject().put("code", "C1"))
        val home = startHome()
        recordEvents()
        RedeemHelper(home).redeem("C1")
        val loading = latestDialog()
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        Robolectric.buildActivity(LoginActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        idleUntil { posted<PurchaseEvent>().isNotEmpty() }
        val id = UserManager(home).user!!.id
        assertEquals(id, server.objects("Premium")[0].getString("userId"))
        assertTrue(server.objects("Users").single { it.getString("objectId") == id }.getBoolean("isVIP"))
        assertTrue(HomeAppResolver(home).isPremium() && posted<PurchaseEvent>()[0].purchased && !loading.isShowing)
        assertNotNull(latestDialog().findViewById(R.id.btn_ok))
    }

    @Test // job: login creates the Users object, then finds it
    fun loginCreatesThenFindsUser() {
        val server = startServer()
        val home = startHome()
        recordEvents()
        // Logs in twice: the first login creates the Users object, and the second must find it
        // instead of creating another.
        repeat(2) {
            LoginActivity.start(home)
            val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            idleUntil { login.isFinishing }
        }
        val id = server.objects("Users").single().getString("objectId")
        // Both login events and the stored user carry that single id.
        assertEquals(listOf(id, id, id), posted<UserLoginEvent>().map { it.user.id } + UserManager(home).user!!.id)
    }

    @Test // job: form for a new user; rule: no picture toasts and stays
    fun profileFormUploadsNewUser() {
        val server = startServer()
        shadowOf(context as android.app.Application).grantPermissions(READ_EXTERNAL_STORAGE)
        val home = startHome()
        val d = ProfileDialog(home, null, 3, 0).apply { show() }
        d.findViewById<EditText>(R.id.user_name_input).setText("neo")
        d.click(R.id.btn_go)
        assertEquals(home.getString(R.string.profile_not_set), ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)
        d.click(R.id.user_profile)
        pick(home, "/tmp/p.png")
        d.click(R.id.btn_go)
        assertFalse(d.isShowing)
        // The third constructor argument, 3, is what gets stored as the platform.
        assertEquals(3, prefs("user").getInt("platform", 0))
        // The local save happens at once, and the test waits for the uploaded Users object's id
        // before checking its name and profile fields.
        idleUntil { UserManager(home).user!!.id == server.objects("Users").firstOrNull()?.getString("objectId") }
        assertEquals("neo /tmp/p.png", server.objects("Users")[0].run { getString("name") + " " + getString("profile") })
    }

    @Test // rule: an existing user keeps picture and name; source 3 shows the share text
    fun profileFormKeepsExistingUser() {
        val home = startHome()
        // An existing user with a picture needs no pick, so the first go closes the dialog.
        val d = ProfileDialog(home, UserInfo("u1", "e@x", "neo", "/p.png"), 3, 0).apply { show() }
        assertEquals(home.getString(R.string.set_profile_message_share), d.text(R.id.set_profile_message))
        d.click(R.id.btn_go)
        assertFalse(d.isShowing)
        assertEquals("u1 neo /p.png", UserManager(home).user!!.run { "$id $nickName $profilePic" })
    }

    @Test // job: name card picks after permission, relabels, then closes and saves
    fun nameCardPicksThenShares() {
        startServer()
        val home = startHome()
        val d = ProfileDialog(home, null, 0, 1).apply { show() }
        d.click(R.id.btn_go)
        // The first go asks for storage permission, and granting it through the activity leads to
        // the pick.
        home.onRequestPermissionsResult(shadowOf(home).lastRequestedPermission.requestCode, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        pick(home, "/tmp/c.png")
        // After a pick the button reads share and a reselect button appears. The second go then
        // closes the dialog and saves.
        assertEquals(home.getString(R.string.share), d.text(R.id.btn_go))
        assertTrue(d.findViewById<android.view.View>(R.id.btn_reselect).isShown)
        d.click(R.id.btn_go)
        idle()
        assertFalse(d.isShowing)
        assertEquals("/tmp/c.png", UserManager(home).user!!.profilePic)
    }
}
