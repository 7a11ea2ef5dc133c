/*
 * Lets the user set a profile picture and, in the regular layout, a nickname, then saves them
 * through UserManager. Layout variant 1 is a name-card screen: its go button first picks an image
 * and, once one is chosen, dismisses the dialog, and the dismiss listener does the save. Other
 * variants check that both picture and name are set before saving and closing. pickImage asks for
 * storage permission, launches the picker and writes the chosen path into profilePic, which
 * saveProfile reads later. With no user, saving logs a new user in and uploads a user record.
 */
package com.ss.berris.profile

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.ss.berris.saas.LeanCloudObject
import com.ss.common.WrapImageLoader
import com.ss.common.activity.BaseActivity
import hacker.world.edex.R
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserManager

class ProfileDialog(private val activity: BaseActivity, private val user: UserInfo?, private val source: Int, private val layoutVariant: Int) : Dialog(activity, R.style.MGDialog){

    private val userManager = UserManager(activity)
    /**
     * These are seeded from user in show and overwritten by pickImage and the go button.
     * saveProfile sends whatever they hold at that moment.
     */
    private var profilePic:String? = null
    private var nickName:String? = null
    /**
     * Set after the first image is picked in variant 1, which switches the go button from picking
     * to dismissing.
     */
    private var shared = false

    init {
        if (layoutVariant == 1) setContentView(R.layout.dialog_set_profile_with_name_card) else setContentView(R.layout.dialog_set_profile)
    }

    override fun show() {
        super.show()
        user?.run {
            this@ProfileDialog.profilePic = user.profilePic
            this@ProfileDialog.nickName = user.nickName
        }

        if (layoutVariant != 1) {
            // Source 3 with a known user gets the share wording. Every other combination gets the
            // regular message.
            findViewById<TextView>(R.id.set_profile_message).setText(if (source == 3 && user != null) R.string.set_profile_message_share else R.string.set_profile_message_regular)
            val profileView = findViewById<ImageView>(R.id.user_profile)
            val userNameView = findViewById<TextView>(R.id.user_name_input)
            user?.run {
                WrapImageLoader.getInstance().displayImage(user.profilePic, profileView)
                userNameView.text = user.nickName
            }
            profileView.setOnClickListener { pickImage(profileView){} }
            findViewById<View>(R.id.btn_go).setOnClickListener {
                // The typed name replaces the seeded one. If either field is empty, only a toast
                // is shown and the dialog stays open.
                nickName = userNameView.text.toString()
                if (profilePic.isNullOrEmpty() || nickName.isNullOrEmpty()) {
                    Toast.makeText(context, R.string.profile_not_set, Toast.LENGTH_LONG).show()
                } else {
                    saveProfile()
                    dismiss()
                }
            }
        } else {
            findViewById<View>(R.id.btn_go).setOnClickListener {
                if (shared) dismiss()
                else {
                    val profileView = findViewById<ImageView>(R.id.profile)
                    pickImage(profileView){
                        shared = true
                        findViewById<TextView>(R.id.btn_go).setText(R.string.share)
                        findViewById<View>(R.id.btn_reselect).visibility = View.VISIBLE
                    }
                }
            }
            findViewById<View>(R.id.btn_reselect).setOnClickListener {
                val profileView = findViewById<ImageView>(R.id.profile)
                pickImage(profileView){
                }
            }
            // Runs on every dismissal, cancel included, so variant 1 saves even without a new
            // picture. The nickname here is only what user supplied, or null.
            setOnDismissListener{
                saveProfile()
            }
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener{dismiss()}

    }

    private fun saveProfile(){
        // The existing id, email, invitation code and premium flags are carried over. With no
        // user, defaults apply, both premium flags become false and a code is generated.
        val userInfo = UserInfo(user?.id ?: UserInfo.DEFAULT_PLATFORM_ID, user?.email ?: "", nickName, profilePic).apply {
            invitationCode = user?.invitationCode ?: InvitationCodeGenerator.generateNewInviteCode()
            isPremium = user?.isPremium == true
            isVIPPremium = user?.isVIPPremium == true
        }
        // A new user gets a fresh code, is passed to login with 3 and is uploaded. An existing
        // user only has the profile updated.
        if (user == null){
            userInfo.invitationCode = InvitationCodeGenerator.generateNewInviteCode()
            userManager.login(userInfo, 3)
            uploadUser(userInfo)
        }
        else userManager.updateProfile(userInfo)
    }

    private fun uploadUser(userInfo: UserInfo){
        // Writes a row into the Users table with the id, name, email, invitation code and picture
        // path, and saves it with UserSaveCallback.
        LeanCloudObject().run {
            setName("Users")
            put("platformId", userInfo.platformId)
            put("platform", "Google")
            put("name", userInfo.nickName)
            put("email", userInfo.email)
            put("invitationCode", userInfo.invitationCode)
            put("profile", userInfo.profilePic)
            save(UserSaveCallback())
        }
    }

    private fun pickImage(imageView: ImageView, then : () -> Unit = {}){
        activity.requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) { hasPermission, _ ->
            if (hasPermission) {
                val imagePicker = ImagePicker(activity)
                imagePicker.setImagePickerCallback(object : ImagePickerCallback {
                    override fun onError(message: String) {
                    }

                    override fun onImagesChosen(images: List<ChosenImage>?) {
                        // Only the first chosen image is used. An empty or null list leaves the
                        // picture unchanged and skips then.
                        if (images.isNullOrEmpty()) return
                        images[0].originalPath.run {
                            profilePic = this
                            WrapImageLoader.getInstance().displayImage(this, imageView)
                            then.invoke()
                        }

                    }
                })
                // Only the original path is read below, so the picker generates no metadata or
                // thumbnails.
                imagePicker.shouldGenerateMetadata(false)
                imagePicker.shouldGenerateThumbnails(false)
                // A result that is not RESULT_OK, or that has no data, ends here, so the
                // chosen-image callback never runs.
                activity.requestResult(imagePicker.pickIntent()) { resultCode, data ->
                    if (resultCode != Activity.RESULT_OK || data == null) return@requestResult
                    imagePicker.submit(data)
                }
            }
        }

    }
}
