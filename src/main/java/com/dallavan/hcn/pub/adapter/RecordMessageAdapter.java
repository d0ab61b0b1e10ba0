/*
 * Binds a consultation's message list to a ListView, choosing one of eight row layouts per item
 * from its content-type and operator-type codes, then filling in text, pictures, avatars,
 * timestamps and send-state indicators. Tapping a voice row marks that item as playing and redraws
 * the list. The audio is then downloaded into a voice directory on a worker thread unless it is
 * already cached, and played through the injected MessageVoiceUtils, whose callbacks toggle the
 * flag and redraw again. The theme row shows up to four attached pictures and keeps their URLs in
 * a shared list that click handling passes to ImageActivity. List refreshes and scroll jumps are
 * queued on a Handler so they run in the order requested, and setVoiceUtils must be called before
 * any voice row is tapped.
 */
package com.dallavan.hcn.pub.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvomex.ylibs.utils.ViewHolder;
import com.dalroro.android.common.ALDBaseAdapter;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.healthy.view.base.ImageActivity;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.pulltorefresh.PullToRefreshListView;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.consultation.ConsultationInfoAct;
import com.dallavan.hcn.pub.model.consultation.ConsultationBean;
import com.dallavan.hcn.pub.model.consultation.ConsultationListVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.MessageVoiceUtils;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息记录适配器
 */
public class RecordMessageAdapter extends ALDBaseAdapter<ConsultationListVo> implements View.OnClickListener {
    /**
     * Tag for the log lines written while downloading voice files.
     */
    private static final String TAG = "VoiceDownload";

    /**
     * Handler message codes; the refresh helpers post REFRESH_LIST before SEEK_TO or SELECT_LAST
     * so the scroll runs after the list has been redrawn.
     */
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SEEK_TO = 2;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;

    /**
     * Set by casting the constructor's context, so a non-Activity context throws
     * ClassCastException; used for runOnUiThread after a download and to reach the hosting list
     * view.
     */
    private Activity activity;
    private ConsultationBean consultationBean;

    /**
     * Player used by downloadFile; it stays null until setVoiceUtils is called.
     */
    private MessageVoiceUtils mVoiceUtils;

    // 自己文字发送
    public static final int TYPE_TXT_SEND = 0;
    // 对方文字发送
    public static final int TYPE_TXT_RECE = 1;
    // 自己图片发送
    public static final int TYPE_IMAGE_SEND = 2;
    // 对方图片发送
    public static final int TYPE_IMAGE_RECE = 3;
    // 自己语音发送
    public static final int TYPE_VOICE_SEND = 4;
    // 对方语音发送
    public static final int TYPE_VOICE_RECT = 5;
    //自己发送，留给问诊主题
    public static final int TYPE_TXT_SEND2 = 6;
    //未读取消息
    public static final int TYPE_TIP = 7;

    /**
     * Overwritten in the constructor with one third of the screen width in pixels, e.g. a
     * 1080-pixel-wide screen gives 360.
     */
    private int MaxWidth = 210;
    /**
     * Picture URLs of the most recently bound theme row; setImage refills it and onClick hands the
     * whole list to ImageActivity, so with one list per adapter it reflects whichever theme row
     * was bound last.
     */
    List<String> urls = new ArrayList<>();
    /**
     * When 1, the row at position 0 is always rendered as the theme row, whatever its content
     * type.
     */
    private int gotype;

    /**
     * The context must be an Activity: it is cast here and again in getScreenWidth.
     */
    public RecordMessageAdapter(Context context, List<ConsultationListVo> vos, ConsultationBean consultationBean, int gotype) {
        super(context, vos);
        activity = (Activity) context;
        this.consultationBean = consultationBean;
        this.gotype = gotype;
        getMaxWidth(activity);
    }

    private List<String> getImageUrls() {
        return urls;
    }

    public void setVoiceUtils(MessageVoiceUtils utils) {
        this.mVoiceUtils = utils;
    }

