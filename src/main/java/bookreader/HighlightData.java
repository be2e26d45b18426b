package bookreader;

import com.gallelio.model.HighLight;

/**
 * A highlight from the asset highlights/highlights_data.json, handed to the reader.
 */
public class HighlightData implements HighLight {
    private String uuid;

    @Override
    public String getUUID() {
        return uuid;
    }
}
