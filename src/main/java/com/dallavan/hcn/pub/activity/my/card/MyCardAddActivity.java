/*
 * Lets the user enter a card number, pick a card type and, for some types, a city or hospital,
 * then submits the card to the hcn.person addCard service. Choices made on other screens arrive as
 * broadcasts. The receiver writes both the screen fields (cardTypeResult, cityResult, hosVo) and
 * the pending CardVo vo, so vo holds what GetTask will send. The submit action checks the number
 * and the source that the chosen type requires, then starts GetTask. On success GetTask broadcasts
 * the saved card so the card list can append it, and closes the screen.
 */
package com.dallavan.hcn.pub.activity.my.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.RegionCache;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.my.CardVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.region.BaseRegionVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加卡
 */
public class MyCardAddActivity extends BaseActivity {

    RelativeLayout layout1, layout2;
    EditText card;
    ImageView cardclear;

    TextView cardText;
    /**
     * Last card type chosen. Its index decides which source submit requires. It stays null when a
     * card was passed in and no type broadcast has arrived yet.
     */
    ChoiceItem cardTypeResult;
    /**
     * City used for type "01". Its regionCode and city are copied into vo.source and
     * vo.sourceText.
     */
    BaseRegionVo cityResult;
    TextView address;
    /**
     * Hospital used for type "02". Its orgId and fullName become vo.source and vo.sourceText.
     */
    HosVo hosVo;

    /**
     * Kept so onDestroy can cancel a submission that is still running.
     */
    GetTask task;
    CardVo vo;//编辑传过来的卡，可以用来判断是新增还是编辑
    FamilyVo familyVo;//传递进来的联系人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_add);

        // Read before findView so the title can tell adding from editing: a null vo here means a
        // new card.
        vo = (CardVo) getIntent().getSerializableExtra("vo");
        familyVo = (FamilyVo) getIntent().getSerializableExtra("familyVo");

        findView();
        setClick();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavan.mhealthp.my.card.add.cardtype");
        filter.addAction("com.dallavan.mhealthp.my.card.add.city");
        filter.addAction("com.dallavan.mhealthp.my.card.add.hos");
        // The picker screens send their results through these actions, so the receiver must be
        // registered before they open. onDestroy unregisters it.
        registerReceiver(broadcastReceiver, filter);

