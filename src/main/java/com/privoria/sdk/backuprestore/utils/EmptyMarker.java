/*
 * Declares a package-private class with no fields or methods.
 */
package com.privoria.sdk.backuprestore.utils;

class EmptyMarker{}
