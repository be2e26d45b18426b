/*
 * Prints debugging views of a text model and of page boundaries, writing headers and page text to
 * System.err and element details to Log. The paragraph dumps build their own
 * TextParagraphServiceLruCacheManager over the model and walk every paragraph by index, logging
 * each element by its concrete type. The page dumps read page start positions from the PageService
 * singleton by increasing page index and stop at the first null.
 */
package com.misaza.reader.service;

import android.util.Log;

import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.service.text.PageService;
import com.misaza.reader.service.text.struct.element.TextControlElement;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.entity.TextParagraphServiceLruCacheManager;

public class ModelDumper {

    public static void dump(TextModel model) {
        System.err.println("+++ MODEL DUMP +++");

        // A null model prints a marker and returns before the cache manager is built.
        if (model == null) {
            System.err.println("MODEL IS NULL");
            return;
        }
        TextParagraphServiceLruCacheManager cacheManager = new TextParagraphServiceLruCacheManager(model);


        System.err.println("PARAGRAPHS: " + model.getParagraphsCount());
        // Paragraphs are fetched through the cache manager by index, from 0 up to
        // getParagraphsCount minus one.
        for (int k = 0; k < model.getParagraphsCount(); k++) {
            if (k == 2588) {
                Log.d("www", "  a");
            }

            TextParagraphService service = cacheManager.get(k);
            Log.d("www", "----------paragraph index : " + k);

            for (int s = 0, len = service.getParagraphElementCount(); s < len; s++) {
                TextElement element = service.getElement(s);

                // The instanceof chain picks the first matching type: word elements log their
                // text, control elements their type field, style elements only the index and image
                // elements their file name, while any other element logs nothing.
                if (element instanceof TextWordElement) {
                    Log.d("www", "TextWordElement = " + ((TextWordElement) element).getCharWord() + "element index : " + s);
                } else if (element instanceof TextControlElement) {
                    Log.d("www", "TextWordElement = " + ((TextControlElement) element).type + "element index : " + s);
                } else if (element instanceof TextStyleElement) {
                    Log.d("www", "TextStyleElement = " + "element index : " + s);
                } else if (element instanceof TextImageElement) {
                    Log.d("www", "TextImageElement = " + ((TextImageElement) element).fileName + "element index : " + s);
                }
            }

        }

        System.err.println("--- MODEL DUMP ---");
    }

    public static void dumpData(TextModel model) {
        System.err.println("+++ MODEL DUMP +++");

        // Same null guard as dump; the rest of the walk and the logged output match dump line for
        // line.
        if (model == null) {
            System.err.println("MODEL IS NULL");
            return;
        }
        TextParagraphServiceLruCacheManager cacheManager = new TextParagraphServiceLruCacheManager(model);


        System.err.println("PARAGRAPHS: " + model.getParagraphsCount());
        for (int k = 0; k < model.getParagraphsCount(); k++) {
            if (k == 2588) {
                Log.d("www", "  a");
            }

            TextParagraphService service = cacheManager.get(k);
            Log.d("www", "----------paragraph index : " + k);

            for (int s = 0, len = service.getParagraphElementCount(); s < len; s++) {
                TextElement element = service.getElement(s);

                if (element instanceof TextWordElement) {
                    Log.d("www", "TextWordElement = " + ((TextWordElement) element).getCharWord() + "element index : " + s);
                } else if (element instanceof TextControlElement) {
                    Log.d("www", "TextWordElement = " + ((TextControlElement) element).type + "element index : " + s);
                } else if (element instanceof TextStyleElement) {
                    Log.d("www", "TextStyleElement = " + "element index : " + s);
                } else if (element instanceof TextImageElement) {
                    Log.d("www", "TextImageElement = " + ((TextImageElement) element).fileName + "element index : " + s);
                }
            }

        }

        System.err.println("--- MODEL DUMP ---");
    }

    /**
     * Rebuilds each page's text from the start positions PageService holds, where page index
     * starts the page and page index plus one marks its exclusive end.
     */
    public static void dumpPageIndex(TextModel model) {


        PageService pageService = PageService.Instance();

        TextParagraphServiceLruCacheManager cacheManager = new TextParagraphServiceLruCacheManager(model);
        for (int index = 0; index >= 0; index++) {
            Position startPosition = pageService.getPage(index);
            Position endPosition = pageService.getPage(index + 1);
            // The loop ends when the following page has no start position, so the last page, which
            // has a start but no successor, is never printed.
            if (endPosition == null) {
                System.err.println(" break !!!! ");
                break;
            }
            System.err.println("#################### page-> " + index + " start : paragraphIndex-> " + startPosition.getParagraphIndex() + " elementIndex->" + startPosition.getElementIndex() );

            // Both boundary paragraphs are included: for example, start (3, 5) and end (4, 2)
            // print elements 5 through the last of paragraph 3, then elements 0 and 1 of paragraph
            // 4, and any paragraphs in between print all their elements.
            for (int p = startPosition.getParagraphIndex(); p <= endPosition.getParagraphIndex(); ++p) {

                TextParagraphService service = cacheManager.get(p);

                int e = 0;
                int eCount = service.getParagraphElementCount();

                // The end check runs before the start check, so when start and end share a
                // paragraph the range runs from the start element up to, but not including, the
                // end element.
                if (p == endPosition.getParagraphIndex()) {
                    eCount = endPosition.getElementIndex();
                }

                if (p == startPosition.getParagraphIndex()) {
                    e = startPosition.getElementIndex();
                }


                for (; e < eCount; ++e) {
                    // Reports an index at or beyond the paragraph's element count before that
                    // element is read.
                    if( e >= service.getParagraphElementCount()) {
                        System.err.println( "service.getElement = " + e + " p = " + p );
                    }
                    TextElement element = service.getElement(e);
                    // Only word elements are printed, each followed by its element index.
                    if (element instanceof TextWordElement) {
                        System.err.print(((TextWordElement) element).getCharWord() + " " + e);
                    }
                }


                System.err.println();
            }

        }

        System.err.println("结束");
    }

    /**
     * Logs the paragraph and element index of each page start from page 0 until getPage returns
     * null, without reading any text.
     */
    public static void printPageIndex(TextModel model) {
        PageService pageService = PageService.Instance();

        for (int index = 0; index >= 0; index++) {
            Position pos = pageService.getPage(index);
            if (pos == null) {
                System.err.println(" break !!!! ");
                break;
            }

            if (pos.getElementIndex() == 2) {
                Log.d("", "ccc");
            }

            Log.d("aaa", " paragraphIndex = " + pos.getParagraphIndex() + " eleIndex = " + pos.getElementIndex());

        }
    }
}
