/*
 * Preview request parsed from bridge args: the image URL list and the URL to open first.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImagePreviewData {

    @SerializedName("current")
    private String current;
    @SerializedName("urls")
    private List<String> urls;

    public String getCurrent() {
        return current;
    }


    public List<String> getUrls() {
        return urls;
    }


}
