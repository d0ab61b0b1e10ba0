/*
 * Runs the screen where a user writes a consultation message to a signed doctor for a family
 * member, attaches up to four images and submits it. Doctor and member details arrive in the
 * launching intent's extras and fill the header views. Picked images are tracked in parallel slot
 * arrays, with currentImg marking the first empty slot. Submitting uploads each image one after
 * another through chained UploadImage tasks, collecting server file ids. The consultation request
 * is sent only after the last upload, and on success the screen opens the consultation detail
 * screen and closes.
 */
package com.dallavan.hcn.pub.activity.consultation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.FamilymenberVo;
import com.dallavan.hcn.pub.aaa.activity.model.QuerySignInfoVo;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.ImageUpdataBean;
import com.dallavan.hcn.pub.model.consultation.AddConsultationResultBean;
import com.dallavan.hcn.pub.model.consultation.ConsultationBean;
import com.dallavan.hcn.pub.model.photo.PhotoBean;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dalroro.android.common.utils.ImageUtils;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.PhotoPicker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发起咨询2
 **/
public class AddConsultationAct2 extends BaseActivity implements View.OnClickListener {
    /**
     * Only the value "1" makes the remaining-count tip visible in findView; used and left are
     * shown only as text inside that tip.
     */
    public String countLimit;
    String used;
    String left;
    FamilymenberVo family;
    QuerySignInfoVo querySignInfoVo;
    QuerySignInfoVo.DocInfoBean docInfoBean;
    TextView tvName;//医生姓名
    TextView tvTeamName;//所属团队
    TextView tvJobTitle;//医生职称
    TextView tvAddress;//医生单位
    TextView tvNameJM;//家庭成员姓名
    EditText etMsg;
    ImageView[] images;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    ImageView img4;
    ImageView[] images_x;
    ImageView img1_x;
    ImageView img2_x;
    ImageView img3_x;
    ImageView img4_x;
    TextView tvMsgNum;//信息输入个数
    TextView tvImgNum;//图片数量
    TextView tvSubmit;//提交
    String msg;//咨询语
    TextView tvTips;//咨询次数显示
    /**
     * Number of filled image slots, from 0 to 4; it is also the index of the slot that shows the
     * add-picture placeholder while it is below 4.
     */
    int currentImg = 0;
    /**
     * Filled slots are always packed at the front (indices below currentImg); doImageDelete shifts
     * later paths left to keep that true.
     */
    String[] imagePath = new String[4];
    /**
     * Server file ids, filled by index as uploads succeed; a 0 means no id, and
     * AddConsultationTask skips those entries.
     */
    int[] fileIds = new int[4];
    AddConsultationTask addConsultationTask;
    UploadImage uploadImage;
    /**
     * Index of the image being uploaded in the sequential chain; UploadImage and the failure
     * dialog both read and advance it.
     */
    private int updateIndex = 0;

