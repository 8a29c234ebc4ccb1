/*
 * Keeps the current user as the only UserInfo row in an ObjectBox box. Each instance registers
 * with the default EventBus when built, so a posted LogoutEvent clears that row. The token and uid
 * getters read the same row back and return null or 0 when no usable account is stored.
 */
package com.ixvolio.mallsdk.service.account

import com.ixvolio.mallsdk.common.database.ObjectBox
import com.ixvolio.mallsdk.common.event.LogoutEvent
import com.ixvolio.mallsdk.service.user.UserInfo
import io.objectbox.Box
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AccountService {

    private var userBox: Box<UserInfo> = ObjectBox.store.boxFor(UserInfo::class.java)

    init {
        // Without this registration, onLogout would never receive LogoutEvent posts.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onLogout(event: LogoutEvent) {
        updateAccountInfo(null)
    }

    // Only a single account record is kept; null clears it.
    fun updateAccountInfo(userInfo: UserInfo?) {
        if (userInfo != null) {
            // Removing first means a user with a different uid replaces the old row instead of
            // sitting beside it.
            userBox.removeAll()
            userBox.put(userInfo)
        } else {
            userBox.removeAll()
        }
    }

    fun getAccountInfo(): UserInfo? {
        // Every row is loaded, but the update path leaves at most one, so index 0 is the account.
        var list = userBox.query().build().find()
        if (list.isEmpty()) {
            return null
        } else {
            return list[0]
        }
    }

    fun getToken(): String? {
        var userInfo = getAccountInfo()
        // A token of length 0 gives null, the same as a missing token.
        if (userInfo?.token != null && userInfo?.token?.length ?: 0 > 0) {
            return userInfo.token
        } else {
            return null
        }
    }

    fun getUid(): Long {
        var userInfo = getAccountInfo()
        // A uid of zero or below counts as no account, so callers get 0 in both cases.
        if (userInfo == null || userInfo.uid <= 0) {
            return 0L
        }
        return userInfo.uid
    }
}
