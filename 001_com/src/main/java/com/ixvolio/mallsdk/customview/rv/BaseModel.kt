/*
 * A marker interface with no members, implemented by EmptyModel.
 */
package com.ixvolio.mallsdk.customview.rv

interface BaseModel
