package com.xyz.image;

/**
 * What an image request is for.
 */
public enum ImageRequestType {
	/**
	 * load and cancel take it but do not read it.
	 */
	Type_icon, Type_capture
}
