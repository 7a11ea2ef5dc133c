/*
 * Runs a Google sign-in and turns the account into a logged-in user. Control goes from onCreate to
 * the sign-in callback, then to findUser. findUser queries the SaaS table "Users" by the account's
 * platformId and either reuses the first match or saves a new LeanCloudObject built from the
 * Google profile. Both branches end in login, which stores a UserInfo through UserManager, posts
 * the login event and finishes. A cancelled sign-in, a failed query or a failed save closes the
 * activity without logging in or posting anything.
 */
package com.ss.berris.accounts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ss.berris.saas.LeanCloudObject
import com.ss.common.activity.BaseActivity
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import org.greenrobot.eventbus.EventBus
import signin.GoogleAccount
import signin.GoogleSignIn

/**
 * Signs in with Google, finds or creates the user's object in "Users", logs the user in and posts
 * [UserLoginEvent].
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null account means the sign-in did not produce a user, so the screen closes.
        GoogleSignIn.signIn(this) { account -> if (account == null) finish() else findUser(account) }
    }

    private fun findUser(account: GoogleAccount) {
        SaasFactory.getQuery(this, "Users").equalTo("platformId", account.id).find(object : IFoundCallback {
            override fun found(results: MutableList<ISObject>?) {
                // Only the first match is used, so duplicate rows for one platformId resolve to
                // whichever the query returns first.
                val existing = results?.firstOrNull()
                if (existing != null) return login(account, existing.getString("objectId")!!, existing.getString("name"))
                LeanCloudObject().apply {
                    setName("Users")
                    put("platformId", account.id)
                    put("platform", "Google")
                    put("name", account.displayName)
                    put("email", account.email)
                }.save(object : ISucceedCallback {
                    // A new user takes the Google display name, while an existing one keeps the
                    // name stored in its row.
                    override fun onSucceed(objectId: String?) = login(account, objectId!!, account.displayName)

                    override fun onFail(error: String?) = finish()
                })
            }

            override fun onFailed(error: String?) = finish()
        })
    }

    private fun login(account: GoogleAccount, objectId: String, name: String?) {
        // The user is stored with UserManager before the event is posted, and the activity
        // finishes only after both steps.
        val user = UserInfo(objectId, account.email, name, null).apply { platformId = account.id }
        UserManager(this).login(user, PLATFORM_GOOGLE)
        EventBus.getDefault().post(UserLoginEvent(user))
        finish()
    }

    companion object {
        const val PLATFORM_GOOGLE = 1

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen.
         */
        fun start(context: Context) =
            context.startActivity(Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
