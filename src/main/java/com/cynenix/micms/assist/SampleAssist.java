/*
 * Keeps abnormal ECG segments for one user and device. savePiece writes the samples to a private
 * file and inserts a greenDAO row that points at it. getPieces queries rows by the current user
 * flag and address, showWarnList shows them in a dialog, and clearPiece deletes each file and then
 * its row.
 */
package com.cynenix.micms.assist;

import android.app.AlertDialog;
import android.content.Context;

import com.cynenix.micms.greendao.AbNormalECGPiece;
import com.cynenix.micms.greendao.AbNormalECGPieceDao;
import com.cynenix.micms.greendao.DaoMaster;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 异常心电片段的保存、列表与清除：片段记录存数据库，采样点存文件（每点2字节大端）
 */
public class SampleAssist {

    private Context mContext;
    /**
     * mUserFlag and mDeviceAddress filter queries and clears. savePiece ignores them and uses the
     * piece's own user flag.
     */
    private String mUserFlag;
    private String mDeviceAddress;
    private AbNormalECGPieceDao mPieceDao;

    public SampleAssist(Context context, String userFlag, String deviceAddress) {
        mContext = context;
        mUserFlag = userFlag;
        mDeviceAddress = deviceAddress;
        // Opens or creates the database and a writable session during construction.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "micms_ecg.db", null);
        mPieceDao = new DaoMaster(helper.getWritableDatabase()).newSession().getAbNormalECGPieceDao();
    }

    public void setUserFlag(String userFlag) {
        mUserFlag = userFlag;
    }

    public void setDeviceAddress(String deviceAddress) {
        mDeviceAddress = deviceAddress;
    }

    /**
     * 保存一段异常心电
     */
    public void savePiece(AbNormalECGPiece piece, short[] samples) {
        File dir = new File(mContext.getFilesDir(), "abnormal_ecg");
        dir.mkdirs();
        // The name joins user flag, date in milliseconds and code, so a piece with the same three
        // values overwrites the file.
        File file = new File(dir, piece.getUserFlag() + "_" + piece.getDate().getTime() + "_" + piece.getCode() + ".ecg");
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                for (short sample : samples) {
                    // writeShort is big-endian: 300 becomes the bytes 0x01 0x2C.
                    out.writeShort(sample);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure no row is inserted, so queries never return this piece.
            return;
        }
        // The path is set before insert so the stored row leads back to the file.
        piece.setFilePath(file.getPath());
        mPieceDao.insert(piece);
    }

    /**
     * 当前用户与设备的异常片段，按时间先后
     */
    public List<AbNormalECGPiece> getPieces() {
        return mPieceDao.queryBuilder()
                .where(AbNormalECGPieceDao.Properties.UserFlag.eq(mUserFlag),
                        AbNormalECGPieceDao.Properties.Address.eq(mDeviceAddress))
                .orderAsc(AbNormalECGPieceDao.Properties.Date)
                .list();
    }

    /**
     * 弹出异常片段列表
     */
    public void showWarnList() {
        List<AbNormalECGPiece> pieces = getPieces();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String[] items = new String[pieces.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = format.format(pieces.get(i).getDate()) + "  " + pieces.get(i).getCode();
        }
        // With no click listener, the dialog only displays the entries.
        new AlertDialog.Builder(mContext).setItems(items, null).show();
    }

    /**
     * 清除当前用户与设备的异常片段及其文件
     */
    public void clearPiece() {
        for (AbNormalECGPiece piece : getPieces()) {
            if (null != piece.getFilePath()) {
                // The file goes first, then the row; the file's delete result is not checked.
                new File(piece.getFilePath()).delete();
            }
            mPieceDao.delete(piece);
        }
    }
}
