package com.radiusnetworks.flybuy.sdk.notify.data.error

import com.radiusnetworks.flybuy.sdk.data.common.SdkError

class NotifyError(val type: NotifyErrorType) : SdkError(type.name)

enum class NotifyErrorType {
    REACHED_THE_MAXIMUM_NUMBER_OF_SITES,
    LOCATION_UNAVAILABLE,
    NOT_ENABLED,
    NO_LOCATION_PERMISSION
}
