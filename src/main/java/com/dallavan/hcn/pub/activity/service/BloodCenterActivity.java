/*
 * Shows the blood donation service home screen: findView sets up the action bar and registers this
 * activity as the click handler for nine rows, and onClick maps each row id to an action. Most
 * rows open WebActivity with three extras: a url, a title and an "old_man" string naming the row.
 * The rank row only shows a toast. The registration row first requires login, then builds its url
 * from AES-encrypted values.
 */
package com.dallavan.hcn.pub.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.util.AESCipher;
import com.zalsarel.android.api.utils.ToastUtil;

/**
 * 描述：献血服务首页
 */
public class BloodCenterActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView runs, because findView looks up the rows and the
        // action bar inside it.
        setContentView(R.layout.act_blood_center);
        findView();


    }

    @Override
    public void findView() {
        // Called before actionBar is used on the next lines, so the title and back action are
        // applied to the bar of this layout.
        findActionBar();
        actionBar.setTitle("献血服务");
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
        // Passing this with each row id routes taps on these rows to onClick, whose switch handles
        // the same ids.
        $(R.id.rl_blood_news, this);//血情公告
        $(R.id.rl_blood_record, this);//我的献血记录
        $(R.id.rl_blood_regist, this);//我要献血
        $(R.id.rl_blood_return, this);//血费报销
        $(R.id.rl_blood_location, this);//今日献血点
        $(R.id.rl_blood_rank, this);//爱心排行榜
        $(R.id.rl_blood_donate, this);//献血流程

        //志愿者服务
        $(R.id.rl_blood_volunteer, this);
        //检验报告
        $(R.id.rl_blood_report, this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the ids registered in findView; any other id falls through to
        // default and nothing happens.
        switch (v.getId()) {
            case R.id.rl_blood_donate://献血流程
                Intent intent_blood_donate = new Intent(baseContext, WebActivity.class);
                intent_blood_donate.putExtra("url", "http://wx.whblood.org.cn/app/index.php?i=1&j=1&c=entry&id=3&do=detail&m=news&wxref=mp.weixin.qq.com#wechat_redirect");
                intent_blood_donate.putExtra("title", "献血流程");
                // The "old_man" extra carries the row's id name as plain text, next to the url and
                // title that WebActivity receives.
                intent_blood_donate.putExtra("old_man", "rl_blood_donate");
                startActivity(intent_blood_donate);
                break;
            case R.id.rl_blood_location://今日献血点
                Intent intent_blood_location = new Intent(baseContext, WebActivity.class);
                intent_blood_location.putExtra("url", "http://wx.whblood.org.cn/app/index.php?i=1&c=entry&m=blood_attach&do=donate&wxref=mp.weixin.qq.com#wechat_redirect");
                intent_blood_location.putExtra("title", "今日献血点");
                intent_blood_location.putExtra("old_man", "rl_blood_location");
                startActivity(intent_blood_location);
                break;
            case R.id.rl_blood_record://我的献血记录
                Intent intent_blood_record = new Intent(baseContext, WebActivity.class);
                intent_blood_record.putExtra("url", "http://wx.whblood.org.cn/app/index.php?i=1&c=entry&m=blood_attach&do=record");
                intent_blood_record.putExtra("title", "献血记录");
                intent_blood_record.putExtra("old_man", "rl_blood_record");
                startActivity(intent_blood_record);
                break;
            case R.id.rl_blood_return://血费报销
                Intent intent_blood_return = new Intent(baseContext, WebActivity.class);
                intent_blood_return.putExtra("url", "http://78bd.cn/U6V7Mb");
                intent_blood_return.putExtra("title", "血费报销");
                intent_blood_return.putExtra("old_man", "rl_blood_return");
                startActivity(intent_blood_return);
                break;
            case R.id.rl_blood_regist://我要献血
                // When isLogin reports false, the method returns before any intent is built, so
                // nothing opens from this row.
                if(!isLogin(v)){
                    return;
                }
                Intent intent_blood = new Intent(baseContext, WebActivity.class);
                String url;
                String encrypt_useragent;
                String encrypt_phone;
                try {
                    // The fixed user-agent text and AppApplication.phone are encrypted with the
                    // same key, and both results go into the query string below.
                    encrypt_useragent = AESCipher.aesEncryptString("jkwuhan", "YOUR_AES_KEY_16B");
                    encrypt_phone = AESCipher.aesEncryptString(AppApplication.phone, "YOUR_AES_KEY_16B");
                    // The two encrypted strings are appended as they are, as the useragent and
                    // tel_no query parameters.
                    url = "https://www.17donor.com/registration/wuhan/step1?" + "useragent=" + encrypt_useragent + "&tel_no=" + encrypt_phone;
                    intent_blood.putExtra("url", url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent_blood.putExtra("title", "献血自助登记");
                // show_close is set only for this page and the report page; the other web pages
                // are opened without it.
                intent_blood.putExtra("show_close",true);
                intent_blood.putExtra("old_man", "rl_blood_regist");
                startActivity(intent_blood);
                break;
            case R.id.rl_blood_news://血情公告
                Intent intent_blood_news = new Intent(baseContext, WebActivity.class);
                intent_blood_news.putExtra("url", "https://applet.health-portal.example/affiche/index.html#/affiche");
                intent_blood_news.putExtra("title", "血情公告");
                intent_blood_news.putExtra("old_man", "rl_blood_news");
                startActivity(intent_blood_news);
                break;
            case R.id.rl_blood_rank://爱心排行榜
                // This row opens no page; it only shows a toast.
                ToastUtil.showToast(baseContext, "敬请期待");
                break;
            case R.id.rl_blood_volunteer://志愿者服务
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("url", "http://wx.whblood.org.cn/app/index.php?i=1&c=site&a=site&do=list&fid=5&id=33&wxref=mp.weixin.qq.com#wechat_redirect");
                intent.putExtra("title", "志愿者服务");
                intent.putExtra("old_man", "rl_blood_volunteer");
                startActivity(intent);
                break;
            case R.id.rl_blood_report:
                Intent intent_blood_report = new Intent(baseContext, WebActivity.class);
                intent_blood_report.putExtra("url", "https://print.china-xianxue.com/index.php/site/wesite_page/index?pn_id=161&source_id=99&ct_id=371&page_id=234&st_id=1&okcode=YOUR_OKCODE");
                intent_blood_report.putExtra("title", "血液报告");
                intent_blood_report.putExtra("old_man", "rl_blood_news");
                intent_blood_report.putExtra("show_close",true);
                startActivity(intent_blood_report);
                break;
            default:
                break;
        }
    }
}
