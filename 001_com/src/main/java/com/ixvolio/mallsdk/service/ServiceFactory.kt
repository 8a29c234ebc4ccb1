/*
 * Holds the service singletons. initialize calls ObjectBox.init with the application and then
 * builds both services; reading either property earlier throws.
 */
package com.ixvolio.mallsdk.service

import android.app.Application
import com.ixvolio.mallsdk.common.database.ObjectBox
import com.ixvolio.mallsdk.service.account.AccountService
import com.ixvolio.mallsdk.service.config.ConfigService

object ServiceFactory {
    lateinit var accountService: AccountService
    lateinit var configService: ConfigService

    fun initialize(application: Application) {
        ObjectBox.init(application)
        accountService = AccountService()
        configService = ConfigService()
    }

}
