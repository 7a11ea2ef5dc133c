/*
 * Redeems a premium code. It looks the code up in the "Premium" store and requires a logged-in
 * user, starting LoginActivity and waiting for a UserLoginEvent over EventBus when there is none.
 * It then claims the code record for that user unless another user already holds it, and sets
 * isVIP on the user's "Users" record. Finally it marks the app premium locally and posts a
 * PurchaseEvent. The loading dialog opened when the query starts is shared state that each result
 * path closes, and unregister releases the EventBus subscription.
 */
package com.ss.berris.accounts

import android.app.Dialog
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.ss.berris.analytics.AnalyticsTracker
import com.ss.berris.events.PurchaseEvent
import com.ss.berris.impl.HomeAppResolver
import com.ss.common.Logger
import hacker.world.edex.R
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RedeemHelper(val context: Context) {
    private val userManager = UserManager(context)

    fun redeem(code: String) {
        // A no-op follow-up is passed, so nothing is notified when this flow ends.
        queryPremiumCode(code) {}
    }

    private fun queryPremiumCode(code: String, then: () -> Unit) {
        logEvent(context, "redeem")
        showLoading(R.string.loading)

        SaasFactory.getQuery(context, "Premium")
            .equalTo("code", code)
            .find(object : IFoundCallback {
                override fun found(results: MutableList<ISObject>?) {
                    // Only the first matching record is used; a null or empty result list is
                    // treated as "not found".
                    if (results != null && results.isNotEmpty()) {
                        redeemForCurrentUser(code, results[0], then)
                    } else {
                        logEvent(context, "notFound")
                        showFailureRes(R.string.redeem_code_not_found, then)
                    }
                }

                override fun onFailed(error: String?) {
                    logEvent(context, "failed3")
                    // A null error text is shown literally as "nil".
                    showFailure(error ?: "nil", then)
                }

            })
    }

    /**
     * The resource text is inserted into the redeem_premium_failed_hint format, and then runs when
     * the dialog is dismissed in any way, not only via OK.
     */
    private fun showFailureRes(@StringRes res: Int, then: () -> Unit) {
        dismissLoading()

        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.redeem_premium_failed)
        builder.setMessage(context.getString(R.string.redeem_premium_failed_hint, context.getString(res)))
        builder.setPositiveButton(R.string.ok, null)
        builder.setOnDismissListener { then() }

        builder.show()
    }

    private fun showFailure(message: String, then: () -> Unit) {
        dismissLoading()

        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.redeem_premium_failed)
        builder.setMessage(context.getString(R.string.redeem_premium_failed_hint, message))
        builder.setPositiveButton(R.string.ok, null)
        builder.setOnDismissListener { then() }

        builder.show()
    }

    /**
     * Reached only after both the Premium and the Users record saved. The local premium flag and
     * PurchaseEvent are set before the loading dialog closes and the congratulation dialog opens.
     */
    private fun onRedeemSucceeded() {
        logEvent(context, "succeed")
        HomeAppResolver(context).setPremium(true)
        EventBus.getDefault().post(PurchaseEvent(true))
        dismissLoading()
        showPremiumDialog()
    }

    /**
     * Failures at this stage pass dismissLoading as the follow-up instead of the caller's then, so
     * the caller's callback is not run from here.
     */
    private fun markUserVip(userInfo: UserInfo) {
        SaasFactory.getQuery(context, "Users")
            .equalTo("objectId", userInfo.id)
            .find(object : IFoundCallback {
                override fun found(results: MutableList<ISObject>?) {
                    if (results != null && results.isNotEmpty()) {
                        val obj = results[0]
                        obj.put("isVIP", true)

                        obj.save(object : ISucceedCallback {
                            override fun onSucceed(objectId: String?) {
                                onRedeemSucceeded()
                            }

                            override fun onFail(error: String?) {
                                showFailureRes(R.string.redeem_user_update_failed) { dismissLoading() }
                            }

                        })
                    } else {
                        showFailureRes(R.string.redeem_user_not_found) { dismissLoading() }
                    }
                }

                override fun onFailed(error: String?) {
                    logEvent(context, "failed4")
                    showFailure("error:4") { dismissLoading() }
                }

            })
    }

    /**
     * Only one loading dialog is tracked; showLoading overwrites this reference each time.
     */
    private var loadingDialog: AlertDialog? = null

    private fun dismissLoading() {
        loadingDialog?.dismiss()
        // Nulling the field makes a second call a no-op, which matters because failures in
        // markUserVip dismiss loading once when the failure dialog opens and again when it closes.
        loadingDialog = null
    }

    private fun showLoading(@StringRes message: Int) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog))
        builder.setTitle(message)
        builder.setView(R.layout.dialog_loading)

        loadingDialog = builder.show()
    }

    private fun showPremiumDialog() {
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_become_premium)
        dialog.show()

        val ok = dialog.findViewById<View>(R.id.btn_ok)
        // findViewById may return null here, so the listener is attached only when the layout has
        // btn_ok.
        ok?.setOnClickListener {
            dialog.dismiss()
        }
    }

    // Runs once the user has logged in through LoginActivity
    private var loginCallback: (UserInfo) -> Unit = {}

    /**
     * Without a logged-in user, the remaining steps are stored in loginCallback, replacing any
     * earlier stored ones, and the helper subscribes so onUserLogin can resume them after
     * LoginActivity.
     */
    private fun redeemForCurrentUser(code: String, premiumObj: ISObject, then: () -> Unit) {
        val user = userManager.user
        if (user != null) {
            redeemForUser(user, code, premiumObj, "", then)
        } else {
            logEvent(context, "login")
            loginCallback = { userInfo -> redeemForUser(userInfo, code, premiumObj, "", then) }
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
            LoginActivity.start(context)
        }
    }

    private fun redeemForUser(
        userInfo: UserInfo,
        code: String,
        premiumObj: ISObject,
        platform: String,
        then: () -> Unit
    ) {
        logEvent(context, "logged_in")
        // A null or empty userId means the code is unclaimed. A code whose userId equals this
        // user's id passes and is saved again: for example, userId "u1" with user "u1" proceeds,
        // while "u2" fails.
        val userId = premiumObj.getString("userId")
        Logger.d("RedeemHelper", "userId: $userId")
        // The code has already been claimed by another user
        if (userId != null && userId.isNotEmpty() && userId != userInfo.id) {
            logEvent(context, "notMatch")
            showFailureRes(R.string.redeem_user_not_matched, then)
        } else {
            // The owner fields are written before saving, and markUserVip starts only after this
            // save succeeds.
            premiumObj.put("userId", userInfo.id)
            premiumObj.put("nickname", userInfo.nickName)
            premiumObj.put("email", userInfo.email)
            // The callers shown here pass "" as the platform.
            premiumObj.put("platform", platform)

            premiumObj.save(object : ISucceedCallback {
                override fun onSucceed(objectId: String?) {
                    logEvent(context, "redeem1stSucceed")
                    markUserVip(userInfo)
                }

                override fun onFail(error: String?) {
                    logEvent(context, "failed2")
                    showFailure("error:2", then)
                }

            })
        }
    }

    fun showRedeemCodeInput(then: () -> Unit) {
        // Registers unconditionally, so unregister must run before this is shown again on the same
        // helper, since EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this)
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_enter_redeem_code)
        // Only cancel (back or outside touch) runs then here. The Go button's dismiss does not
        // trigger this listener, which leaves then to the later failure dialogs.
        dialog.setOnCancelListener { then() }
        dialog.show()

        val input = dialog.findViewById<EditText>(R.id.redeem_code_input)
        dialog.findViewById<View>(R.id.btn_go_redeem).setOnClickListener {
            // The text is sent untrimmed, and the query starts before the input dialog closes.
            queryPremiumCode(input.text.toString(), then)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.cancel).setOnClickListener {
            then()
            dialog.dismiss()
        }
    }

    companion object {
        fun logEvent(context: Context, value: String) {
            AnalyticsTracker.logEvent(context, "RedeemPremium", value)
        }
    }

    @Subscribe
    fun onUserLogin(event: UserLoginEvent) {
        logEvent(context, "logged_in")
        // The stored steps run once and are reset to a no-op, so a later login does not redeem the
        // same code again.
        loginCallback(event.user)
        loginCallback = {}
    }

    fun unregister() {
        try {
            // Any exception from unregistering is ignored, so this can be called without checking
            // registration first.
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {

        }
    }
}
