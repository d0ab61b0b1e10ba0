/*
 * HTTP task that posts one file as a multipart/form-data request under the form field "file".
 * createHttpConnection writes the whole body itself: an opening boundary with the part header, the
 * raw file bytes in 1 KB chunks, and the closing boundary. It then returns the connection to the
 * HttpUtil base class, tagged API_UPLOAD_FILE so that MiaoSportImpl parses the reply as an upload.
 */
package cn.garrotro.brisavan.sport.net;

import android.util.Log;

import cn.jalvovio.core.lib.net.core.HttpUtil;
import cn.jalvovio.core.lib.net.core.OnHttpResponseListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadUtil extends HttpUtil {

    private final String TAG = getClass().getSimpleName();
    protected File mUploadFile;

    private final String BOUNDARY = "----WebKitFormBoundaryT1HoybnYeFOGFlBR";

    public UploadUtil(String url, OnHttpResponseListener onHttpResponseListener, Object onUploadResponseListener, String img, File mUploadFile) {
        super(NetRequestManager.API_UPLOAD_FILE, url, 0, 10000, 0, onHttpResponseListener, onUploadResponseListener,
                false, img);
        this.mUploadFile = mUploadFile;

    }

    @Override
    protected HttpURLConnection createHttpConnection() throws IOException {
        // Returns null without opening a connection when there is no regular file to send, for
        // example a null path, a missing file or a directory.
        if (mUploadFile == null || !mUploadFile.isFile()) {
            return null;

        }
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        OutputStream outputStream = null;
        InputStream in = null;
        try {
            conn.setConnectTimeout(mTimeout);
            conn.setReadTimeout(mTimeout);

            StringBuilder sb = new StringBuilder();
            // No per-part Content-Type is written, so only this disposition line and a blank line
            // come before the file bytes.
            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(mUploadFile.getName()).append("\"\r\n");
            sb.append("\r\n");
            // The boundary line is prepended after the header lines are built, giving "--" +
            // boundary + CRLF, then the disposition line, then an empty line.
            sb.insert(0, "--" + BOUNDARY + "\r\n");

            byte[] firstBoundaryBytes = sb.toString().getBytes("UTF-8");
            byte[] lastBoundaryBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // The length is fixed before writing as opening bytes + file size + closing bytes, and
            // the body written below must match it. For example, a 150-byte opening part, a
            // 5000-byte file and the 46-byte closing part give 5196.
            conn.setRequestProperty("Content-Length", String.valueOf(firstBoundaryBytes.length + mUploadFile.length() + lastBoundaryBytes.length));
            conn.setDoOutput(true);
            outputStream = conn.getOutputStream();

            in = new FileInputStream(mUploadFile);
            outputStream.write(firstBoundaryBytes);
            byte[] mbuffer = new byte[1024];
            int length;
            // read returns -1 at end of file. Only the bytes actually read each time are written,
            // so a short last chunk is sent at its real length.
            while ((length = in.read(mbuffer)) != -1) {
                outputStream.write(mbuffer, 0, length);
            }
            outputStream.write(lastBoundaryBytes);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
            // Any failure while connecting or writing drops the connection, so the method returns
            // null instead of a half-sent request.
            conn = null;
        } finally {
            // streams stay null when opening them failed
            if (in != null) {
                // Both streams are closed even after a failure. An IOException thrown by close
                // propagates out of this method.
                in.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return conn;
    }
}
