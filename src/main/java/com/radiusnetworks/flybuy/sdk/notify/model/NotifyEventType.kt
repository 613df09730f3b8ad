package com.radiusnetworks.flybuy.sdk.notify.model

enum class NotifyEventType {
    notification_clicked,
    notification_triggered
}
