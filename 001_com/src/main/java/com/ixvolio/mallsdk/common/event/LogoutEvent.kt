/*
 * Event carrying a Context and a Boolean restart flag, both immutable.
 */
package com.ixvolio.mallsdk.common.event

import android.content.Context

class LogoutEvent(val context: Context, val restart: Boolean)
