/*
 * Holds a generator of short invitation codes and a save callback that copies a new objectId onto
 * the signed-in user.
 */
package com.ss.berris.profile

import com.ss.common.App
import com.ss.common.Logger
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.ISucceedCallback

object InvitationCodeGenerator {
    private const val CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    /**
     * Each call makes six independent picks from 32 characters, giving 32^6 = 1,073,741,824
     * possible codes.
     */
    fun generateNewInviteCode() = (1..6).map { CHARS.random() }.joinToString("")
}

/**
 * Keeps the objectId of the uploaded user as the signed-in user's id.
 */
class UserSaveCallback : ISucceedCallback {
    override fun onSucceed(objectId: String?) {
        val userManager = UserManager(App.context)
        // Nothing changes when no user is signed in or no objectId came back.
        val user = userManager.user ?: return
        user.id = objectId ?: return
        userManager.updateProfile(user)
    }

    override fun onFail(error: String?) = Logger.d("UserSaveCallback", "upload failed: $error")
}