    RoundImageView head;
    RoundImageView headJM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: findView reads used, left and countLimit, so the extras must be read
        // first, and setData and setImages write into views that findView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_consultation);
        getIntentData();
        findView();
        setData();
        setImages();
        openNumCount();
    }

    private void getIntentData(){
        // The launching screen must supply all five extras; family and querySignInfoVo are
        // null-checked later, but countLimit is compared directly in findView.
        Bundle bundle = getIntent().getExtras();
        used = bundle.getString("used");
        left = bundle.getString("left");
        countLimit = bundle.getString("countLimit");
        family=(FamilymenberVo) bundle.getSerializable("family");
        querySignInfoVo = (QuerySignInfoVo) bundle.getSerializable("querySignInfoVo");
    }

    private void setData(){
        // The doctor header is filled only when sign info with a doctor is present, and
        // docInfoBean is set only here. The submit task and the history action later read
        // docInfoBean.
        if(querySignInfoVo!=null&&querySignInfoVo.getDocInfo()!=null) {
            docInfoBean = querySignInfoVo.getDocInfo();
            BitmapUtil.showNetWorkImage(baseContext, head, "http://app.health-portal.example/hcn-web/upload/"+docInfoBean.getAvatarFileId(), R.drawable.avatar_none_doctor);
            tvName.setText(docInfoBean.getName());
            tvTeamName.setText(docInfoBean.getTeamName());
            tvJobTitle.setText(docInfoBean.getJobTitle());
            tvAddress.setText(docInfoBean.getOrgName());
        }
        if(family!=null){
            tvNameJM.setText(family.getPersonName());
            BitmapUtil.showNetWorkImage(baseContext, headJM, "http://app.health-portal.example/hcn-web/upload/"+family.getAvatar(), R.drawable.consultation_head);
        }
    }

    @Override
    public void findView() {
        // Wires the action bar, looks up every view and registers this activity as the click
        // handler for the image slots, their delete buttons and submit.
        findActionBar();
        actionBar.setTitle("发起咨询");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        actionBar.setRefreshTextView("历史咨询", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                // Opens the history screen for the same member and doctor; docInfoBean can still
                // be null here because setData runs after findView.
                Bundle bundle = new Bundle();
                bundle.putSerializable("family",family);
                bundle.putSerializable("docInfoBean",docInfoBean);
                IntentHelper.openClass(AddConsultationAct2.this,ConsultationHistoryAct.class,bundle);
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        tvTips = (TextView) findViewById(R.id.tips);
        tvTips.setText("您已咨询过" + used + "次，还剩下"+left+"次机会");
        head = (RoundImageView) findViewById(R.id.head);
        tvName = (TextView) findViewById(R.id.name);
        tvTeamName = (TextView) findViewById(R.id.team_name);
        tvJobTitle = (TextView) findViewById(R.id.job_title);
        tvAddress = (TextView) findViewById(R.id.address);
        tvNameJM = (TextView) findViewById(R.id.name_jm);
        headJM = (RoundImageView) findViewById(R.id.head_jm);
        etMsg = (EditText) findViewById(R.id.msg);
        tvMsgNum = (TextView) findViewById(R.id.msg_num);
        img1 = (ImageView) findViewById(R.id.img1);
        img1_x = (ImageView) findViewById(R.id.img1_x);
        img2 = (ImageView) findViewById(R.id.img2);
        img2_x = (ImageView) findViewById(R.id.img2_x);
        img3 = (ImageView) findViewById(R.id.img3);
        img3_x = (ImageView) findViewById(R.id.img3_x);
        img4 = (ImageView) findViewById(R.id.img4);
        img4_x = (ImageView) findViewById(R.id.img4_x);
        tvImgNum = (TextView) findViewById(R.id.img_num);
        tvSubmit = (TextView) findViewById(R.id.submit);
        etMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps msg in sync with the field on every edit; the counter only displays the length
            // against 500 and does not cut the text.
            @Override
            public void afterTextChanged(Editable s) {
                int num = s.length();
                msg = s.toString();
                tvMsgNum.setText(num + "/500");
            }
        });
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        img1_x.setOnClickListener(this);
        img2_x.setOnClickListener(this);
        img3_x.setOnClickListener(this);
        img4_x.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        // Index i in images and images_x is the same slot as index i in imagePath, so these arrays
        // must stay in this order.
        images = new ImageView[]{img1, img2, img3, img4};
        images_x = new ImageView[]{img1_x, img2_x, img3_x, img4_x};
        if(countLimit.equals("1")){
            tvTips.setVisibility(View.VISIBLE);
        }else{
            tvTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each slot button opens the picker only when it is the placeholder or an empty slot
        // (currentImg at most its index); tapping a filled slot does nothing. The number passed to
        // the multi-picker is 4 minus the slot index, which is the free-slot count when the tapped
        // slot is the placeholder: with currentImg 2 the placeholder is img3, and tapping it
        // passes 2.
        switch (v.getId()) {
            case R.id.img1:
                if (currentImg > 0) {
                    return;
                }else{
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        PhotoPicker.chooseAlertMutilDialog(this, 4);
                    } else {
                        // Request code 7 is the value that onRequestPermissionsResult checks.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 7);
                    }
                }
                break;
            case R.id.img2:
                if (currentImg > 1) {
                    return;
                }else{
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        PhotoPicker.chooseAlertMutilDialog(this, 3);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 7);
                    }
                }
                break;
            case R.id.img3:
                if (currentImg > 2) {
                    return;
                }else{
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        PhotoPicker.chooseAlertMutilDialog(this, 2);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 7);
                    }
                }
                break;
            case R.id.img4:
                if (currentImg > 3) {
                    return;
                }else{
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        PhotoPicker.chooseAlertMutilDialog(this, 1);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 7);
                    }
                    }
                break;
            case R.id.img1_x:
                doImageDelete(0);
                break;
            case R.id.img2_x:
                doImageDelete(1);
                break;
            case R.id.img3_x:
                doImageDelete(2);
                break;
            case R.id.img4_x:
                doImageDelete(3);
                break;
            case R.id.submit:
                // Validation uses the trimmed text with newlines removed, so a message of only
                // spaces and line breaks is rejected.
                String content = etMsg.getText().toString().trim().replaceAll("\n","");
                if (StringUtil.isEmpty(content)) {
                    showToast("咨询内容不能为空");
                    return;
                }
                showLoadingDialog();
                // each submit uploads the images again from the first one
                updateIndex = 0;
                // Slot 0 being empty means no images at all because slots are packed, so the
                // request is sent straight away.
                if (!StringUtil.isEmpty(imagePath[0])) {
                    uploadImage = new UploadImage();
                    uploadImage.execute(imagePath[0]);
                } else {
                    addConsultationTask = new AddConsultationTask();
                    addConsultationTask.execute();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the tasks held in the fields are cancelled; each chained upload and the final
        // submit overwrite these fields, so the most recent task is the one cancelled.
        AsyncTaskUtil.cancelTask(addConsultationTask);
        AsyncTaskUtil.cancelTask(uploadImage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the camera permission is granted here, the single-choice picker dialog opens, not
        // the multi-choice dialog with a slot count.
        if (requestCode == 7) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                PhotoPicker.chooseAlertDialog(this);
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album results are handled whatever the result code, and camera results only on
        // RESULT_OK. Each branch turns the picked file into a thumbnail path and appends it at
        // currentImg.
        if (requestCode == PhotoPicker.REQUEST_ALBUM || (requestCode == PhotoPicker.REQUEST_CAMERA && resultCode == RESULT_OK)) {
            String realPath = PhotoPicker.getPickerImagePath(this, requestCode, data);
            String imagePath = ImageUtils.getThumbnails(realPath, "", 1);
            // An empty thumbnail path means nothing usable was produced, so no slot is used and
            // the views are left as they were.
            if (TextUtils.isEmpty(imagePath)) {
                return;
            } else {
                this.imagePath[currentImg] = imagePath;
                currentImg++;
            }
            setImages();
        } else if (requestCode == 4137 && resultCode == RESULT_OK) {
            List<PhotoBean> selectedPhotos = (List<PhotoBean>) data.getSerializableExtra("selectedPhoto");
            if (selectedPhotos == null || selectedPhotos.size() == 0) {
                showToast(getString(R.string.add_new_photo_failed));
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the image bounds are decoded, so no bitmap is loaded; a non-positive
                // outWidth means the file could not be read and that photo is skipped.
                options.inJustDecodeBounds = true;
                int selectedPosition = currentImg;
                for (int i = 0; i < selectedPhotos.size(); i++) {
                    PhotoBean photo = selectedPhotos.get(i);
                    BitmapFactory.decodeFile(photo.imagePath, options);
                    if (options.outWidth > 0) {
                        //取出屏幕大小尽量小
                        boolean isSmall = options.outHeight <= getScreenHeight(baseContext) && options.outWidth <= getScreenWidth(baseContext);
                        photo.imagePath = ImageUtils.getThumbnails(photo.imagePath, "", isSmall ? 1 : 0);
                        // The loop relies on the picker returning no more photos than there are
                        // free slots; the slot tap passes that count to the dialog.
                        this.imagePath[currentImg] = photo.imagePath;
                        currentImg++;
                    }
                }
                setImages();
            }
        }
    }

    private void setImages() {
        // Redraws all four slots from currentImg: filled slots show a 70dp thumbnail and a delete
        // button, the next slot shows the add-picture placeholder without a delete button, and
        // later slots are hidden. With currentImg 2, slots 0 and 1 show images, slot 2 is the
        // placeholder, slot 3 is hidden and the counter reads 2/4.
        for (int i = 0; i < currentImg; i++) {
            File file = new File(imagePath[i]);
            Picasso.with(getBaseContext())
                    .load(file).resize(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 70)).into(images[i]);
            images[i].setVisibility(View.VISIBLE);
            images_x[i].setVisibility(View.VISIBLE);
        }
        // With all four slots filled there is no placeholder slot, and the hiding loop below
        // starts at 5, so it does nothing.
        if (currentImg < 4) {
            images[currentImg].setVisibility(View.VISIBLE);
            Picasso.with(getBaseContext())
                    .load(R.drawable.add_picture).resize(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 70)).into(images[currentImg]);
            images_x[currentImg].setVisibility(View.GONE);
        }
        for (int i = 1 + currentImg; i < 4; i++) {
            if (i < 4) {
                images[i].setVisibility(View.GONE);
                images_x[i].setVisibility(View.GONE);
            }
        }
        tvImgNum.setText(currentImg + "/4");
    }

    private void doImageDelete(int position) {

        // Closes the gap left by the deleted path so filled slots stay packed: with paths [a, b,
        // c] and position 0 the array becomes [b, c, ""] and currentImg drops to 3 minus 1, which
        // is 2.
        for (int i = position; i < currentImg - 1; i++) {
            imagePath[i] = imagePath[i + 1];
        }
        currentImg--;
        imagePath[currentImg] = "";
        setImages();
    }

    private void showFailedDialog() {
        // Shown when an upload fails. Retry uploads the same updateIndex again, while cancel drops
        // that image and carries on with the rest of the chain.
        showDialog(baseContext, null, "图片上传失败，是否重新上传", "重新上传", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This retry task goes into a local variable and not the uploadImage field, so
                // onDestroy does not cancel it.
                UploadImage upload = new UploadImage();
                upload.execute(imagePath[updateIndex]);
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不再上传这张图片，接着上传后面的图片或提交咨询
                doImageDelete(updateIndex);
                // After the deletion, updateIndex points at the image that followed the dropped
                // one, so the chain resumes there, or submits when no filled slot remains from
                // that index onward.
                if (updateIndex < currentImg && !StringUtil.isEmpty(imagePath[updateIndex])) {
                    uploadImage = new UploadImage();
                    uploadImage.execute(imagePath[updateIndex]);
                } else {
                    addConsultationTask = new AddConsultationTask();
                    addConsultationTask.execute();
                }
                dialog.dismiss();
            }
        }, false);
    }

    /**
     * 提交发起咨询
     **/
    private class AddConsultationTask extends AsyncTask<Void, Void, ResultModel<AddConsultationResultBean>> {

        @Override
        protected void onPreExecute() {
            // The loading dialog was already opened by the submit click, and this call opens it
            // again before the request.
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<AddConsultationResultBean> doInBackground(Void... params) {
            // The request body is a list holding one map, with doctor id, member id, the logged-in
            // user's mpiId, the joined picture ids and the message.
            List<Object> models = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            map.put("doctorId", docInfoBean.getDoctorId());
            map.put("memberId", family.getMpiId());
            map.put("mpiId", LocalDataUtil.getInstance().getUserInfoVo().mpiId);
            // The ids are joined with commas, skipping zeros: fileIds {12, 0, 35, 0} gives
            // "12,35,", and the trailing comma is then cut to "12,35". When the first id is 0, an
            // empty string is sent without checking the other entries.
            if (fileIds[0] == 0) {
                map.put("pictureFileIdString", "");
            } else {
                String pictureFileIdString = "";
                for (int i = 0; i < fileIds.length; i++) {
                    if (fileIds[i] != 0) {
                        pictureFileIdString += fileIds[i];
                        pictureFileIdString += ",";
                    }
                }
                if (pictureFileIdString.length() > 0) {
                    map.put("pictureFileIdString", pictureFileIdString.substring(0, pictureFileIdString.length() - 1));
                } else {
                    map.put("pictureFileIdString", "");
                }
            }
            // The message sent comes from the text watcher's msg and is cleaned the same way as
            // the submit check: trimmed with newlines removed.
            map.put("serviceDesc", msg.trim().replaceAll("\n",""));
            models.add(map);
            return HttpApi2.parserData(AddConsultationResultBean.class, "*.jsonRequest", "pcn.imChatService", "pubTheme", models);
        }

        @Override
        protected void onPostExecute(ResultModel<AddConsultationResultBean> resultModel) {
            super.onPostExecute(resultModel);
            closeLoadingDialog();
            if (resultModel != null) {
                // A statue value of 1 is treated as success. Any other value shows the result's
                // own message, and a null result shows a generic failure toast.
                if (resultModel.statue == 1) {
                    AddConsultationResultBean obj = resultModel.data;
                    ConsultationBean bean = new ConsultationBean();
                    // Builds the record that the detail screen opens with: the new record's eId
                    // becomes serviceRecordId, and the target is the same doctor that the request
                    // was sent to.
                    bean.serviceRecordId = obj.eId;
                    bean.targetId=querySignInfoVo.getDocInfo().getDoctorId();
                    bean.targetType="031";
                    bean.status = "01";
                    bean.dob=family.getDob();
                    bean.sex=family.getSex();
                    bean.refRecordId=-1L;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("consultionbean", bean);
                    bundle.putSerializable("family",family);
                    bundle.putSerializable("docInfoBean",docInfoBean);
                    // gotype 1 tells the detail screen it was opened from a new consultation, per
                    // the inline note.
                    bundle.putInt("gotype",1);//1为发起咨询
                    IntentHelper.openClass(AddConsultationAct2.this, ConsultationInfoAct.class, bundle);
                    // This screen finishes right after starting the detail screen, so the tip
                    // update here is not what the user sees next.
                    tvTips.setText("您已咨询过" + used + "次，还剩下"+left+"次机会");
                    finish();
                }else{
                    resultModel.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "发起咨询失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class UploadImage extends AsyncTask<String, Object, ResultModel<ImageUpdataBean>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ImageUpdataBean> doInBackground(String... params) {
            // An empty or null path gives a null result, and onPostExecute treats that the same as
            // a failed upload.
            if (params[0] != null && params[0] != "")
                return HttpApi.postImage(ImageUpdataBean.class, "http://app.health-portal.example/hcn-web//upload", params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(ResultModel<ImageUpdataBean> resultModel) {
            if (resultModel != null) {
                if (resultModel.statue == 1) {
                    ImageUpdataBean picInfo = resultModel.data;
                    // The returned id is stored at the same index as the image path, so fileIds
                    // follows the image order in the slots.
                    fileIds[updateIndex] = picInfo.fileId;
                    updateIndex++;
                    // The chain ends at the first empty path or when updateIndex reaches
                    // currentImg. The consultation is then submitted with the ids collected so
                    // far.
                    if(updateIndex < currentImg && !StringUtil.isEmpty(imagePath[updateIndex])) {
                        uploadImage = new UploadImage();
                        uploadImage.execute(imagePath[updateIndex]);
                    }else{
                        addConsultationTask = new AddConsultationTask();
                        addConsultationTask.execute();
                    }
                } else {
                    // A failure leaves updateIndex on the failed image, so the dialog's retry and
                    // cancel actions both act on that slot.
                    showFailedDialog();
                    Toast.makeText(AddConsultationAct2.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                showFailedDialog();
                Toast.makeText(AddConsultationAct2.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void openNumCount() {
        // The click-count call needs both the member and their IdOrNo value; without either,
        // nothing is recorded.
        if(family==null){
            return;
        }
        if(family.getIdOrNo()==null){
            return;
        }
        countClickNum("家医咨询","AddConsultationAct2",family.getPersonName(),family.getIdOrNo());
    }
}
