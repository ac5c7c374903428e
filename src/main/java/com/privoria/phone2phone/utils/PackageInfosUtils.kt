package com.privoria.phone2phone.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.util.ArrayList

object PackageInfosUtils
{
	// extract all the user application from device
	fun getListOfPackage(context: Context): ArrayList<PackageInfo>
	{
		val packages = context.packageManager.getInstalledPackages(0)

		val packageInfos: ArrayList<PackageInfo> = ArrayList<PackageInfo>()

		for (packageInfo in packages)
		{
			// if the package is an user application
			if (!isPackageSystem(packageInfo))
			{
				// add package to packageInfos
				packageInfos.add(packageInfo)
			}
		}
		return packageInfos
	}

	// check if an application is a system application
	fun isPackageSystem(packageInfo: PackageInfo): Boolean
	{
		// Updated system apps keep FLAG_SYSTEM, so they are also excluded from the user list.
		return packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0
	}

	// check if an application is installed
	fun isInstalled(context: Context, uri: String): Boolean
	{
		val pm = context.packageManager
		// GET_ACTIVITIES loads activity data that is not read here; only package names are
		// compared.
		val packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES)

		if (packages != null)
		{
			for (applicationInfo in packages)
			{
				val packageInfoName = applicationInfo.packageName
				// Exact, case-sensitive match of the package name against uri.
				if (packageInfoName != null && packageInfoName == uri)
					return true
			}
		}
		return false
	}

	// get application name
	fun getAppName(context: Context, packageInfo: PackageInfo): String
	{
		val applicationInfo = packageInfo.applicationInfo

		val packageManager = context.packageManager
		// The label is resolved through the package manager, so it follows the current locale
		// where the app provides translations.
		return packageManager.getApplicationLabel(applicationInfo).toString()
	}
}
