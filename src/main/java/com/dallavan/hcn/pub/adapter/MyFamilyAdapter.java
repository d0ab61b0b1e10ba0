/*
 * Feeds family-member records into a list as recycled rows, each showing an avatar, name, masked
 * certificate number, relation tag and per-member actions. The owning MyFamilyActivity supplies
 * the inflater and starts every screen, and its del, showDialog and dialog members back the delete
 * and waiting-for-review actions. The data is swapped or grown through the add, update and remove
 * methods. Each of these calls notifyDataSetChanged so the list rebuilds its rows through getView.
 */
package com.dallavan.hcn.pub.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.my.card.MyCardsActivity;
import com.dallavan.hcn.pub.activity.my.family.GrowthCurveActivity;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyDetailActivity1;
import com.dallavan.hcn.pub.activity.my.family.VaccineActivity;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.LogUtil;
import com.dallavan.hcn.pub.util.Md5Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyFamilyAdapter extends BaseAdapter {
	/**
	 * Holds whatever list addData(List) was given, not a copy, so later edits here also change the
	 * caller's list.
	 */
	private List<FamilyVo> dataList;

	MyFamilyActivity baseActivity;

	private LayoutInflater mLayoutInflater;

	public MyFamilyAdapter(MyFamilyActivity baseActivity) {
		super();
		dataList = new ArrayList<FamilyVo>();
		this.baseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the contents wholesale; a null argument yields an empty list rather than a null
	 * field, which keeps getCount and getView from failing.
	 */
	public void addData(List<FamilyVo> datas) {
		if (datas != null) {
			this.dataList = datas;
		} else {
			this.dataList = new ArrayList<FamilyVo>();
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list; with null input the rows are still refreshed but nothing is
	 * added.
	 */
	public void addMoreData(List<FamilyVo> datas) {
		if (datas != null) {
			this.dataList.addAll(datas);
		}
		notifyDataSetChanged();
	}

	public void addData(FamilyVo familyVo) {
		dataList.add(familyVo);
		notifyDataSetChanged();
	}

	/**
	 * 编辑
	 */
	public void updateData(FamilyVo familyVo) {
		// Finds the entry through FamilyVo's equals; if no entry matches, the call does nothing
		// and no refresh happens.
		int index = dataList.indexOf(familyVo);
		if (-1 != index) {
			LogUtil.e("index" + index);
			dataList.set(index, familyVo);
			notifyDataSetChanged();
		}
	}

	public void remove(int position) {
		// The position must be a valid index, or List.remove throws IndexOutOfBoundsException.
		dataList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public FamilyVo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply row positions, so they shift after remove.
		return position;
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public RoundImageView iv_header;
		public TextView tv_name;
		public TextView apply_status;
		public TextView tv_idcard;
		public TextView tv_relation;
		public ImageView iv_delete;
		public TextView tv_cardmanger;

		public TextView tv_curve;
		public TextView tv_vaccine;

		public TextView tv_bottomLine;
		public LinearLayout ll_bottom;

		public LinearLayout ll_all;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = null;
		ViewHolder holder = null;
		// A fresh row is inflated and its views looked up once; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.layout_myfamily_item, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.apply_status = (TextView) view
					.findViewById(R.id.apply_status);
			holder.tv_idcard = (TextView) view.findViewById(R.id.tv_idcard);
			holder.tv_relation = (TextView) view.findViewById(R.id.tv_relation);
			holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			holder.iv_header = (RoundImageView) view
					.findViewById(R.id.iv_header);
			holder.tv_curve = (TextView) view.findViewById(R.id.tv_curve);
			holder.tv_vaccine = (TextView) view.findViewById(R.id.tv_vaccine);
			holder.ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
			holder.ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
			holder.tv_bottomLine = (TextView) view
					.findViewById(R.id.tv_bottomLine);
			holder.tv_cardmanger = (TextView) view
					.findViewById(R.id.tv_cardmanger);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		final FamilyVo item = dataList.get(position);

		// Rows are recycled, so every visibility and listener below is set on both branches to
		// clear state left by the member shown there before.
		holder.iv_header.resertStates();
		if (!StringUtil.isEmpty(item.avatar)) {
			String url = "http://app.health.example/hcn-web/upload/" + item.avatar + ","
					+ Md5Utils.encryptPhoto(item.avatar);
			BitmapUtil.showNetWorkImage(baseActivity, holder.iv_header, url, R.drawable.avatar_none);
		} else {
			holder.iv_header.setImageResource(R.drawable.avatar_none);
		}

		holder.tv_name.setText(item.personName);

		// Only status "1" shows the pending badge; INVISIBLE keeps its space so the layout does
		// not shift.
		if ("1".equals(item.status)) {// 状态，1：审核中，2：审核通过
			holder.apply_status.setVisibility(View.VISIBLE);
		} else {
			holder.apply_status.setVisibility(View.INVISIBLE);
		}

		if (item.certificate != null) {
			holder.tv_idcard.setText(getCardStr(item.certificate.certificateNo));
		}

		// Relation "0" gets the green tag and any other non-empty relation the orange one; the
		// label text comes from ModelCache.
		if (StringUtil.isEmpty(item.relation)) {
			holder.tv_relation.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_relation.setVisibility(View.VISIBLE);
			holder.tv_relation.setText(ModelCache.getInstance().getRelationName(
					item.relation));
			if ("0".equals(item.relation)) {
				holder.tv_relation
						.setBackgroundResource(R.drawable.myfamily_green_corners);
			} else {
				holder.tv_relation
						.setBackgroundResource(R.drawable.myfamily_orange_corners);
			}
		}

		// A delete button appears unless the relation is "0" or isDeleteStatus is "0"; a null
		// relation counts as deletable.
		if (!"0".equals(item.relation) && !"0".equals(item.isDeleteStatus)) {
			holder.iv_delete.setVisibility(View.VISIBLE);
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					baseActivity.del(item, position, item.mpiId);
				}
			});
		} else {
			holder.iv_delete.setVisibility(View.GONE);
		}

		int age = DateUtil.getAge(item.dob);

		// Members under seven years old, by DateUtil.getAge on the birth date, get the
		// growth-curve and vaccine actions; the bottom line and bar are hidden in both branches.
		if (age < 7) {
			holder.tv_curve.setVisibility(View.VISIBLE);
			// 生长曲线
			holder.tv_curve.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseActivity,
							GrowthCurveActivity.class);
					intent.putExtra("id", item.mpiId);
					intent.putExtra("sex", Integer.parseInt(item.sex));
					baseActivity.startActivity(intent);

				}
			});
			holder.tv_vaccine.setVisibility(View.VISIBLE);

			// 疫苗
			holder.tv_vaccine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseActivity,
							VaccineActivity.class);
					intent.putExtra("realname", item.personName);
					intent.putExtra("birthdate", item.dob);
					baseActivity.startActivity(intent);

				}
			});
			holder.tv_bottomLine.setVisibility(View.GONE);
			holder.ll_bottom.setVisibility(View.GONE);
		} else {
			holder.tv_curve.setVisibility(View.GONE);
			holder.tv_vaccine.setVisibility(View.GONE);
			holder.tv_bottomLine.setVisibility(View.GONE);
			holder.ll_bottom.setVisibility(View.GONE);
		}
		holder.tv_cardmanger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseActivity, MyCardsActivity.class);
				intent.putExtra("familyVo", item);
				baseActivity.startActivity(intent);
			}
		});
		holder.ll_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(baseActivity, "famMemberDetail");
				// Only status "2" opens the detail screen, passing the record and its row
				// position; any other status shows a dialog whose button closes the activity's
				// dialog.
				if ("2".equals(item.status)) {
					Intent intent = new Intent(baseActivity,
							MyFamilyDetailActivity1.class);
					intent.putExtra("vo", item);
					intent.putExtra("position", position);
					baseActivity.startActivity(intent);
				} else {
					baseActivity.showDialog("提示", "请等待审核", "确定", "",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									baseActivity.dialog.dismiss();
								}
							}, null);
				}

			}
		});
		return view;

	}

	/**
	 * 通过生日获取月份的函数
	 *
	 * @param sendtime
	 */
	public int getMonthCount(long sendtime) {
		// Counts whole days elapsed since the given millisecond time, then whole 30-day months;
		// for example 95 days gives 95 / 30 = 3.
		long longtime = System.currentTimeMillis() - sendtime;
		int days = (int) (longtime / (1000 * 60 * 60 * 24));
		int month = days / 30;
		return month;
	}

	/**
	 * Masks the last four characters; "123456789" becomes "12345" followed by "****". Null, empty
	 * or input of four characters or fewer gives "" so nothing is shown.
	 */
	public String getCardStr(String cardidCode) {
		if (StringUtil.isEmpty(cardidCode)) {
			return "";
		}
		if (cardidCode.length() <= 4) {
			return "";
		}
		try {
			return cardidCode.substring(0, cardidCode.length() - 4) + "****";
		} catch (Exception e) {
			return "";
		}
	}
}
