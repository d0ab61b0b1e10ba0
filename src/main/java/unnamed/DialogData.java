/*
 * Holds dialog settings that Gson reads from the bridge args JSON, where the "text" key fills
 * content.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DialogData {
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String content;
    @SerializedName("button")
    private String button;
    /**
     * When this has more than one entry, the first two become the negative and positive button
     * labels.
     */
    @SerializedName("buttons")
    private List<String> buttons;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getButton() {
        return button;
    }

    public List<String> getButtons() {
        return buttons;
    }
}
