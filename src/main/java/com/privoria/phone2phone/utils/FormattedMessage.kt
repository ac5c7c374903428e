package com.privoria.phone2phone.utils

/**
 * A log line and the tag it is logged under.
 */
class FormattedMessage(val message: String, val tag: String)
