/*
 * Keeps at most one ConfigInfoEntry in an ObjectBox box. Each update replaces the stored entry,
 * and getConfig returns it, or null when none is stored.
 */
package com.ixvolio.mallsdk.service.config

import com.ixvolio.mallsdk.common.database.ObjectBox
import io.objectbox.Box

class ConfigService {

    private val configBox: Box<ConfigInfoEntry> = ObjectBox.store.boxFor(ConfigInfoEntry::class.java)

    // Only a single config record is kept; null clears it.
    fun updateConfigInfo(configInfo: ConfigInfoEntry?) {
        if (configInfo != null) {
            // Each put of an entry with id 0 adds a new row, so clearing first keeps only one.
            configBox.removeAll()
            configBox.put(configInfo)
        } else {
            configBox.removeAll()
        }
    }

    fun getConfig(): ConfigInfoEntry? {
        var list = configBox.query().build().find()
        if (list.isEmpty()) {
            return null
        } else {
            return list[0]
        }
    }
}
