/*
 * Holds one text style (alignment, font flags, colors, background image and box sizes), filled
 * either from a compact encoded string or through the typed setters. The string form is a list of
 * key:value entries. The code of each key's single character is a Style value, and that value
 * decides whether the entry is read as a flag, a string or a number with a unit. Instances are
 * recycled through a shared pool: obtain returns a pooled or new object, the char[] init clears it
 * before parsing, and giveBack returns it.
 */
package com.misaza.reader.data.textmodel.entry;

import android.support.v4.util.Pools;

import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.text.style.StyleService;

public final class TextStyle {
	// 对齐方式相关的代码
	public static enum TextAlignment {
		ALIGN_UNDEFINED(0), ALIGN_LEFT(1), ALIGN_RIGHT(2), ALIGN_CENTER(3), ALIGN_JUSTIFY(4), ALIGN_LINESTART(5);

		private int value;

		private TextAlignment(int value) {
			this.value = value;
		}

		/**
		 * Codes 1 to 5 return the matching constant, whose value equals its ordinal; 0 and any
		 * other code give ALIGN_UNDEFINED, so unknown input never throws.
		 */
		public static TextAlignment getTextAlignment(int code) {
			switch (code) {
			case 1:
				return ALIGN_LEFT;
			case 2:
				return ALIGN_RIGHT;
			case 3:
				return ALIGN_CENTER;
			case 4:
				return ALIGN_JUSTIFY;
			case 5:
				return ALIGN_LINESTART;
			default:
				return ALIGN_UNDEFINED;
			}
		}

		public int getValue() {
			return value;
		}
	}

	// 垂直对齐方式相对代码
	public static enum VerticalAlign {
		VerticalAlign_UNDEFINED(0), Baseline(1), Sub(2), Super(3), Top(4), TextTop(5), Middle(6), Bottom(7), TextBottom(
				8), Length(9), Percent(10), Inherit(11);

		private int value;

		private VerticalAlign(int value) {
			this.value = value;
		}

		/**
		 * Codes 0 to 11 map one to one onto the constant with that value; any other code falls
		 * back to VerticalAlign_UNDEFINED.
		 */
		public static VerticalAlign getVerticalAlign(int code) {
			switch (code) {
			case 0:
				return VerticalAlign_UNDEFINED;
			case 1:
				return Baseline;
			case 2:
				return Sub;
			case 3:
				return Super;
			case 4:
				return Top;
			case 5:
				return TextTop;
			case 6:
				return Middle;
			case 7:
				return Bottom;
			case 8:
				return TextBottom;
			case 9:
				return Length;
			case 10:
				return Percent;
			case 11:
				return Inherit;
			default:
				return VerticalAlign_UNDEFINED;
			}
		}

		public int getValue() {
			return value;
		}
	}

	public static enum SizeUnit {
		/**
		 * Values equal ordinals, and parsers pick a unit with values()[code], so reordering these
		 * constants changes how stored unit codes are read.
		 */
		PIXEL(0), POINT(1), EM_100(2), REM_100(3), EX_100(4), PERCENT(5), IN(6), CM(7), MM(8), Q(9), PC(10), CH(11);
		private int value;

