/*
 * Parses JSON with one shared Gson instance and returns null on any parse failure.
 */
package unnamed;

import com.google.gson.Gson;

public class GsonUtils {
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception ex) {
            return null;
        }
    }
}
