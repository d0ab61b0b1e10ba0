/*
 * Lists one row per message category, with a pull-down to refresh and no load-more. GetMessageTask
 * fetches the rows and hands them to the adapter. The adapter's delete callback starts DeleteTask
 * with the row's businessType, and a successful delete starts GetMessageTask again, so the list
 * always comes from the server and is never edited in place.
 */
package com.dallavan.hcn.pub.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.adapter.MessageAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.message.MessageVo;
import com.dallavan.hcn.pub.view.FlingWaterDropListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表：每类消息一行（最近一条、未读数），左滑删除这一类
 */
public class MessageFragment extends BaseFragment implements WaterDropListView.IWaterDropListViewListener {

    private FlingWaterDropListView listView;
    private MessageAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_message, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (FlingWaterDropListView) mainView.findViewById(R.id.lv_message);
        adapter = new MessageAdapter(getActivity(), this, listView);
        adapter.setDeleClick(new MessageAdapter.DeleClick() {
            @Override
            public void deleClick(MessageVo vo) {
                // Deletes by businessType, so the whole category is removed, not one message.
                new DeleteTask().execute(vo.businessType);
            }
        });
        listView.setAdapter(adapter);
        listView.setWaterDropListViewListener(this);
        // The list has only one page; onLoadMore is left empty.
        listView.setPullLoadEnable(false);
        // The first load starts once the activity exists; every later load comes from a pull-down
        // or a delete.
        new GetMessageTask().execute();
    }

    @Override
    public void onRefresh() {
        new GetMessageTask().execute();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }

    class GetMessageTask extends AsyncTask<Void, Void, ResultModel<ArrayList<MessageVo>>> {

        @Override
        protected ResultModel<ArrayList<MessageVo>> doInBackground(Void... params) {
            // The call is sent without parameters.
            return HttpApi.parserArray(MessageVo.class, "*.jsonRequest", "hcn.notification", "getAllNotificationCount", null);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<MessageVo>> result) {
            // Ends the pull-down animation whether the request worked or not.
            listView.stopRefresh();
            if (result.statue == 1) {
                // A missing list is handled as an empty one, so the adapter is still updated and
                // the empty hint shows.
                List<MessageVo> list = result.list == null ? new ArrayList<MessageVo>() : result.list;
                adapter.addData(list);
                // The fragment may already be detached when the reply arrives; the toast is
                // skipped then.
                if (list.isEmpty() && getActivity() != null) {
                    Toast.makeText(getActivity(), "暂无消息", Toast.LENGTH_SHORT).show();
                }
            } else {
                result.showToast(getActivity());
            }
        }
    }

    // 删除一类消息后重新取列表
    class DeleteTask extends AsyncTask<String, Void, ResultModel<NullModel>> {

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            List<Object> list = new ArrayList<>();
            // The request's only argument is the businessType string.
            list.add(params[0]);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.notification", "removeNotificationByBusinessType", list);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            if (result.statue == 1) {
                // After a delete the list is fetched again instead of removing the row locally.
                new GetMessageTask().execute();
            } else {
                result.showToast(getActivity());
            }
        }
    }
}
