// Stand-in for Google sign-in: answers one fixed local account on the main looper; no network.
package signin

import android.app.Activity
import android.os.Handler
import android.os.Looper

data class GoogleAccount(val id: String, val email: String, val displayName: String)

object GoogleSignIn {
    fun signIn(activity: Activity, callback: (GoogleAccount?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(GoogleAccount("local-user-1", "user@localhost", "Local User")) }
    }
}
