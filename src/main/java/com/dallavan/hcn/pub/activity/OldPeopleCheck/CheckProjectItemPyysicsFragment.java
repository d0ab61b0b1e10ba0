/*
 * Shows one examination result from a physical-check record. newInstance packs a tag and the
 * record into the fragment's arguments, and onCreateView reads them back before inflating the
 * layout. onActivityCreated then uses both fields and mainView to fill the name and content text
 * views. The tag's name decides which result-description field of the record is shown.
 */
package com.dallavan.hcn.pub.activity.OldPeopleCheck;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvomex.ylibs.core.BaseFragment;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.OldPeopleCheckPyysicstVo;
import com.dallavan.hcn.pub.model.TagVo;
import com.app.tanklib.util.StringUtil;

public class CheckProjectItemPyysicsFragment extends BaseFragment{
    public View mainView;
    TagVo tagVo;
    OldPeopleCheckPyysicstVo mOldPeopleCheckPyysicstVo;

    /**
     * The tag goes under "key1" and the record under "key2"; initUI reads them back with the same
     * keys, so the two must stay in step.
     */
    public static CheckProjectItemPyysicsFragment newInstance(OldPeopleCheckPyysicstVo physicalExamination, TagVo tag) {
        CheckProjectItemPyysicsFragment newFragment = new CheckProjectItemPyysicsFragment();
        Bundle args = new Bundle();
        args.putSerializable("key1", tag);
        args.putSerializable("key2", physicalExamination);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflation, and mainView is kept in a field because
        // onActivityCreated, which runs after this method, looks up the text views through it.
        initUI();
        mainView = inflater.inflate(R.layout.item_pyysics_check, container, false);
        return mainView;
    }

    protected void initUI() {
        tagVo = (TagVo) getArguments().getSerializable("key1");
        mOldPeopleCheckPyysicstVo = (OldPeopleCheckPyysicstVo) getArguments().getSerializable("key2");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(tagVo!=null&&!StringUtil.isEmpty(tagVo.tagName)){  //类型名字
            TextView tv_check_name = (TextView) mainView.findViewById(R.id.tv_check_name);
            TextView tv_check_content=(TextView)mainView.findViewById(R.id.tv_check_content);

            // Each of the three fixed labels shows its own description field of the record; any
            // other tag name leaves both text views as inflated.
            if("心电图".equals(tagVo.tagName)){
                tv_check_name.setText("心电图");
                tv_check_content.setText(mOldPeopleCheckPyysicstVo.ecgResultDesc);
            }else if("胸部正位X光摄影".equals(tagVo.tagName)){
                tv_check_name.setText("胸部正位X光摄影");
                tv_check_content.setText(mOldPeopleCheckPyysicstVo.xResultDesc);
            }else if("腹部彩超".equals(tagVo.tagName)){
                tv_check_name.setText("腹部彩超");
                tv_check_content.setText( mOldPeopleCheckPyysicstVo.fbResultDesc);
            }
        }
    }
}
