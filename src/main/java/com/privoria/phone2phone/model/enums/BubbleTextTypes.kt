/*
 * Lists the bubble text variants: one connection entry and instruction entries for the QR code,
 * data selection and transfer outcome steps.
 */
package com.privoria.phone2phone.model.enums

enum class BubbleTextTypes {
    CONNECTION_TO_EMITTER,
    INSTRUCTION_SOURCE_QRCODE,
    INSTRUCTION_TARGET_QRCODE,
    INSTRUCTION_SOURCE_SELECT_DATA,
    INSTRUCTION_TARGET_SELECT_DATA,
    INSTRUCTION_TRANSFER_CANCELED,
    INSTRUCTION_TRANSFER_IN_PROGRESS,
    INSTRUCTION_TRANSFER_SUCCEED,
    INSTRUCTION_TRANSFER_FAILED
}