		private SizeUnit(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * boolean属性的value值小于50，字符串类型的value值在50到100之间，带大小的属性value值不小于100.
	 * 带大小的属性：padding,margin,width,height等
	 */
	public static enum Style {
		/**
		 * Code in this class turns values into ordinals by arithmetic: values 0 to 4 equal their
		 * ordinals, 51 to 53 sit at value minus 46, and 100 to 114 at value minus 92. Constants
		 * must therefore keep this order with nothing inserted.
		 */
		ALIGNMENT(0), BOLD(1), TALIC(2), DECORATION(3), VERTICALALIGN(4), TEXT_COLOR(51), BACKGROUND_COLOR(
				52), BACKGROUND_IMAGE(53), PADDING(100), PADDING_LEFT(101), PADDING_TOP(102), PADDING_RIGHT(
						103), PADDING_BOTTOM(104), MARGIN(105), MARGIN_LEFT(106), MARGIN_TOP(107), MARGIN_RIGHT(
								108), MARGIN_BOTTOM(109), FONT_SIZE(110), TEXT_INDENT(111), LINE_HEIGHT(112), WIDTH(
										113), HEIGHT(114);

		private int value;

		private Style(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	// 外边距、内边距等以size值表示的属性
	// 可指定属性有：text-indent , line-height ,padding, margin ,
	// 字体大小
	public static class Size {
		public float size;
		public SizeUnit unit;

		public Size(float size, SizeUnit unit) {
			this.size = size;
			this.unit = unit;
		}

		@Override
		public String toString() {
			// Joins number and unit with a dot, e.g. 1.5 with EM_100 prints "1.5.EM_100".
			return size + "." + unit;
		}
	}

	public VerticalAlign verticalAlign;
	public TextAlignment myAlignmentType;
	public boolean fontUnderLine, fontBold, fontItalic;
	/**
	 * Size fields start null and are created on first assignment; clear later zeroes their size
	 * but keeps the object and its unit, so a non-null Size does not prove a value was set.
	 */
	public Size width = null;
	public Size heigt = null;
	// 内边距。
	public Size padding = null;
	public Size paddingLeft, paddingTop, paddingRight, paddingBottom;
	// 外边距。
	public Size margin;
	public Size marginLeft, marginTop, marginRight, marginBottom;

	// 首行缩进，也即额外缩进，1em 或者 5% , 2% ,10em
	public Size textIndent;
	// 字体大小
	public int fontSize = 0;
	// 行高
	public Size lineHeight;
	// 文字颜色
	public ColorService color;
	public ColorService backgroundColor;
	public String backgroundImage;

	/**
	 * One pool shared by all threads, keeping at most 650 released instances.
	 */
	private static final Pools.SynchronizedPool<TextStyle> TextStylePool = new Pools.SynchronizedPool<>(650);

	/**
	 * offsetStyle is a Style value minus 100, and adding 8 (the ordinal of PADDING) gives the
	 * ordinal, e.g. MARGIN_TOP value 107 gives offset 7 and ordinal 15. Existing Size objects are
	 * updated in place, so a reused instance does not allocate again.
	 */
	private void initFeatureValue(int offsetStyle, float size, SizeUnit unit) {
		// 偏移量从PADDING（枚举序号8）开始计算
		switch (Style.values()[offsetStyle + 8]) {
		case WIDTH:
			if (width != null) {
				width.size = size;
				width.unit = unit;
			} else
				width = new Size(size, unit);
			break;
		case HEIGHT:
			if (heigt != null) {
				heigt.size = size;
				heigt.unit = unit;
			} else
				heigt = new Size(size, unit);
			break;
		case PADDING:
			if (padding != null) {
				padding.size = size;
				padding.unit = unit;
			} else
				padding = new Size(size, unit);
			break;
		case PADDING_LEFT:
			if (paddingLeft != null) {
				paddingLeft.size = size;
				paddingLeft.unit = unit;
			} else
				paddingLeft = new Size(size, unit);
			break;
		case PADDING_TOP:
			if (paddingTop != null) {
				paddingTop.size = size;
				paddingTop.unit = unit;
			} else
				paddingTop = new Size(size, unit);
			break;
		case PADDING_RIGHT:
			if (paddingRight != null) {
				paddingRight.size = size;
				paddingRight.unit = unit;
			} else
				paddingRight = new Size(size, unit);
			break;
		case PADDING_BOTTOM:
			if (paddingBottom != null) {
				paddingBottom.size = size;
				paddingBottom.unit = unit;
			} else
				paddingBottom = new Size(size, unit);
			break;
		case MARGIN:
			if (margin != null) {
				margin.size = size;
				margin.unit = unit;
			} else
				margin = new Size(size, unit);
			break;
		case MARGIN_LEFT:
			if (marginLeft != null) {
				marginLeft.size = size;
				marginLeft.unit = unit;
			} else
				marginLeft = new Size(size, unit);
			break;
		case MARGIN_TOP:
			if (marginTop != null) {
				marginTop.size = size;
				marginTop.unit = unit;
			} else
				marginTop = new Size(size, unit);
			break;
		case MARGIN_RIGHT:
			if (marginRight != null) {
				marginRight.size = size;
				marginRight.unit = unit;
			} else
				marginRight = new Size(size, unit);
			break;
		case MARGIN_BOTTOM:
			if (marginBottom != null) {
				marginBottom.size = size;
				marginBottom.unit = unit;
			} else
				marginBottom = new Size(size, unit);
			break;
		case FONT_SIZE:
			// Font size is converted at once into an int through StyleService, with 0 as the last
			// argument, instead of being kept as a Size.
			fontSize = StyleService.getValueBySizeUnit(size, unit, 0);
			break;
		case TEXT_INDENT:
			if (textIndent != null) {
				textIndent.size = size;
				textIndent.unit = unit;
			} else
				textIndent = new Size(size, unit);
			break;
		case LINE_HEIGHT:
			if (lineHeight != null) {
				lineHeight.size = size;
				lineHeight.unit = unit;
			} else
				lineHeight = new Size(size, unit);
			break;
		}
	}

	/**
	 * ALIGNMENT's value is 0, so offset serves directly as the ordinal: 1 sets bold, 2 italic, 3
	 * underline, and other ordinals are ignored.
	 */
	private void initFontBooleanValue(int offset, boolean booleanValue) {
		switch (Style.values()[Style.ALIGNMENT.getValue() + offset]) {
		case BOLD:
			fontBold = booleanValue;
			break;
		case TALIC:
			fontItalic = booleanValue;
			break;
		case DECORATION:
			fontUnderLine = booleanValue;
			break;
		default:
			break;
		}
	}

	private void initFontStringValue(Style style, String stringValue) {
		switch (style) {
		case TEXT_COLOR: {
			// Only values starting with '#' are read; any other value leaves the current color
			// unchanged.
			if (stringValue != null && stringValue.startsWith("#") ) {
				stringValue = stringValue.substring(1);
				// A three-digit shorthand is doubled first, e.g. "f80" becomes "ff8800", which
				// parses to 0xFF8800 (16746496) with no alpha bits set.
				if(stringValue.length()==3)
				 stringValue = simpleToAllColorValue(stringValue);
				// Eight digits (alpha first) fit as unsigned. Non-hex text makes parseUnsignedInt
				// throw NumberFormatException, which is not caught here.
				int colorValue = Integer.parseUnsignedInt(stringValue, 16);
				color = new ColorService(colorValue);
			}
			break;
		}
		case BACKGROUND_COLOR:
			if (stringValue != null && stringValue.startsWith("#")) {
				stringValue = stringValue.substring(1);
				if(stringValue.length()==3)
					 stringValue = simpleToAllColorValue(stringValue);
				int colorValue = Integer.parseUnsignedInt(stringValue, 16);
				backgroundColor = new ColorService(colorValue);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * acquire returns null when the pool is empty, and a fresh instance is built then. A pooled
	 * instance comes back with the state it had when released, because giveBack does not clear it.
	 */
	public static TextStyle obtain() {
		TextStyle textStyle = TextStylePool.acquire();
		if (textStyle != null) {
			return textStyle;
		}
		return new TextStyle();
	}

	/**
	 * Each ';'-separated entry is split on ':'. The code of the key's first character is the Style
	 * value; for alignment and vertical alignment, the code of the value's first character is the
	 * enum code. Entries without a ':' are skipped.
	 */
	private void parserStyle(String xmlParams) {
		String[] styles = xmlParams.split(";");

		// styles中的key小于50的是boolean
		for (int i = 0; i < styles.length; i++) {
			String[] keyValue = styles[i].split(":");
			if (keyValue.length >= 2) {// keyValue.length <2不合法，应该是id或者样式有误
				int style = keyValue[0].charAt(0);
				if (style == Style.ALIGNMENT.getValue()) {
					myAlignmentType = TextAlignment.getTextAlignment(keyValue[1].charAt(0));
				} else if (style == Style.VERTICALALIGN.getValue()) {
					this.verticalAlign = VerticalAlign.getVerticalAlign(keyValue[1].charAt(0));
				} else {
					// Keys of 100 and above (and 50) carry a number plus a unit, keys 51 to 99
					// carry a string, and keys below 50 other than 0 and 4 are flags.
					if (style >= 50) {
						if (style <= 50 || style >= 100) {// 带单位属性的处理
							// 7px 小于50的一律是boolean属性
							String values = keyValue[1];
							// The last character's code is a SizeUnit ordinal, e.g. "1.5" followed
							// by the character with code 2 gives 1.5 EM_100. A number that fails
							// to parse is still stored, as 0, while a unit code past the last
							// SizeUnit drops the entry.
							char unit = values.charAt(values.length() - 1);
							String floatValue = values.substring(0, values.length() - 1);
							floatValue = floatValue.trim();
							float featureSize = 0;
							try {
								featureSize = Float.parseFloat(floatValue);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (unit < SizeUnit.values().length) {
								initFeatureValue(style - 100, featureSize, SizeUnit.values()[unit]);
							}
						} else {
							// 下面的属性为string属性
							String values = keyValue[1];
							Style[] styleValues = Style.values();
							// Subtracting 50 and adding 4 yields the ordinal, so 51, 52 and 53
							// give TEXT_COLOR, BACKGROUND_COLOR and BACKGROUND_IMAGE.
							style = style - 50;
							Style stringStyle = styleValues[style + 4];
							// The split cuts an image path that holds ':', so when there are more
							// than two parts the whole text after the first ':' is used.
							if (stringStyle != Style.BACKGROUND_IMAGE)
								initFontStringValue(stringStyle, values);
							else if (keyValue.length == 2)
								backgroundImage = values;
							else
								backgroundImage = styles[i].substring(keyValue[0].length() + 1);
						}
					} else {
						char values = keyValue[1].charAt(0);
						// A value character with any code above 0 turns the flag on; only the
						// character with code 0 turns it off.
						boolean booleanValue = values > 0;
						initFontBooleanValue(style, booleanValue);
					}
				}
			}
		}
	}

	/**
	 * Builds a six-character string by writing each of the first three characters twice; callers
	 * pass only three-character strings.
	 */
	private String simpleToAllColorValue(String string) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < 3; i++) {
			char value = string.charAt(i);
			stringBuffer.append(value);
			stringBuffer.append(value);
		}
		return stringBuffer.toString();
	}

	/**
	 * Resets colors, image, alignments, flags and font size. Size objects are kept, and only their
	 * size is set to 0 while their unit stays.
	 */
	public void clear() {
		color = null;
		backgroundColor = null;
		backgroundImage = null;
		myAlignmentType = TextAlignment.ALIGN_UNDEFINED;
		verticalAlign = VerticalAlign.VerticalAlign_UNDEFINED;
		fontBold = false;
		fontItalic = false;
		fontUnderLine = false;
		if (padding != null)
			padding.size = 0;

		if (paddingLeft != null)
			paddingLeft.size = 0;
		if (paddingTop != null)
			paddingTop.size = 0;
		if (paddingRight != null)
			paddingRight.size = 0;
		if (paddingBottom != null)
			paddingBottom.size = 0;
		if (margin != null)
			margin.size = 0;

		if (marginLeft != null)
			marginLeft.size = 0;
		if (marginTop != null)
			marginTop.size = 0;
		if (marginRight != null)
			marginRight.size = 0;
		if (marginBottom != null)
			marginBottom.size = 0;
		if (width != null)
			width.size = 0;
		if (heigt != null)
			heigt.size = 0;

		fontSize = 0;
		if (textIndent != null)
			textIndent.size = 0;
		if (lineHeight != null)
			lineHeight.size = 0;
	}

	public final TextAlignment getAlignmentType() {
		return myAlignmentType;
	}

	public ColorService getBackgroundColor() {
		return backgroundColor;
	}

	public ColorService getColor() {
		return color;
	}

	public final VerticalAlign getVerticalAlignCode() {
		return verticalAlign;
	}

	/**
	 * The instance must not be used after release, and the support pool throws
	 * IllegalStateException if the same instance is released while it is already pooled.
	 */
	public void giveBack() {
		TextStylePool.release(this);
	}

	public void init(String xmlParams) {
		// Unlike the char[] overload, this does not clear first, so the parsed entries merge over
		// values already present.
		parserStyle(xmlParams);
	}

	public void init(char[] chars, int oneEntityStart, int oneEntityLength) {
		// Clearing first matters because a pooled instance still holds the previous style's
		// values.
		clear();
		String xmlParams = null;
		try {
			// A range outside chars is reported and swallowed, which leaves the style cleared and
			// unparsed.
			xmlParams = new String(chars, oneEntityStart, oneEntityLength);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		if (xmlParams != null) {
			parserStyle(xmlParams);
		}
	}

	public final void setAlignmentType(TextAlignment alignmentType) {
		myAlignmentType = alignmentType;
	}

	public void setIntValue(int realStyle, int booleanValue) {
		// realStyle is a Style ordinal, which equals the value for the five handled constants.
		switch (Style.values()[realStyle]) {
		case BOLD:
			fontBold = booleanValue > 0;
			break;
		case TALIC:
			fontItalic = booleanValue > 0;
			break;
		case DECORATION:
			fontUnderLine = booleanValue > 0;
			break;
		case ALIGNMENT:
			// values()[code] takes the code as an ordinal directly, with no ALIGN_UNDEFINED
			// fallback as in getTextAlignment, so the code must lie in 0 to 5.
			myAlignmentType = TextAlignment.values()[booleanValue];
			break;
		case VERTICALALIGN:
			verticalAlign = VerticalAlign.getVerticalAlign(booleanValue);
			break;
		default:
			break;
		}
	}

	public void setSizeUnitValue(int realStyle, float feature, int unit) {
		// A unit of -1 means no unit, and the call does nothing. Otherwise realStyle is a Style
		// value from 100, e.g. 110 gives offset 10, ordinal 18, and sets fontSize.
		if (unit != -1) {
			int offsetStyle = realStyle - Style.PADDING.getValue();
			initFeatureValue(offsetStyle, feature, SizeUnit.values()[unit]);
		}
	}

	/**
	 * 
	 * @param realStyle
	 *            表示Stlye.value 还没有- 50
	 */
	public void setStringValue(int realStyle, String feature) {
		// Only 51 to 53 reach a handled case. The image path is stored as given, while colors go
		// through the '#' hex parsing.
		Style style = Style.values()[realStyle - 50 + 4];
		switch (style) {
		case BACKGROUND_COLOR:
		case TEXT_COLOR:
			initFontStringValue(style, feature);
			break;
		case BACKGROUND_IMAGE:
			backgroundImage = feature;
			break;
		default:
			break;
		}
	}

	public final void setVerticalAlignCode(VerticalAlign verticalAlignCode) {
		verticalAlign = verticalAlignCode;
	}
}
