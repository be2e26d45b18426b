/*
 * Record for one marked range of book text, such as a bookmark, line or comment, holding its
 * owner, book, content, span, style and timestamps. Fields are public and also reached through
 * accessors. Some accessors convert between the numeric type code and StressType, or build
 * Position objects from paragraph and element indexes.
 */
package com.misaza.reader.service.bookservice;

import com.misaza.reader.service.text.struct.entity.Position;

public class Stress{

    /**
     * -1 is the starting id until setId assigns one.
     */
    public Long id=-1l;

    public String userId;
    public String bookId;
    public String content;
    public int deleted=0;
    public Long modifyTime=0L;
    public String commentContent;
    public StressType stressType;
    public Position textStart;
    public Position textEnd;
    public Long styleId;
    public Long createTime;

    /**
     * Each constant carries a fixed numeric code from 1 to 9, which valueOf(int) and getValue use
     * to convert to and from stored and remote data.
     */
    public static enum StressType{
        BookMark(1),
        StressLine(2),
        Stress(3),
        StressComment(4),
        StressNote(5),
        translateNote(6),//翻译
        sound(7),//录音
        correct(8),//纠错
        shared(9);//分享

        private int value=0;

        private StressType(int value) {
            this.value = value;
        }
        /**
         * Maps a code back to its constant, so 4 gives StressComment; any code outside 1 to 9
         * gives null.
         */
        public static StressType valueOf(int value) {
            switch (value) {
                case 1:
                    return BookMark;
                case 2:
                    return StressLine;
                case 3:
                    return Stress;
                case 4:
                    return StressComment;
                case 5:
                    return StressNote;
                case 6:
                    return translateNote;
                case 7:
                    return sound;
                case 8:
                    return correct;
                case 9:
                    return shared;
                default:
                    return null;
            }
        }
        public int getValue() {
            return this.value;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getBookId() {
        return bookId;
    }


    /**
     * createTime starts null and is unboxed here, so it must be set first.
     */
    public long getCreateTime() {
        return createTime;
    }
    public int getDeleted() {
        return deleted;
    }

    public long getId() {
        return id;
    }

    public Long getStyleId() {
        return styleId;
    }
    public long getModifyTime() {
        return modifyTime;
    }
    /**
     * Reads the number from the start position, so textStart must be set.
     */
    public Long getNumber() {
        return  textStart.currentNumber;
    }

    public void setId(long id) {
        this.id = id;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
    public void setContent(String content){
        this.content =content;
    }
    public String getContent(){
        return this.content;
    }


    /**
     * Parses the text as a long. On bad input such as "abc" the trace is printed and the previous
     * value stays, which is 0 by default.
     */
    public void setModifyTime(String modifyTime) {
        try{
            this.modifyTime=Long.parseLong(modifyTime);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
    }
    public void setStressType(int stressType) {
        this.stressType = StressType.valueOf(stressType);
    }
    /**
     * Returns the numeric code, so StressLine gives 2; the type must be set.
     */
    public int getStressType() {
        return stressType.getValue();
    }
    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
    public String getCommentContent() {
        return commentContent;
    }

    /**
     * Replaces the start with a new Position rather than changing the existing one; setTextEnd
     * does the same for the end.
     */
    public void setTextStart(int paragraphIndex,int elementIndex) {
        this.textStart = new Position(paragraphIndex,elementIndex);
    }
    public int getStartParagraphIndex() {
        return textStart.getParagraphIndex();
    }
    public int getStartElementIndex() {
        return textStart.getElementIndex();
    }

    public void setTextEnd(int paragraphIndex,int elementIndex) {
        this.textEnd = new Position(paragraphIndex,elementIndex);
    }
    public int getEndParagraphIndex() {
        return textEnd.getParagraphIndex();
    }
    public int getEndElementIndex() {
        return textEnd.getElementIndex();
    }
}
