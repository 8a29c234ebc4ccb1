/*
 * Marker event with no fields, so its type alone carries meaning.
 */
package com.ixvolio.mallsdk.common.event

class GetUserCodeEvent
