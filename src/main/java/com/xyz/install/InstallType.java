/*
 * Tells handleInstalled whether the install was seen live; only Type_RealTime starts the app.
 */
package com.xyz.install;

enum InstallType {
	Type_RealTime,
	Type_Delay;
}
