/*
 * ObjectBox entity for the openShop and openLive values; id 0 lets the store assign one.
 */
package com.ixvolio.mallsdk.service.config

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class ConfigInfoEntry(
        @Id
        var id: Long = 0,
        val openShop: String?,
        val openLive: String?
){}
