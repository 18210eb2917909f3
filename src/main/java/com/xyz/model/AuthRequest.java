package com.xyz.model;

/**
 * A request for one page of apps, starting at offset.
 */
public class AuthRequest {
	/**
	 * Index of the first app to return. ItemLoader asks for 0.
	 */
	public int offset;
}
