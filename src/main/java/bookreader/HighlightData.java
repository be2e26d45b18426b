package bookreader;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.gallelio.model.HighLight;

/**
 * A highlight from the asset highlights/highlights_data.json, handed to the reader.
 */
public class HighlightData implements HighLight {
    @JsonProperty
    private String uuid;
    @JsonProperty
    private String bookId;
    @JsonProperty
    private String pageId;
    @JsonProperty
    private String content;

    @Override
    public String getUUID() {
        return uuid;
    }
}