    private void getMaxWidth(Activity activity) {
        MaxWidth = getScreenWidth(activity) / 3;
    }

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Fills the metrics from the activity's default display; widthPixels is the current width,
        // so it changes with orientation.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    @Override
    public int getViewTypeCount() {
        // Must cover all eight type constants (0 to 7) so the ListView only hands back a recycled
        // view of the same layout.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // Selection order: theme row first, then content type "01", "03" or "02" combined with
        // operator type. For example content "01" with operator "031" gives TYPE_TXT_RECE, while
        // "01" with any operator other than "041" or "031" gives TYPE_TIP.
        ConsultationListVo bean = getItem(position);
        // Dereferences consultationBean.refRecordId, so both must be non-null; a row whose
        // consultRecordId equals it becomes the theme row.
        if (consultationBean.refRecordId.equals(bean.consultRecordId)|| (gotype==1&&position==0)) {
            return TYPE_TXT_SEND2;
        }
        if ("01".equals(bean.getContentType())) {
            if ("041".equals(bean.getOperaterType())) {
                return TYPE_TXT_SEND;
            } else if ("031".equals(bean.getOperaterType())) {
                return TYPE_TXT_RECE;
            } else {
                return TYPE_TIP;
            }
        } else if ("03".equals(bean.getContentType())) {
            if ("041".equals(bean.getOperaterType())) {
                return TYPE_IMAGE_SEND;
            }
        } else if ("02".equals(bean.getContentType())) {
            if ("041".equals(bean.getOperaterType())) {
                return TYPE_VOICE_SEND;
            } else {
                return TYPE_VOICE_RECT;
            }
        }

        // Reached for content type "03" with an operator other than "041" and for any content type
        // not matched above.
        return TYPE_IMAGE_RECE;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConsultationListVo bean = getItem(position);
        int type = getItemViewType(position);
        // Rows only inflate when nothing is recycled; a recycled view already has the layout for
        // this type because getItemViewType separates them.
        View view = convertView;
        final ProgressBar pb;
        final ImageView statusView;
        switch (type) {
            case TYPE_TXT_SEND://发出文字
                if (view == null) {
                    view = mInflater.inflate(R.layout.layout_sent_message, parent, false);
                }
                pb = ViewHolder.get(view, R.id.progressBar);
                statusView = ViewHolder.get(view, R.id.msg_status);
                // State 0 hides both the progress bar and the status icon, 1 shows only the
                // progress bar, 2 shows only the status icon; any other value leaves whatever
                // visibility the recycled view had.
                switch (bean.state) {
                    case 0:
                        pb.setVisibility(View.GONE);
                        statusView.setVisibility(View.GONE);
                        break;
                    case 1:
                        pb.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                        break;
                    case 2:
                        pb.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        break;
                }

                TextView txtsend = ViewHolder.get(view, R.id.tv_chatcontent);
                txtsend.setText(bean.getContent());
                MessageCommons(position, view, bean, R.drawable.avatar_none);
                setOnClick(statusView, bean, position);
                break;
            case TYPE_TXT_RECE://收到文字
                if (view == null) {
                    view = mInflater.inflate(R.layout.layout_received_message, parent, false);
                }
                TextView txtrece = ViewHolder.get(view, R.id.tv_chatcontent);
                txtrece.setText(bean.getContent());
                MessageCommons(position, view, bean, R.drawable.avatar_none_doctor);
                break;

            case TYPE_IMAGE_SEND://发出图片
                if (view == null) {
                    view = mInflater.inflate(R.layout.layout_sent_picture, parent, false);
                }
                pb = ViewHolder.get(view, R.id.progressBar);
                // The percentage label is always hidden for sent pictures.
                ViewHolder.get(view, R.id.percentage).setVisibility(View.GONE);
                statusView = ViewHolder.get(view, R.id.msg_status);
                switch (bean.state) {
                    case 0:
                        pb.setVisibility(View.GONE);
                        statusView.setVisibility(View.GONE);
                        break;
                    case 1:
                        pb.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                        break;
                    case 2:
                        pb.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        break;
                }
                final ImageView image1 = ViewHolder.get(view, R.id.iv_image);
                // For picture rows the voiceImageFile field supplies the picture file id appended
                // to the upload base path.
                BitmapUtil.showNetWorkImage(mContext, image1, "http://app.clinic.example/hcn-web/upload/" + bean.getVoiceImageFile(), R.drawable.ic_default_img);
                MessageCommons(position, view, bean, R.drawable.avatar_none);
                setOnClick(statusView, bean, position);
                setOnClick(image1, bean, position);
                break;
            case TYPE_IMAGE_RECE://收到图片
                if (view == null) {
                    view = mInflater.inflate(R.layout.layout_received_picture, parent, false);
                }
                // The loading indicator is always hidden; the placeholder image covers the wait
                // instead.
                View iv_loading = ViewHolder.get(view, R.id.ll_loading);
                iv_loading.setVisibility(View.GONE);
                final ImageView image2 = ViewHolder.get(view, R.id.iv_image);
                BitmapUtil.showNetWorkImage(mContext, image2, "http://app.clinic.example/hcn-web/upload/" + bean.getVoiceImageFile(), R.drawable.ic_default_img);
                MessageCommons(position, view, bean, R.drawable.avatar_none_doctor);
                setOnClick(image2, bean, position);

                break;
            case TYPE_VOICE_SEND://发出语音
                if (view == null) {
                    view = mInflater.inflate(R.layout.layout_sent_voice, parent, false);
                }
                pb = ViewHolder.get(view, R.id.progressBar);
                statusView = ViewHolder.get(view, R.id.msg_status);
                switch (bean.state) {
                    case 0:
                        pb.setVisibility(View.GONE);
                        statusView.setVisibility(View.GONE);
                        break;
                    case 1:
                        pb.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                        break;
                    case 2:
                        pb.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        break;
                }
                MessageCommons(position, view, bean, R.drawable.avatar_none);
                // The 4 passed here and the 5 for received voice select the outgoing or incoming
                // icon set in handleVoiceMessage.
                handleVoiceMessage(view, 4, bean);
                setOnClick(statusView, bean, position);
                break;
            case TYPE_VOICE_RECT://收到语音
                if (view == null) {
                    view = mInflater.inflate(R.layout.layout_received_voice, parent, false);
                }
                MessageCommons(position, view, bean, R.drawable.avatar_none_doctor);
                handleVoiceMessage(view, 5, bean);
                // The unread-voice marker is always hidden on received voice rows.
                com.dalroro.android.common.utils.ViewHolder.get(view, R.id.iv_unread_voice).setVisibility(View.GONE);
                break;
            case TYPE_TIP:
                if (view == null) {
                    view = mInflater.inflate(R.layout.layout_not_receive, parent, false);
                }
                // Tip rows bind no item data; the inflated layout is shown as is.
                break;
            case TYPE_TXT_SEND2://主题患者发送
                if (view == null) {
                    view = mInflater.inflate(R.layout.layout_theme_message, parent, false);
                }
                TextView content = ViewHolder.get(view, R.id.tv_chatcontent);
                content.setText(bean.getContent());
                TextView tv_info = ViewHolder.get(view, R.id.tv_info);
                if (StringUtil.isEmpty(consultationBean.sex) && StringUtil.isEmpty(consultationBean.dob)) {
                    tv_info.setVisibility(View.GONE);
                } else {
                    tv_info.setVisibility(View.GONE);
                }
                // Fills the shared urls list and the four thumbnail slots from this item's picture
                // ids.
                setImage(view, bean);
                MessageCommons(position, view, bean, R.drawable.avatar_none);

                break;
        }
        return view;
    }

