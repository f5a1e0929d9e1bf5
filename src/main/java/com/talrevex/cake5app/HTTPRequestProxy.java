package com.talrevex.cake5app;

/**
 * HTTP request bridge for the engine. Cake5App only builds it; nothing in the Java side calls more.
 */
public class HTTPRequestProxy
{
	/**
	 * Takes no arguments and keeps no state; building it does nothing more.
	 */
	public HTTPRequestProxy()
	{
	}
}
