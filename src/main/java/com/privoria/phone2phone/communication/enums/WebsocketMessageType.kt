/*
 * Numeric message codes for the websocket protocol, grouped as device (0–2), transaction (10–13)
 * and file or category (20–21) messages.
 */
package com.privoria.phone2phone.communication.enums

enum class WebsocketMessageType(val intValue : Int) {
    MESSAGE_DEVICE_IDENTITY(0),
    MESSAGE_DEVICE_DATAS(1),
    MESSAGE_DEVICE_CAPABILITIES(2),
    MESSAGE_TRANSACTION_START(10),
    MESSAGE_TRANSACTION_STATE(11),
    MESSAGE_TRANSACTION_CANCELED(12),
    MESSAGE_TRANSACTION_ENDED(13),

    MESSAGE_FILES_READY(20),
    MESSAGE_CATEGORY_ENDED(21)
}
