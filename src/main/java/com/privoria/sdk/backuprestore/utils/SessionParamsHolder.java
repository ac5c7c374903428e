/*
 * Package-private holder for one PackageInstaller.SessionParams reference.
 */
package com.privoria.sdk.backuprestore.utils;

import android.content.pm.PackageInstaller;

class SessionParamsHolder{
    PackageInstaller.SessionParams sessionParams;
}
