package com.misaza.reader.service.text.struct.entity;

import android.util.Log;

import com.misaza.reader.data.textmodel.TextParagraph;
import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.data.textmodel.entry.ImageEntry;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.service.text.struct.element.TextControlElement;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.mark.TextHyperlink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ParagraphProcessor {
    private static final String TAG = ParagraphProcessor.class.getSimpleName();

    private final TextParagraph myParagraph;
    private int myOffset;

    private final ArrayList<TextElement> paragraphAllElementList;
    private int paragraphIndex;

    public ParagraphProcessor(TextParagraph paragraph, int paragraphIndex,ArrayList<TextElement> arrayList) {
        myParagraph = paragraph;
        paragraphAllElementList = arrayList;
        myOffset = 0;
        this.paragraphIndex = paragraphIndex;
    }

    private int parser(int position, char[] chars, TextHyperlink hyperlink) {
        TextStyleElement styleElement = null;
        while (true) {
            int offset = position + 1;
            switch (chars[position]) {
            case TextParagraph.Entry.CONTROL_OVER: {
                // 结束标记，跳过其后一个字符
                return offset + 1;
            }

            /* 文本内容，
             *
             */
            case TextParagraph.Entry.TEXT: {
                int length = chars[offset] / 2;
                offset++;
                processTextEntry(chars,offset, length, hyperlink, styleElement);
                offset += length;
            }
            break;

            /* 样式标签,字体 颜色
              *
             */
            case TextParagraph.Entry.STYLE_CSS: {
                int styleLength = (short) chars[offset] / 2;
                offset++;
                TextStyle textStyle = TextStyle.obtain();
                textStyle.init(chars, offset, styleLength);
                styleElement = TextStyleElement.obtain();
                styleElement.init(textStyle);
                paragraphAllElementList.add(styleElement);
                offset += styleLength;
            }
            break;

            case TextParagraph.Entry.IMAGE: {
                offset++;
                short pathLength = (short) ((short) chars[offset] / 2);
                offset++;
                String str = new String(chars,offset,pathLength);
                offset += pathLength;
                String[] imagePaths = str.split(":");
                if(imagePaths.length == 2){
                    ImageEntry entry = new ImageEntry(imagePaths[0],imagePaths[1],false);
                    paragraphAllElementList.add(new TextImageElement(entry.path,entry.fileName, entry.isCover,styleElement));
                }
            }
            break;

            case TextParagraph.Entry.CONTROL: {
                offset = parserControl(offset, chars, hyperlink);
            }
            break;

            default:
                break;
            }
            position = offset;
        }
    }

    private int parserControl(int position, char[] chars, TextHyperlink hyperlink) {
        int offset = position;
        while (true) {
            short type = (short) chars[offset++];
            TextControlElement controlElement = TextControlElement.createTextControlElement(type);
            paragraphAllElementList.add(controlElement);

            switch (type) {
                case 32:
                    return parser(offset, chars, null);
                case 25:
                case 20:
                case 19: {
                    // 跳过一个字符
                    offset++;
                    return parser(offset , chars, hyperlink);
                }
                case 8: {
                    return offset;
                }
                case TextType.HYPERLINK: {
                    final Map<Integer, Integer> attributes = new HashMap<Integer, Integer>();
                    char event = chars[offset++];
                    while (event == '\u0001') {
                        final int key = chars[offset++];
                        final int value = chars[offset++];
                        event = chars[offset++];
                        attributes.put(key, value);
                    }
                    Integer number = attributes.get(TextHyperlink.NUMBER);
                    if (number == null) {
                        Log.d(TAG, "number == null dataOffset = " + offset);
                        number = -1;
                    }
                    Integer kind = attributes.get(TextHyperlink.HYPERLINKTYPE);
                    if (kind == null) {
                        Log.d(TAG, "number == null dataOffset = " + offset);
                        kind = -1;
                    }
                    return parser(offset,chars,new TextHyperlink(kind, number));
                }
                default:
                    break;
            }
        }
    }

    /**
     * 处理实际显示的文字
     * @param chars
     * @param dataStart
     * @param length
     * @param hyperlinkTag
     * @param style
     */
    private void processTextEntry(char[] chars, int dataStart, int length, TextHyperlink hyperlinkTag, TextStyleElement style) {
        if (length == 0) {
            return;
        }

        // 每个字符对应一个TextWordElement
        for (int index = 0; index < length; ++index) {
            TextWordElement tempTextWordElement = TextWordElement.obtain();
            tempTextWordElement.clear();
            tempTextWordElement.init(chars, dataStart + index, length, myOffset + index, hyperlinkTag, style);
            paragraphAllElementList.add(tempTextWordElement);
        }
        myOffset += length;
    }
    
    void readParagraphDataBuildTextElement() {
        if(this.paragraphIndex == 229){
            Log.d(TAG, TAG);
        }
        final TextParagraph.ParagraphDataInfo paragraphDataInfo = myParagraph.iterator();

        int start = paragraphDataInfo.getTextOffsetStart();
        int end = paragraphDataInfo.getTextOffsetEnd();
        char[] sourse = paragraphDataInfo.getTextData();

        TextStyleElement styleElement = null;
        int position = start;

        position++;
        byte type = (byte) sourse[position];

        TextControlElement controlElement = TextControlElement.createTextControlElement(type);
        paragraphAllElementList.add(controlElement);
        position++;
        loop: while (position < end) {
            if(sourse.length == position){
                break loop;
            }
            byte event = (byte) sourse[position];
            switch (event) {
                /* 文本内容，
                *
                */
                case TextParagraph.Entry.TEXT: {
                    position++;
                    int length = sourse[position] / 2;
                    position++;
                    int dataStart = position;
                    processTextEntry(sourse,dataStart, length, null, styleElement);
                    position += length;
                }
                break;
                /* 样式标签,字体 颜色
                *
                */
                case TextParagraph.Entry.STYLE_CSS: {
                    position++;
                    int styleLength = ((short)sourse[position]) / 2;
                    position++;
                    TextStyle textStyle = TextStyle.obtain();
                    textStyle.init(sourse,position,styleLength);
                    styleElement = TextStyleElement.obtain();
                    styleElement.init(textStyle);
                    paragraphAllElementList.add(styleElement);
                    position += styleLength;
                }
                break;

                case TextParagraph.Entry.IMAGE: {
                    position++;
                    position++;
                    short pathLength = (short) (((short) sourse[position]) / 2);
                    position++;
                    String str = new String(sourse,position,pathLength);
                    position += pathLength;
                    String[] imagePaths = str.split(":");
                    if(imagePaths.length == 2){
                    ImageEntry entry = new ImageEntry(imagePaths[0],imagePaths[1],false);
                    paragraphAllElementList.add(new TextImageElement(entry.path,entry.fileName, entry.isCover,styleElement));
                    }
                }
                break;
                case TextParagraph.Entry.CONTROL: {
                    position++;
                    position = parserControl(position, sourse,null);
                }
                break;

                default: {
                    position++;
                }

            }
        }
    }
}
