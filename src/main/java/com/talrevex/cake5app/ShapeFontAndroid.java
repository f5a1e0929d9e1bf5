package com.talrevex.cake5app;

/**
 * The engine's default shape font. Cake5App only builds it; nothing in the Java side calls more.
 */
public class ShapeFontAndroid
{
	/**
	 * No arguments and no state; construction does nothing beyond allocation.
	 */
	public ShapeFontAndroid()
	{
	}
}
