/*
 * Adds callback-style permission and activity-result requests on top of AppCompatActivity. Each
 * request takes the next number from one shared counter and stores its callback under that code.
 * The callback is removed when the matching result arrives, so it runs at most once. Results whose
 * code has no stored callback are ignored.
 */
package com.ss.common.activity

import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ss.common.Logger

open class BaseActivity : AppCompatActivity() {

    /**
     * Both kinds of request share this counter, starting at 1, so their codes never collide.
     */
    private var nextRequestCode = 1
    private val permissionCallbacks = HashMap<Int, (Boolean, List<String>) -> Unit>()
    private val resultCallbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    fun log(msg: String) {
        Logger.d(javaClass.simpleName, msg)
    }

    /**
     * Calls back at once when every permission is already granted, otherwise after the system
     * answered; the second argument lists the permissions that were denied.
     */
    fun requestPermission(permissions: Array<String>, callback: (Boolean, List<String>) -> Unit) {
        // Only permissions that are not yet granted are requested from the system.
        val denied = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        // With nothing to request, the callback gets true and an empty list.
        if (denied.isEmpty()) return callback(true, denied)
        val code = nextRequestCode++
        permissionCallbacks[code] = callback
        ActivityCompat.requestPermissions(this, denied.toTypedArray(), code)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A permission with no matching grant entry counts as denied. For example, [CAMERA,
        // RECORD_AUDIO] with [GRANTED, DENIED] calls back with false and [RECORD_AUDIO].
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        permissionCallbacks.remove(requestCode)?.invoke(denied.isEmpty(), denied)
    }

    fun requestResult(intent: Intent, callback: (Int, Intent?) -> Unit) {
        val code = nextRequestCode++
        resultCallbacks[code] = callback
        startActivityForResult(intent, code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultCallbacks.remove(requestCode)?.invoke(resultCode, data)
    }
}
