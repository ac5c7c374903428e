/*
 * Field marker, kept at runtime so Gson's exclusion strategy can detect it.
 */
package com.privoria.phone2phone.utils.gson

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude()
