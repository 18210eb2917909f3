package com.xyz.model;

/**
 * The server's answer code; 0 is ok.
 */
public class ResultHeader {
	/**
	 * The client also sets -1 when the call or its parsing failed.
	 */
	public int code;
}
