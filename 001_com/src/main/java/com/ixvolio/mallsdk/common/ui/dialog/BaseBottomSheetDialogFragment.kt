package com.ixvolio.mallsdk.common.ui.dialog

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the SDK's bottom sheets; its dialog is a material BottomSheetDialog.
 */
open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment()
