/*
 * Holds an immutable type and number for one hyperlink, both fixed at construction.
 */
package com.misaza.reader.service.text.struct.mark;

/**
 * 超级链接实体
 */
public class TextHyperlink
{

	public static Integer NUMBER = 1;

	public static Integer HYPERLINKTYPE = 2;

	public final int type;

	public final int number;

	public TextHyperlink(int type, int number)
	{
		this.type = type;
		this.number = number;
	}
}