    /**
     * 处理语音消息
     *
     * @param view
     * @param type
     */
    private void handleVoiceMessage(View view, int type, final ConsultationListVo bean) {
        // The listener is set again on every bind so it captures the bean of the row currently
        // shown in this recycled view.
        final TextView iv_voice = (TextView) ViewHolder.get(view, R.id.iv_voice);
        iv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag on every item so only the tapped row animates; the redraw
                // happens before any download finishes.
                for (ConsultationListVo m : getAllList()) {
                    m.isPlayingVoice = false;
                }
                bean.isPlayingVoice = true;
                notifyDataSetChanged();
                // The remote URL carries the access token as a query parameter; the local cache
                // name is voiceImageFile plus ".amr".
                downloadFile(bean, bean.voiceImageFile, Constants.getPcnUrl()+"service/chat/voice/"+bean.voiceImageFile+".amr?accessToken="+ LocalDataUtil.getInstance().getAccessToken());

            }
        });
        // Index 2 of the compound drawables is the right-hand one; the cast needs voice_to_icon
        // and voice_from_icon to be AnimationDrawables, and a static icon is set otherwise.
        if (bean.isPlayingVoice) {
            iv_voice.setCompoundDrawablesWithIntrinsicBounds(0, 0, type == 4 ? R.drawable.voice_to_icon : R.drawable.voice_from_icon, 0);
            AnimationDrawable drawable = (AnimationDrawable) iv_voice.getCompoundDrawables()[2];
            drawable.start();
        } else {
            iv_voice.setCompoundDrawablesWithIntrinsicBounds(0, 0, type == 4 ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing, 0);
        }
    }

    /**
     * 通用设置
     *
     * @param position
     * @param view
     * @param bean
     */
    private void MessageCommons(int position, View view, ConsultationListVo bean, int drawableId) {
        // Shared header binding for every row type except the tip: sender name, avatar with a
        // side-specific placeholder, and timestamp.
        TextView peason = ViewHolder.get(view, R.id.tv_userid);
        peason.setText(bean.getOperateUserName());
        RoundImageView v = ViewHolder.get(view, R.id.iv_userhead);
        BitmapUtil.showNetWorkImage(mContext, v, "http://app.clinic.example/hcn-web/upload/" + bean.getOperateUserPicture(), drawableId);

        TextView timestamp = ViewHolder.get(view, R.id.timestamp);
        // With an empty time nothing is set, so the timestamp keeps the text and visibility left
        // by the recycled row.
        if (StringUtil.isEmpty(bean.getOperateTime())) {

        } else {
            // Trims anything longer than 15 characters to its first 16, e.g. a "yyyy-MM-dd
            // HH:mm:ss" value becomes "yyyy-MM-dd HH:mm"; shorter values are shown whole.
            if (bean.getOperateTime().length() > 15) {
                timestamp.setText(bean.getOperateTime().substring(0, 16));
            } else timestamp.setText(bean.getOperateTime());
            timestamp.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置图片
     *
     * @param convertView
     * @param bean
     */
    private void setImage(View convertView, ConsultationListVo bean) {
        // All four slots are hidden first so a recycled view does not keep thumbnails from another
        // row.
        ImageView d1 = ViewHolder.get(convertView, R.id.drawee1);
        ImageView d2 = ViewHolder.get(convertView, R.id.drawee2);
        ImageView d3 = ViewHolder.get(convertView, R.id.drawee3);
        ImageView d4 = ViewHolder.get(convertView, R.id.drawee4);
        d1.setVisibility(View.GONE);
        d2.setVisibility(View.GONE);
        d3.setVisibility(View.GONE);
        d4.setVisibility(View.GONE);
        if (StringUtil.isEmpty(bean.getPictureFileIdString())) {

        } else {
            // Ids are comma separated, e.g. "a,b" gives two URLs; if the first id is empty, as in
            // ",b", the list stays empty after the clear. An empty id string skips the clear
            // entirely, so urls keeps the previous row's entries.
            String[] mImages = bean.getPictureFileIdString().split(",");
            urls.clear();
            if (!StringUtil.isEmpty(mImages[0])) {
                for (int i = 0; i < mImages.length; i++) {
                    String url = "http://app.clinic.example/hcn-web/upload/" + mImages[i];
                    urls.add(url);

                }
            }

            // The nested checks show slots 1 to n for up to four ids; later ids stay in urls and
            // reach ImageActivity but get no thumbnail.
            if (urls != null && urls.size() > 0) {
                int size = urls.size();
                BitmapUtil.showNetWorkImage(mContext, d1, urls.get(0), R.drawable.ic_default_img);
                d1.setOnClickListener(this);
                d1.setVisibility(View.VISIBLE);
                if (size > 1) {
                    BitmapUtil.showNetWorkImage(mContext, d2, urls.get(1), R.drawable.ic_default_img);
                    d2.setOnClickListener(this);
                    d2.setVisibility(View.VISIBLE);
                    if (size > 2) {
                        BitmapUtil.showNetWorkImage(mContext, d3, urls.get(2), R.drawable.ic_default_img);
                        d3.setOnClickListener(this);
                        d3.setVisibility(View.VISIBLE);
                        if (size > 3) {
                            BitmapUtil.showNetWorkImage(mContext, d4, urls.get(3), R.drawable.ic_default_img);
                            d4.setOnClickListener(this);
                            d4.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Every thumbnail opens ImageActivity with the full URL array under "key1" and the tapped
        // slot index (0 to 3) under "key3".
        switch (v.getId()) {
            case R.id.drawee1:
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("key1", getImageUrls().toArray(new String[getImageUrls().size()]));
                intent.putExtra("key3", 0);
                mContext.startActivity(intent);
                break;
            case R.id.drawee2:
                Intent intent2 = new Intent(mContext, ImageActivity.class);
                intent2.putExtra("key1", getImageUrls().toArray(new String[getImageUrls().size()]));
                intent2.putExtra("key3", 1);
                mContext.startActivity(intent2);
                break;
            case R.id.drawee3:
                Intent intent3 = new Intent(mContext, ImageActivity.class);
                intent3.putExtra("key1", getImageUrls().toArray(new String[getImageUrls().size()]));
                intent3.putExtra("key3", 2);
                mContext.startActivity(intent3);
                break;
            case R.id.drawee4:
                Intent intent4 = new Intent(mContext, ImageActivity.class);
                intent4.putExtra("key1", getImageUrls().toArray(new String[getImageUrls().size()]));
                intent4.putExtra("key3", 3);
                mContext.startActivity(intent4);
                break;
        }
    }

    /**
     * A Handler built with no Looper binds to the constructing thread, so the adapter must be
     * created on the main thread for these UI calls to be valid.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    // listview刷新
                    notifyDataSetChanged();
                    break;
                case HANDLER_MESSAGE_SELECT_LAST:
                    if (activity instanceof ConsultationInfoAct) {
                        // Scrolling only works when hosted in ConsultationInfoAct; in any other
                        // activity the message is ignored.
                        PullToRefreshListView list = ((ConsultationInfoAct) activity).getListView();
                        if (getCount() > 0) {
                            // Selects the final row, e.g. with 12 items position 11; an empty list
                            // is skipped.
                            list.getRefreshableView().setSelection(getCount() - 1);
                        }
                    }
                    break;
                case HANDLER_MESSAGE_SEEK_TO:
                    int position = msg.arg1;
                    if (activity instanceof ConsultationInfoAct) {
                        PullToRefreshListView list = ((ConsultationInfoAct) activity).getListView();
                        list.getRefreshableView().setSelection(position);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    public void refresh() {
        // Drops the request while a refresh is already queued, merging bursts of calls into one
        // redraw.
        if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            return;
        }
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
        handler.sendMessage(msg);
    }

    /**
     * 刷新listView并跳到指定行
     */
    public void refreshSeekTo(int position) {
        // Unlike refresh(), this always posts; the queue runs in order, so setSelection happens
        // after notifyDataSetChanged.
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    public void refreshSelectLast() {
        // Same ordering as refreshSeekTo, ending on the last row instead of a given position.
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
    }


    /**
     * 下载语音文件
     *
     * @param fileName
     * @param remoteUrl
     */
    private void downloadFile(final ConsultationListVo bean, final String fileName, final String remoteUrl) {
        // Appending "" turns the returned path into a String; mkdir creates only the last
        // directory, not missing parents.
        String tmpPath = PathUtil.getInstance().getVoicePath() + "";

        File tmpFile = new File(tmpPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdir();
        }

        String path = tmpPath + "/" + fileName + ".amr";
        File file = new File(path);
        // Rejects a name whose canonical path leaves the voice directory, e.g. one containing
        // "../"; nothing is played in that case.
        if (!isInsideDir(tmpFile, file)) {
            LogCat.i(TAG, "invalid voice file name:" + fileName);
            return;
        }
        // A cached file plays at once with no download; the played URL is rebuilt from the bean
        // with the current access token.
        if (file.exists()) {
            mVoiceUtils.playAudio(bean.voiceImageFile,Constants.getPcnUrl()+"service/chat/voice/"+bean.voiceImageFile+".amr?accessToken="+LocalDataUtil.getInstance().getAccessToken(), new MessageVoiceUtils.OnPlayStateListener() {
                @Override
                public void OnPlayStart() {
                    bean.isPlayingVoice = true;
                    notifyDataSetChanged();
                }

                @Override
                public void OnPlayEnd() {
                    bean.isPlayingVoice = false;
                    notifyDataSetChanged();

                }
            });
            return;
        }
        // Network and file I/O run on a new thread per tap; playback is posted back with
        // runOnUiThread because its callbacks call notifyDataSetChanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(remoteUrl);
                    URLConnection conexion = url.openConnection();
                    InputStream input = conexion.getInputStream();
                    LogCat.i(TAG, "contentLength:" + conexion.getContentLength());

                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte getByte[] = new byte[1024];
                    int count;
                    OutputStream output = new FileOutputStream(path);
                    while ((count = input.read(getByte)) != -1) {
                        output.write(getByte, 0, count);
                    }
                    output.close();
                    input.close();
                    // 地址带有accessToken，日志只记文件名
                    LogCat.i(TAG, "download-finish:" + fileName);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mVoiceUtils.playAudio(fileName, remoteUrl, new MessageVoiceUtils.OnPlayStateListener(){
                                @Override
                                public void OnPlayStart() {
                                    bean.isPlayingVoice = true;
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void OnPlayEnd() {
                                    bean.isPlayingVoice = false;
                                    notifyDataSetChanged();

                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as "voice2" from matching the prefix
            // "voice"; canonical paths resolve ".." segments before the comparison.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    /**
     * 停止动画
     */
    public void stopAnmin() {
        // Clears every item's playing flag, then redraws so every voice row returns to its static
        // icon.
        for (int i = 0; i < getAllList().size(); i++) {
            getAllList().get(i).isPlayingVoice = false;
        }
        notifyDataSetChanged();
    }

}
