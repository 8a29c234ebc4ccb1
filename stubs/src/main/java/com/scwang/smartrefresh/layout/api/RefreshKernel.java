/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves. The SDK's headers
 * only receive it in onInitialized and call nothing on it.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * Declares no methods, unlike the library's kernel, whose methods let a header move or animate the
 * layout.
 */
public interface RefreshKernel {
}
