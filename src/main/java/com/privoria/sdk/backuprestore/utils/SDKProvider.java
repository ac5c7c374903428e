/*
 * A FileProvider subclass that adds nothing, so it behaves exactly like FileProvider.
 */
package com.privoria.sdk.backuprestore.utils;

import androidx.core.content.FileProvider;

public class SDKProvider extends FileProvider {
}
