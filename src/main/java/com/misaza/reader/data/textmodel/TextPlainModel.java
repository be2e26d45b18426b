/*
 * Finds each paragraph's text through two parallel arrays: one gives the block index and the other
 * a byte offset into that block. Blocks are read as UTF-16 char arrays through
 * CharBlockCachedStorage. createTextParagraph returns a handle, and its iterator builds a
 * ParagraphDataInfoImpl that loads the block and works out char offsets. The arrays given to init
 * need at least getParagraphsCount entries, because lookups index them directly.
 */
package com.misaza.reader.data.textmodel;

import com.misaza.reader.service.font.FontManager;

/**
 * @description 文本数据模型
 */
public final class TextPlainModel implements TextModel {

    static final String TAG = TextPlainModel.class.getSimpleName();
    private final CharBlockCachedStorage charBlockCachedStorage;
    private final String myId;
    private int myParagraphsCount;
    private final String myLanguage;
    private int[] myStartEntryIndices;
    private int[] myStartEntryOffsets;

    public TextPlainModel(String id, String language, int paragraphsCount, int[] startEntryIndices, int[] startEntryOffsets, String directoryName, String fileName, String fileExtension, int reserved, FontManager fontManager) {
        this.myId = id;
        this.myLanguage = language;
        init(paragraphsCount, startEntryIndices, startEntryOffsets);
        charBlockCachedStorage = new CharBlockCachedStorage(directoryName, fileName, fileExtension, reserved);
    }

    /**
     * Replaces the count and both arrays; views built earlier keep the offsets they already
     * computed.
     */
    public void init(int paragraphsCount, int[] startEntryIndices, int[] startEntryOffsets) {
        this.myParagraphsCount = paragraphsCount;
        this.myStartEntryIndices = startEntryIndices;
        this.myStartEntryOffsets = startEntryOffsets;
    }

    @Override
    public final String getId() {
        return this.myId;
    }


    @Override
    public final int getParagraphIndice(int paragraphIndex) {
        return this.myStartEntryIndices[paragraphIndex];
    }

    @Override
    public final String getLanguage() {
        return this.myLanguage;
    }

    @Override
    public final TextParagraph createTextParagraph(int paragraphIndex) {
        return new TextParagraphImpl(this, paragraphIndex);
    }

    @Override
    public final int getParagraphsCount() {
        return this.myParagraphsCount;
    }

    final class ParagraphDataInfoImpl implements TextParagraph.ParagraphDataInfo {

        int currentDataBlockIndex;
        /**
         * 当前段落TextData
         */
        private char[] currentTextData;
        /**
         * 段落TextData的结束offset
         */
        int paragraphDataOffsetEnd;
        /**
         * 段落TextData的开始offset
         */
        int paragraphDataOffsetStart;

        ParagraphDataInfoImpl(int paragraphIndex) {
            reset(paragraphIndex);
        }

        /**
         * Offsets are stored in bytes and halved to chars, at two bytes per UTF-16 char. The end
         * is the next paragraph's offset, or the block length when this is the last paragraph or
         * the next offset is 0. Example: byte offsets {0, 40, 0} in a 100-char block give
         * paragraph 0 chars 0 to 20 and paragraph 1 chars 20 to 100. If the block cannot be
         * loaded, the data is null and the end keeps its earlier value, which is 0 on a new
         * instance.
         */
        void reset(int paragraphIndex) {
            currentDataBlockIndex = myStartEntryIndices[paragraphIndex];
            paragraphDataOffsetStart = myStartEntryOffsets[paragraphIndex];
            paragraphDataOffsetStart /= 2;
            this.currentTextData = charBlockCachedStorage.loadBlockDataByIndex(this.currentDataBlockIndex);
            if (this.currentTextData != null) {
                if (paragraphIndex + 1 != getParagraphsCount()) {
                    paragraphDataOffsetEnd = myStartEntryOffsets[paragraphIndex + 1];
                    paragraphDataOffsetEnd /= 2;
                    if (paragraphDataOffsetEnd == 0) {
                        paragraphDataOffsetEnd = this.currentTextData.length;
                    }
                } else {
                    this.paragraphDataOffsetEnd = this.currentTextData.length;
                }
            }
        }

        @Override
        public final char[] getTextData() {
            return this.currentTextData;
        }

        @Override
        public final int getTextOffsetEnd() {
            return this.paragraphDataOffsetEnd;
        }

        @Override
        public final int getTextOffsetStart() {
            return this.paragraphDataOffsetStart;
        }
    }
}
