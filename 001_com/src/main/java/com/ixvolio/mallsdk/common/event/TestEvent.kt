/*
 * Field-less event class with no data and no behaviour of its own.
 */
package com.ixvolio.mallsdk.common.event

class TestEvent
