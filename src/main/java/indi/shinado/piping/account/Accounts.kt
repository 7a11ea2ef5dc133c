/*
 * Keeps the signed-in user as JSON in the user preferences. UserManager serializes a UserInfo with
 * toJson on login or on a profile update, and parses it back with fromJson on every read. login
 * also stores the platform number next to it.
 */
package indi.shinado.piping.account

import android.content.Context
import org.json.JSONObject

class UserInfo(var id: String, val email: String, var nickName: String?, var profilePic: String?) {
    var invitationCode: String? = null
    var isPremium = false
    var isVIPPremium = false
    var platformId = ""

    fun toJson(): JSONObject = JSONObject().put("id", id).put("email", email).put("nickName", nickName)
        .put("profilePic", profilePic).put("invitationCode", invitationCode).put("isPremium", isPremium)
        .put("isVIPPremium", isVIPPremium).put("platformId", platformId)

    companion object {
        const val DEFAULT_PLATFORM_ID = ""

        // put drops a null nickName, profilePic or invitationCode, and each reads back as null. An
        // empty string also comes back as null.
        fun fromJson(json: JSONObject) = UserInfo(json.getString("id"), json.getString("email"),
            json.optString("nickName").ifEmpty { null }, json.optString("profilePic").ifEmpty { null }).apply {
            invitationCode = json.optString("invitationCode").ifEmpty { null }
            isPremium = json.optBoolean("isPremium")
            isVIPPremium = json.optBoolean("isVIPPremium")
            platformId = json.optString("platformId")
        }
    }
}

class UserLoginEvent(val user: UserInfo)

/**
 * The signed-in user, kept on this device.
 */
class UserManager(context: Context) {
    private val prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE)

    /**
     * Parses a new UserInfo on each read, so changes made to the returned object are kept only
     * after updateProfile or login.
     */
    val user: UserInfo?
        get() = prefs.getString("user", null)?.let { UserInfo.fromJson(JSONObject(it)) }

    fun login(user: UserInfo, platform: Int) =
        prefs.edit().putInt("platform", platform).putString("user", user.toJson().toString()).apply()

    fun updateProfile(user: UserInfo) = prefs.edit().putString("user", user.toJson().toString()).apply()
}
