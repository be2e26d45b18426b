/*
 * Keeps the book's page layout tables and catalog anchors, and converts between page numbers, text
 * positions and catalog entries. Page tables are kept per read-area configuration key. setPage
 * fills them, and getPage, getTotalPageCount and getPageIndexByPosition read the table for the key
 * that ConfigServiceHandler reports as current, so a layout change selects another table instead
 * of overwriting one. Catalog entries are mapped both ways between a start position and a Catalog.
 * Range lookups scan entries in insertion order, so pages and catalog entries must be stored in
 * ascending order. gotoPage and gotoPosition move the reader through ReaderService and
 * PageIndexService.
 */
package com.misaza.reader.service.text;

import android.content.Context;

import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.text.struct.entity.Position;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PageService {

    //key：当前阅读区域配置key，值：页码到该页位置的映射
    private Map<String,Map<Integer, Position>> pagesIndexMap = new HashMap<String,Map<Integer, Position>>();
    //key：当前阅读区域配置key，值：页开始位置到页码的映射
    private Map<String,Map<Long, Integer>> paragraphElementToPagesIndex = new HashMap<String,Map<Long, Integer>>();
    //位置到目录
    private Map<Long, Catalog> positionCatalogMap = new LinkedHashMap<Long, Catalog>();
    //目录到位置
    private Map<Catalog, Long> catalogPositionMap = new LinkedHashMap<Catalog, Long>();

    /*******分页相关start*****/

    public static PageService Instance(){
        return pageService;
    }
    private static final PageService pageService = new PageService();

    /**
     * Empties both page tables for every configuration key, and both catalog maps.
     */
    public void clear(){
        pagesIndexMap.clear();
        paragraphElementToPagesIndex.clear();
        clearCatalog();
    };

    public native int getPage(BookModel bookModel, String paperSpec);

    public void storeToDB(Context context){}

    /**
     * 传入页码取页信息
     * @param index 页码
     * @return 该页的位置信息，可能为null
     */
    public Position getPage(int index){
        // Returns null when no table exists yet for the current key or when the index was never
        // stored.
        String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
        Map<Integer, Position> positionMap = pagesIndexMap.get(key);
        Position position = null;
        if(positionMap != null){
            position = positionMap.get(index);
        }

        return position;
    }

    /**
     * Counts the pages stored for the current key; an unknown key gives 0, and storing the same
     * index twice overwrites the entry without adding to the count.
     */
    public int getTotalPageCount(){
        String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
        Map<Integer, Position> positionMap = pagesIndexMap.get(key);
        int total = 0;
        if(positionMap != null){
            total = positionMap.size();
        }
        return total;
    }

    /**
     * Synchronized on the shared instance. The page is reset before the new index is set, and the
     * repaint runs last so that it draws the page at the new index.
     */
    public final synchronized void gotoPage(int newPageIndex){
        ReaderService.Instance().resetPage();
        PageIndexService.setCurrentPageIndex(newPageIndex);
        ReaderService.Instance().getContentReadInterface().repaint();
    }

    public final synchronized void gotoPosition(Position position){
        if(position == null){
            return;
        }
        // The lookup falls back to 0 when no range holds the position, so a position before the
        // first page start, or a missing table, sends the reader to page 0.
        Integer pageIndex = getPageIndexByPosition(position.currentNumber);
        if(pageIndex != null){
            gotoPage(pageIndex);
        }
    }

    /**
     * 根据当前段落最小位置获取pageIndex
     * @param minPositionStart 当前段落最小位置
     * @return 需要的页码
     */
    public int getPageIndexByPosition(Long minPositionStart){
        // Uses the current read-area key, so the answer follows the active layout; the Integer
        // result is unboxed safely because the overload returns either a stored page number or 0.
        String key = ConfigServiceHandler.Instance().getCurrentReadAreaConfigKey();
        return getPageIndexByPosition(key,minPositionStart);
    }

    /**
     * Scans pages in insertion order, so setPage must be called in ascending page order. A page
     * matches when its start <= position < next start; e.g. starts 0, 120, 250 give page 1 for
     * 130; a position at or past the last start gives the last page. Every other case gives 0: a
     * position before the first start, an unknown key or an empty table. A null position throws
     * once a comparison is reached.
     */
    public Integer getPageIndexByPosition(String confKey,Long minPositionStart){
        Map<Integer, Position> positionMap = pagesIndexMap.get(confKey);
        if(positionMap != null){
            Object[] entryArray = positionMap.entrySet().toArray();

            for(int i = 0;i < entryArray.length;i++){
                Map.Entry<Integer, Position> entry = (Map.Entry<Integer, Position>)entryArray[i];
                Position positionStart = entry.getValue();

                if(i + 1 == entryArray.length){
                    return minPositionStart < positionStart.currentNumber ? 0 : entry.getKey();
                }else{
                    Map.Entry<Integer, Position> nextEntry = (Map.Entry<Integer, Position>)entryArray[i + 1];
                    Position positionEnd = nextEntry.getValue();
                    Long cureentStart = positionStart.currentNumber;
                    Long currentEnd = positionEnd.currentNumber;
                    if(!(minPositionStart < cureentStart) && !(minPositionStart >= currentEnd)){
                        return entry.getKey();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Creates the per-key tables on first use. Pages must be stored in ascending index order for
     * the range lookups to work; storing an index again replaces its position but keeps its place
     * in the order.
     */
    public void setPage(String key, Integer index, Integer startParagraphIndex, Integer endParagraphIndex){
        Map<Integer, Position> positionMap = pagesIndexMap.get(key);

        if(positionMap == null){
            positionMap = new LinkedHashMap<Integer, Position>();
            pagesIndexMap.put(key,positionMap);
        }

        Position position = new Position(startParagraphIndex, endParagraphIndex);
        positionMap.put(index,position);

        Map<Long, Integer> startPositionMap = paragraphElementToPagesIndex.get(key);

        if(startPositionMap == null){
            startPositionMap = new LinkedHashMap<Long, Integer>();
            paragraphElementToPagesIndex.put(key,startPositionMap);
        }
        startPositionMap.put(position.currentNumber,index);
    }
    /*******分页相关end*******/

    /**
     * 根据当前页获得当前目录
     * @return 当前页码对应的目录，可能为null
     */
    public Catalog getCatalog(int pageIndex){
        Position position = getPage(pageIndex);
        return getCatalog(position);
    }

    /**
     * Finds the catalog whose range holds the page start. With anchors at 0, 500 and 900, a start
     * of 600 gives the catalog at 500, and 950 gives the one at 900. A null position, a start
     * before the first anchor or an empty map gives null.
     */
    public Catalog getCatalog(Position position){
        if(position == null){
            return null;
        }

        Object[] keyArray = positionCatalogMap.keySet().toArray();
        Long currentStart = position.currentNumber;

        if(keyArray.length > 0 && currentStart < (Long) keyArray[0]){
            return null;
        }

        int lastIndex = keyArray.length - 1;
        for(int i = 0;i < keyArray.length;i++){
            Long key = (Long)keyArray[i];

            if(i == lastIndex){
                return positionCatalogMap.get(key);
            }

            Long nextKey = (Long) keyArray[i + 1];

            if(currentStart < key || currentStart >= nextKey){
                continue;
            }else{
                return positionCatalogMap.get(key);
            }


        }
        return null;
    }

    public void clearCatalog(){
        catalogPositionMap.clear();
        positionCatalogMap.clear();
    }

    /**
     * Writes both directions. If a catalog is stored again under a new position, its old position
     * entry stays in positionCatalogMap.
     */
    public void setCatalog(Long position,Catalog catalog){
        catalogPositionMap.put(catalog, position);
        positionCatalogMap.put(position, catalog);
    }


}
