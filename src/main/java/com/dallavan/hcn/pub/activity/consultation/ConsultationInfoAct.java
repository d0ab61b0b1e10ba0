/*
 * Shows the messages of one consultation and lets the user add text messages. On start,
 * GetRecordsTask loads the records by serviceRecordId and only then creates the adapter, so the
 * send button does nothing until that load succeeds. A sent message is appended to the adapter's
 * list at once with state 1. SendTask then sets it to 0 with the server's id and time, or to 2 on
 * failure. Tapping the status icon of a state-2 message runs the same send again on that object.
 */
package com.dallavan.hcn.pub.activity.consultation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.pulltorefresh.PullToRefreshListView;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dalroro.android.common.ALDBaseAdapter;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.QuerySignInfoVo;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.RecordMessageAdapter;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.consultation.ConsultationBean;
import com.dallavan.hcn.pub.model.consultation.ConsultationListVo;
import com.dallavan.hcn.pub.util.MessageVoiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家医咨询：咨询详情。extras "consultionbean"（咨询主题）、"family"、"docInfoBean"、"gotype"（1 为刚发起的咨询）。
 * 列出咨询中的往来记录；咨询中可以继续发文字，发送失败的点状态图标重发。
 */
public class ConsultationInfoAct extends BaseActivity {
    ConsultationBean consultationBean;
    PullToRefreshListView listView;
    EditText etContent;
    RecordMessageAdapter adapter;
    MessageVoiceUtils voiceUtils = new MessageVoiceUtils();
    GetRecordsTask getRecordsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_info);
        // Must be present: findView reads its status and doctorName, and both tasks read its
        // serviceRecordId.
        consultationBean = (ConsultationBean) getIntent().getSerializableExtra("consultionbean");
        findView();
        getRecordsTask = new GetRecordsTask();
        getRecordsTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getRecordsTask);
        // The voice player is shared with the adapter, so stopping it here ends any playback when
        // the screen closes.
        voiceUtils.stop();
    }

    public PullToRefreshListView getListView() {
        return listView;
    }

    @Override
    public void findView() {
        findActionBar();
        QuerySignInfoVo.DocInfoBean doc = (QuerySignInfoVo.DocInfoBean) getIntent().getSerializableExtra("docInfoBean");
        // Title priority: the doctor's name from the "docInfoBean" extra, else the consultation's
        // doctorName, else "咨询详情" when that name is empty.
        actionBar.setTitle(doc != null ? doc.getName() : StringUtil.isEmpty(consultationBean.doctorName) ? "咨询详情" : consultationBean.doctorName);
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
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        etContent = (EditText) findViewById(R.id.et_content);
        // 已结束的咨询只能查看
        findViewById(R.id.ll_send).setVisibility("01".equals(consultationBean.status) ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString().trim();
                // Blank or whitespace-only text is ignored, as is any tap before the records have
                // loaded and the adapter exists.
                if (StringUtil.isEmpty(content) || adapter == null) {
                    return;
                }
                // The message is built locally with the fixed codes "01" and "041" and the user's
                // name. It is added to the adapter's list before sending so it is listed before
                // the reply.
                ConsultationListVo vo = new ConsultationListVo();
                vo.contentType = "01";
                vo.operaterType = "041";
                vo.content = content;
                vo.operateUserName = AppApplication.userInfoVo.personName;
                adapter.getAllList().add(vo);
                etContent.setText("");
                send(vo);
            }
        });
    }

    private void send(ConsultationListVo vo) {
        // State 1 marks the message as in flight until SendTask sets it to 0 or 2. The list is
        // refreshed before the request starts.
        vo.state = 1;
        adapter.refreshSelectLast();
        // Each send gets its own task, which holds the message object and updates it in place when
        // the reply arrives.
        new SendTask(vo).execute();
    }

    private class GetRecordsTask extends AsyncTask<Void, Void, ResultModel<List<ConsultationListVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<ConsultationListVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            list.add(consultationBean.serviceRecordId);
            // The only parameter is the consultation's serviceRecordId, passed positionally.
            return HttpApi2.parserArray(ConsultationListVo.class, "*.jsonRequest", "pcn.imChatService", "queryChatRecord", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<ConsultationListVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1) {
                // The adapter is built only after a successful load. A null list becomes an empty
                // one, and "gotype" defaults to 0 when absent.
                adapter = new RecordMessageAdapter(ConsultationInfoAct.this,
                        result.list == null ? new ArrayList<ConsultationListVo>() : result.list,
                        consultationBean, getIntent().getIntExtra("gotype", 0));
                adapter.setVoiceUtils(voiceUtils);
                adapter.setOnItemPartClickListener(new ALDBaseAdapter.OnItemPartClickListener<ConsultationListVo>() {
                    @Override
                    public void onItemPartClick(View view, ConsultationListVo item, int position) {
                        // Only a tap on the status icon of a failed message (state 2) resends.
                        // Taps elsewhere, or on messages that are sending or sent, do nothing
                        // here.
                        if (view.getId() == R.id.msg_status && item.state == 2) {
                            send(item);
                        }
                    }
                });
                listView.getRefreshableView().setAdapter(adapter);
                adapter.refreshSelectLast();
            } else {
                result.showToast(baseContext);
            }
        }
    }

    private class SendTask extends AsyncTask<Void, Void, ResultModel<ConsultationListVo>> {
        private final ConsultationListVo vo;

        SendTask(ConsultationListVo vo) {
            this.vo = vo;
        }

        @Override
        protected ResultModel<ConsultationListVo> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            map.put("serviceRecordId", consultationBean.serviceRecordId);
            map.put("contentType", vo.contentType);
            map.put("content", vo.content);
            list.add(map);
            // The message goes as a single map in the parameter list, carrying serviceRecordId,
            // contentType and content.
            return HttpApi2.parserData(ConsultationListVo.class, "*.jsonRequest", "pcn.imChatService", "sendMessage", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ConsultationListVo> result) {
            super.onPostExecute(result);
            // Success needs both statue 1 and a returned record. Otherwise the message is marked 2
            // and the server's message is shown, which leaves it open to a resend from its status
            // icon.
            if (result.statue == 1 && result.data != null) {
                vo.state = 0;
                vo.consultRecordId = result.data.consultRecordId;
                vo.operateTime = result.data.operateTime;
            } else {
                vo.state = 2;
                result.showToast(baseContext);
            }
            // The list is redrawn on both outcomes so the message's new state is shown.
            adapter.refresh();
        }
    }
}
