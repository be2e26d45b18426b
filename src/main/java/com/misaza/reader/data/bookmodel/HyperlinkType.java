package com.misaza.reader.data.bookmodel;

/**
  * 超级链接类型
 */
public interface HyperlinkType {
	
	//内部链接
	static final byte INTERNAL = 1;
	//类似注释链接
	static final byte FOOTNOTE = 2;
	//外部链接
	static final byte EXTERNAL = 3;
	//没有链接
	static final byte NONE = 0;

	
}
