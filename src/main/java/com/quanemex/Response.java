/*
 * Result of a mission check; Code "-1" marks local request failures.
 */
package com.quanemex;

public class Response
{
	public String Code;
	public String Message;
}