        // A new card defaults to type "01" with the city named 武汉市 as its source, so submitting
        // without opening any picker passes the source check. regionCode is read at once, so this
        // relies on RegionCache finding that name.
        if (vo == null) {
            vo = new CardVo();
            vo.cardType = "01";
            vo.cardTypeText = "社保卡";
            cardTypeResult = new ChoiceItem(vo.cardType, vo.cardTypeText);
            cityResult = RegionCache.getInstance().getCityVoByName("武汉市");
            vo.source = cityResult.regionCode;
            vo.sourceText = cityResult.city;
        }
    }

    private void setClick() {
        card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has text. When empty it is INVISIBLE
                // rather than GONE, so the row keeps its layout.
                if (card.getText().toString().length() == 0) {
                    cardclear.setVisibility(View.INVISIBLE);
                } else {
                    cardclear.setVisibility(View.VISIBLE);
                }
            }
        });

        cardclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the icon again.
                card.setText("");
            }
        });
    }

    /**
     * 初始化控件
     */
    @Override
    public void findView() {
        findActionBar();
        if (vo == null) {
            actionBar.setTitle("新增卡");
        } else {
            actionBar.setTitle("编辑卡");
        }
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                // The keyboard is hidden only when a view has focus and a window token, because
                // hideSoftInputFromWindow needs that token.
                if (getCurrentFocus() != null
                        && getCurrentFocus().getWindowToken() != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus()
                                    .getWindowToken(),
                            0);
                }

                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        actionBar.setRefreshTextView("提交", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                // Checks stop at the first failure: empty number, then a length outside 4 to 50,
                // then the source the type needs. For example "123" is rejected and "1234" passes
                // the length check.
                String id = card.getText().toString();
                if (StringUtil.isEmpty(id)) {
                    Toast.makeText(baseContext, "卡号为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                } else if (id.length() < 4 || id.length() > 50) {
                    Toast.makeText(baseContext, "卡号数范围必须在4到50位之间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // cardNo is written before the source checks, so a failed check still leaves the
                // typed number in vo.
                vo.cardNo = id;
                // Type "01" needs a city and "02" a hospital. Any other type, or a null
                // cardTypeResult, skips the source check.
                if (cardTypeResult != null && "01".equals(cardTypeResult.index)) {
                    if (cityResult == null) {
                        Toast.makeText(baseContext, "归属地为空，请选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (cardTypeResult != null && "02".equals(cardTypeResult.index)) {
                    if (hosVo == null) {
                        Toast.makeText(baseContext, "所属医院为空，请选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                task = new GetTask();
                // doInBackground ignores this parameter and sends the fields of vo instead.
                task.execute(card.getText().toString());
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });

        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        layout2 = (RelativeLayout) findViewById(R.id.layout2);
        card = (EditText) findViewById(R.id.card);
        cardclear = (ImageView) findViewById(R.id.cardclear);
        cardText = (TextView) findViewById(R.id.cardText);
        address = (TextView) findViewById(R.id.address);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending submit. Nulling the receiver after unregistering keeps it from being
        // unregistered twice.
        AsyncTaskUtil.cancelTask(task);
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * 接收卡类型、归属地和医院选择结果的广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every picker result also updates vo, so the request matches what the screen shows.
            if ("com.dallavan.mhealthp.my.card.add.cardtype".equals(intent.getAction())) {
                cardTypeResult = (ChoiceItem) intent.getSerializableExtra("result");
                cardText.setText(cardTypeResult.itemName);
                // Choosing "01" always resets the source to the city named 武汉市, discarding an
                // earlier city or hospital choice.
                if ("01".equals(cardTypeResult.index))//社保卡
                {
                    address.setText("武汉市");
                    cityResult = RegionCache.getInstance().getCityVoByName("武汉市");
                    vo.source = cityResult.regionCode;
                    vo.sourceText = cityResult.city;

                    vo.cardType = cardTypeResult.index;
                    vo.cardTypeText = cardTypeResult.itemName;
                } else if ("02".equals(cardTypeResult.index))
                {
                    // For "02" only the prompt changes, and vo.source keeps its previous value
                    // until a hospital broadcast arrives. Submit still requires hosVo to be set.
                    address.setText("选择医院");

                    vo.cardType = cardTypeResult.index;
                    vo.cardTypeText = cardTypeResult.itemName;
                }
            } else if ("com.dallavan.mhealthp.my.card.add.city".equals(intent.getAction())) {
                // This action carries its value under the key "vo"; the other two use "result".
                cityResult = (BaseRegionVo) intent.getSerializableExtra("vo");
                vo.source = cityResult.regionCode;
                vo.sourceText = cityResult.city;
                address.setText(cityResult.city);
            } else if ("com.dallavan.mhealthp.my.card.add.hos".equals(intent.getAction())) {
                hosVo = (HosVo) intent.getSerializableExtra("result");
                // The hospital's orgId and fullName overwrite any city source held in vo.
                vo.source = hosVo.orgId;
                vo.sourceText = hosVo.fullName;
                address.setText(hosVo.fullName);
            }
        }
    };

    /**
     * 提交新增卡
     */
    class GetTask extends AsyncTask<String, Object, ResultModel<NullModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            // Arguments for the service: first the mpiId of the family member passed in, else of
            // the logged-in user, then a map of the card fields. If neither is set, only the map
            // is sent.
            ArrayList<Object> list = new ArrayList<Object>();
            if (familyVo != null) {
                list.add(familyVo.mpiId);
            } else if (AppApplication.userInfoVo != null) {
                list.add(AppApplication.userInfoVo.mpiId);
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("cardNo", vo.cardNo);
            map.put("source", vo.source);
            map.put("sourceText", vo.sourceText);
            map.put("cardType", vo.cardType);
            map.put("cardTypeText", vo.cardTypeText);
            list.add(map);
            // The request runs on this background thread, and the parsed result goes to
            // onPostExecute.
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.person", "addCard", list);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            closeLoadingDialog();
            if (result != null) {
                // statue 1 means saved. Any other value shows the server message through
                // showToast. A null result only closes the loading dialog.
                if (result.statue == 1) {
                    Toast.makeText(baseContext, "保存卡成功", Toast.LENGTH_SHORT).show();
                    // The saved card travels under the extra key "familyVo", the key
                    // MyCardsActivity reads for this action. setPackage limits delivery to this
                    // app.
                    Intent intent = new Intent("com.dallavan.mhealthp.my.card.add");
                    intent.setPackage(getPackageName());
                    intent.putExtra("familyVo", vo);
                    sendBroadcast(intent);
                    back();
                } else {
                    result.showToast(baseContext);
                }
            }
        }
    }

}
