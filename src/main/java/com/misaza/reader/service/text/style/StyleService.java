/*
 * Converts style sizes into integer pixel values for the reader's text layout, and gives simple
 * type tests for text elements. Heading kinds add a fixed amount to the base text size. The public
 * getValueBySizeUnit overloads read the read-area config from ConfigServiceHandler: its textSize
 * stands in when the caller passes a base size of 0, and its density is the scale for point sizes.
 * They then pass the work to a private switch over the unit.
 */
package com.misaza.reader.service.text.style;

import android.util.Log;

import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.sdk.TextSize;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.struct.element.TextControlElement;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;

public class StyleService
{
    public static final short baseStyleKind = 0xff;

    private static final String tag = "Style s";



    /**
     * Only H1 to H3 enlarge the text. For example, a base of 40 gives 70 for H1, 60 for H2 and 50
     * for H3, while H4 and every other kind keep 40.
     */
    public static final int getTextSize(int kind, int baseTextSize)
    {
        switch (kind)
        {
            case TextType.H1:
            {
                return baseTextSize + 30;
            }
            case TextType.H2:
                return  baseTextSize + 20;
            case TextType.H3:
                return  baseTextSize + 10;
            case TextType.H4:
                return  baseTextSize;
            default:
                return baseTextSize;
        }
    }

    /**
     * A base size of 0 means "use the configured text size", so the relative units (EM, REM, EX,
     * PERCENT, CH) still get a non-zero base.
     */
    public static int getValueBySizeUnit(float fSize, TextStyle.SizeUnit unit, int baseTextSize)
    {
        ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
        if(baseTextSize == 0)
        {
            baseTextSize = config.textSize;
        }
        return getValueBySizeUnit(fSize, unit, baseTextSize, config.density);
    }

    /**
     * Absolute units use CSS ratios of 96 pixels per inch: 37.8 per cm, 3.78 per mm, 0.945 per
     * quarter-millimetre (Q) and 16 per pica. A unit with no case here falls through to 0.
     */
    private static int getValueBySizeUnit(float fSize, TextStyle.SizeUnit unit, int baseTextSize, float fScale)
    {
        switch (unit)
        {
            case PIXEL:
                return (int)fSize;
            case PC:
                return (int)(16 * fSize);
            case POINT:
            {
                // The scaled point size is shifted by how far the base size sits from
                // TextSize.middle. For example, 12pt at density 2 with the base equal to middle
                // gives 24. A base 4 above middle gives 28. Because Java's % gives -1 for negative
                // odd numbers, a negative odd result is not rounded.
                int result = (int)(fSize * fScale) + (baseTextSize - TextSize.middle.getValue());

                // round odd sizes up to the next even value
                if((result % 2) == 1){
                    result++;
                }

                return result;
            }
            case CM:
                return (int)(37.8F * fSize);
            case MM:
                return (int)(3.78F * fSize);
            case IN:
                return (int)(96 * fSize);
            case Q:
                return (int)(0.945F * fSize);
            case EM_100:
            {
                // For example, base 30 at 1.5em gives 45, which the check below turns into 46.
                int result = (int)(baseTextSize * fSize);
                if((result % 2) == 1){
                    result++;
                }

                return result;
            }
            case REM_100:
                return (int)(baseTextSize * fSize);
            case EX_100:
                return (int)(baseTextSize * fSize / 2);
            case PERCENT:
                // fSize is a percentage: 150 with base 30 gives 45.
                return (int)(baseTextSize * (fSize / 100));
            case CH:
                return (int)(baseTextSize * 0.5 * fSize);
        }
        return 0;
    }

    public static int getValueBySizeUnit(TextStyle.Size size, int baseTextSize)
    {
        ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
        if(baseTextSize == 0)
        {
            baseTextSize = config.textSize;
        }
        return getValueBySizeUnit(size, baseTextSize, config.density);
    }

    /**
     * A null size is logged and yields 0 rather than throwing, so callers see a zero-sized value.
     */
    public static int getValueBySizeUnit(TextStyle.Size size, int baseTextSize, float fScale)
    {
        if(size != null)
            return getValueBySizeUnit(size.size, size.unit, baseTextSize, fScale);
        else
            Log.e(tag, "size is null");
        return 0;
    }

    /**
     * instanceof is false for null, so a null element is reported as neither a control nor a style
     * element.
     */
    public static boolean isControlElement(TextElement element)
    {
        if (element instanceof TextControlElement)
            return true;

        return false;
    }

    public static boolean isStyleElement(TextElement element)
    {
        if (element instanceof TextStyleElement)
            return true;

        return false;
    }

}
