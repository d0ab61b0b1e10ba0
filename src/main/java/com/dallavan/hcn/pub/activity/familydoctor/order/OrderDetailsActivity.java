/*
 * Shows the history of one family doctor appointment as a vertical run of cards, and lets the
 * resident cancel it while it waits for confirmation. onCreate reads the OrderRecoedVo passed in
 * the intent, wires the views, shows a loading dialog and starts OrderDetailsTask, which fetches
 * the appointment, confirmation, service and cancellation blocks by appointment id. The status in
 * the fetched appointment block decides which create* builders run; each builder appends one card
 * to layApp in the order the steps happened, and only the last card is highlighted in orange.
 * Tapping tv_del runs DelOrderTask, which on success redraws the cards as cancelled and posts an
 * OrderRecordEvent.
 */
package com.dallavan.hcn.pub.activity.familydoctor.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.familydoctor.OrderDetailsAppointmentVo;
import com.dallavan.hcn.pub.activity.familydoctor.OrderDetailsCancelVo;
import com.dallavan.hcn.pub.activity.familydoctor.OrderDetailsConfirmVo;
import com.dallavan.hcn.pub.activity.familydoctor.OrderDetailsServiceVo;
import com.dallavan.hcn.pub.activity.familydoctor.OrderDetailsVo;
import com.dallavan.hcn.pub.activity.familydoctor.OrderRecoedVo;
import com.dallavan.hcn.pub.activity.familydoctor.OrderRecordEvent;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 预约详情
 *
 */
public class OrderDetailsActivity extends BaseActivity {
	private OrderDetailsTask orderDetailsTask;
	private DelOrderTask delOrderTask;

	/**
	 * Record passed in by the caller. Both tasks read its apptId. Its apptStatus is overwritten
	 * from the server and again on a successful cancel, so it holds this screen's current status.
	 */
	private OrderRecoedVo orderRecoedVo;
	/**
	 * These four blocks are filled from the details response. The cancel path reuses appointment
	 * to redraw its card, so the details must have loaded before a cancel can be shown.
	 */
	public OrderDetailsAppointmentVo appointment;// 申请预约
	public OrderDetailsCancelVo cancelappoints;// 放弃本人预约
	public OrderDetailsServiceVo excuteeappoints;// 已服务，执行预约
	public OrderDetailsConfirmVo sureappoints;// 用户确认预约

	/**
	 * Header image whose drawable is set to match the current status.
	 */
	private ImageView iv_tag;
	/**
	 * Cancel button. It is made visible only in the waiting-for-confirmation state and hidden
	 * again after a successful cancel.
	 */
	private TextView tv_del;
	/**
	 * Container that the status cards are appended to, top to bottom.
	 */
	private LinearLineWrapLayout layApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order_details);
		// The caller must put the record under the key "OrderRecoedVo"; both tasks read its
		// apptId, so it is read before taskOrderDetails runs.
		this.orderRecoedVo = (OrderRecoedVo) getIntent().getSerializableExtra("OrderRecoedVo");
		this.findView();

		// OrderDetailsTask.onPostExecute closes this dialog first, whatever the result.
		this.showLoadingDialog();
		this.taskOrderDetails();
	}

	@Override
	public void findView() {
		this.findActionBar();
		this.actionBar.setTitle("预约详情");
		this.actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				back();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});

		this.iv_tag = (ImageView) this.findViewById(R.id.iv_tag);
		this.tv_del = (TextView) this.findViewById(R.id.tv_del);
		this.layApp = (LinearLineWrapLayout) this.findViewById(R.id.layApp);

		// Each tap opens the loading dialog and starts a new DelOrderTask.
		this.tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDetailsActivity.this.taskDelOrder();
			}
		});
	}

	/**
	 * 预约记录分割线
	 *
	 * @return
	 */
	private View createAppointment(OrderDetailsAppointmentVo appointment, boolean high) {
		// The card is inflated without a parent, so its layout params are set here: full width and
		// wrap height inside LinearLineWrapLayout.
		LinearLayout viewDetails = (LinearLayout) View.inflate(
				this.baseContext, R.layout.item_order_details_appointment,
				null);
		LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tv_tag = (TextView) viewDetails
				.findViewById(R.id.tv_appointment_tag);
		ImageView iv_tag = (ImageView) viewDetails
				.findViewById(R.id.iv_appointment_tag);
		TextView tv_time = (TextView) viewDetails
				.findViewById(R.id.tv_appointment_time);
		TextView tv_personname = (TextView) viewDetails
				.findViewById(R.id.tv_appointment_person);
		TextView tv_teamname = (TextView) viewDetails
				.findViewById(R.id.tv_appointment_team);
		TextView tv_spPackName = (TextView) viewDetails
				.findViewById(R.id.tv_appointment_package);
		TextView tv_spName = (TextView) viewDetails
				.findViewById(R.id.tv_appointment_item);
		TextView tv_servceDate = (TextView) viewDetails
				.findViewById(R.id.tv_appointment_time_service);
		TextView tv_remark = (TextView) viewDetails
				.findViewById(R.id.tv_appointment_remark);
		// high marks the latest step and turns the tag text, dot and time orange; otherwise the
		// layout's default styling stays. Every builder below does the same.
		if (high) {
			tv_tag.setTextColor(ContextCompat.getColor(baseContext, R.color.orange));
			iv_tag.setImageResource(R.drawable.order_orange_dot);
			tv_time.setTextColor(ContextCompat.getColor(baseContext, R.color.orange));
		}
		tv_time.setText(appointment.apptDt);
		tv_personname.setText(appointment.personName);
		tv_teamname.setText(appointment.teamName);
		tv_spPackName.setText(appointment.packName);
		tv_spName.setText(appointment.serviceName);
		tv_servceDate.setText(appointment.servceDate);
		// notNull also replaces an empty string, so both null and "" show "无".
		tv_remark.setText(OrderDetailsActivity.notNull(appointment.remark, "无"));
		viewDetails.setLayoutParams(layoutParams);
		return viewDetails;
	}

	/**
	 * 预约已确认分割线
	 *
	 * @return
	 */
	private View createConfirm(OrderDetailsConfirmVo confirm, boolean high) {
		// Confirmation card showing who checked the appointment, the assigned service person, the
		// way of service and the check remarks.
		LinearLayout viewDetails = (LinearLayout) View
				.inflate(this.baseContext, R.layout.item_order_details_confirm,
						null);
		LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		viewDetails.setLayoutParams(layoutParams);
		TextView tv_tag = (TextView) viewDetails
				.findViewById(R.id.tv_confirm_tag);
		ImageView iv_tag = (ImageView) viewDetails
				.findViewById(R.id.iv_confirm_tag);
		TextView tv_time = (TextView) viewDetails
				.findViewById(R.id.tv_confirm_time);
		TextView tv_checkuser = (TextView) viewDetails
				.findViewById(R.id.tv_confirm_person);
		TextView tv_serviceusername = (TextView) viewDetails
				.findViewById(R.id.tv_confirm_person_service);
		TextView tv_remark = (TextView) viewDetails
				.findViewById(R.id.tv_confirm_mode);
		TextView tv_exeaddr = (TextView) viewDetails
				.findViewById(R.id.tv_confirm_remark);
		if (high) {
			tv_tag.setTextColor(ContextCompat.getColor(baseContext, R.color.orange));
			iv_tag.setImageResource(R.drawable.order_orange_dot);
			tv_time.setTextColor(ContextCompat.getColor(baseContext, R.color.orange));
		}
		tv_time.setText(confirm.chkDt);
		tv_checkuser.setText(confirm.chkUserName);
		tv_serviceusername.setText(confirm.servicePersonName);
		// The view held in tv_remark (layout id tv_confirm_mode) receives exeWay, and tv_exeaddr
		// (tv_confirm_remark) receives chkInfo.
		tv_remark.setText(confirm.exeWay);
		tv_exeaddr.setText(OrderDetailsActivity.notNull(confirm.chkInfo, "无"));
		return viewDetails;
	}

	/**
	 * 服务记录分割线
	 *
	 * @return
	 */
	private View createService(OrderDetailsServiceVo excuted, boolean high) {
		LinearLayout viewDetails = (LinearLayout) View
				.inflate(this.baseContext, R.layout.item_order_details_service,
						null);
		// -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT, the same sizing the earlier
		// builders spell out.
		LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(-1, -2);
		viewDetails.setLayoutParams(layoutParams);
		TextView tv_tag = (TextView) viewDetails
				.findViewById(R.id.tv_service_tag);
		ImageView iv_tag = (ImageView) viewDetails
				.findViewById(R.id.iv_service_tag);
		TextView tv_time = (TextView) viewDetails
				.findViewById(R.id.tv_service_time);
		TextView tv_username = (TextView) viewDetails
				.findViewById(R.id.tv_service_person);
		TextView tv_remark = (TextView) viewDetails
				.findViewById(R.id.tv_service_mode);
		TextView tv_exeaddr = (TextView) viewDetails
				.findViewById(R.id.tv_service_address);
		TextView tv_exeDesc = (TextView) viewDetails
				.findViewById(R.id.tv_service_instruction);
		if (high) {
			tv_tag.setTextColor(ContextCompat.getColor(baseContext, R.color.orange));
			iv_tag.setImageResource(R.drawable.order_orange_dot);
			tv_time.setTextColor(ContextCompat.getColor(baseContext, R.color.orange));
		}
		// Service card: actual service date, performer, way of service and address, with the
		// execution description falling back to "无".
		tv_time.setText(excuted.servceActDate);
		tv_username.setText(excuted.servicePersonName);
		tv_remark.setText(excuted.exeWay);
		tv_exeaddr.setText(excuted.exeAddr);
		tv_exeDesc.setText(OrderDetailsActivity.notNull(excuted.exeDesc, "无"));
		return viewDetails;
	}

	/**
	 * 用户放弃本人预约分割线
	 *
	 * @return
	 */
	private View createCancelOneself(String userName, String time,
									 String info, boolean high) {
		// Takes plain strings rather than a VO, so it can be fed both from the server's
		// cancellation block and from the cancellation DelOrderTask builds locally.
		LinearLayout viewDetails = (LinearLayout) View.inflate(
				this.baseContext, R.layout.item_order_details_cancel, null);
		LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(-1, -2);
		viewDetails.setLayoutParams(layoutParams);
		TextView tv_tag = (TextView) viewDetails
				.findViewById(R.id.tv_oneself_tag);
		ImageView iv_tag = (ImageView) viewDetails
				.findViewById(R.id.iv_oneself_tag);
		TextView tv_time = (TextView) viewDetails
				.findViewById(R.id.tv_oneself_time);
		TextView tv_checkuser = (TextView) viewDetails
				.findViewById(R.id.tv_oneself_person);
		TextView tv_reason = (TextView) viewDetails
				.findViewById(R.id.tv_oneself_reason);
		if (high) {
			tv_tag.setTextColor(ContextCompat.getColor(baseContext, R.color.orange));
			iv_tag.setImageResource(R.drawable.order_orange_dot);
			tv_time.setTextColor(ContextCompat.getColor(baseContext, R.color.orange));
		}
		tv_time.setText(time);
		tv_checkuser.setText(userName);
		// A null info hides the reason row. An empty string keeps the row visible and shows "无",
		// because only null reaches this check while notNull treats both as missing.
		if (info == null) {
			tv_reason.setVisibility(View.GONE);
		}
		tv_reason.setText(OrderDetailsActivity.notNull(info, "无"));
		return viewDetails;
	}

	/**
	 * 未通过分割线
	 *
	 * @return
	 */
	private View createCancelDoctor(OrderDetailsConfirmVo cancelDoctor, boolean high) {
		// Rejection card built from an OrderDetailsConfirmVo, whose check time, checker name and
		// check info serve as the rejection time, reviewer and reason.
		LinearLayout viewDetails = (LinearLayout) View.inflate(
				this.baseContext, R.layout.item_order_details_notpass, null);
		LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(-1, -2);
		viewDetails.setLayoutParams(layoutParams);
		TextView tv_tag = (TextView) viewDetails.findViewById(R.id.tv_doctor_tag);
		ImageView iv_tag = (ImageView) viewDetails
				.findViewById(R.id.iv_doctor_tag);
		TextView tv_time = (TextView) viewDetails
				.findViewById(R.id.tv_doctor_time);
		TextView tv_name = (TextView) viewDetails
				.findViewById(R.id.tv_doctor_person);
		TextView tv_content = (TextView) viewDetails
				.findViewById(R.id.tv_doctor_reason);
		if (high) {
			tv_tag.setTextColor(ContextCompat.getColor(baseContext, R.color.orange));
			iv_tag.setImageResource(R.drawable.order_orange_dot);
			tv_time.setTextColor(ContextCompat.getColor(baseContext, R.color.orange));
		}
		tv_time.setText(cancelDoctor.chkDt);
		tv_name.setText(cancelDoctor.chkUserName);
		tv_content.setText(OrderDetailsActivity.notNull(cancelDoctor.chkInfo, "无"));
		return viewDetails;
	}

	/**
	 * 取消预约
	 */
	private void taskDelOrder() {
		// The dialog stays up until DelOrderTask.onPostExecute closes it.
		this.showLoadingDialog();
		this.delOrderTask = new DelOrderTask();
		this.delOrderTask.execute();
	}

	/**
	 * 取消预约请求
	 *
	 */
	class DelOrderTask extends AsyncTask<Object, Void, ResultModel<String>> {
		@Override
		protected ResultModel<String> doInBackground(Object... arg0) {
			// Runs off the main thread and only reads the record. Arguments go in the order
			// appointment id, resident id, name, and a String result is expected. View changes
			// wait for onPostExecute on the main thread.
			List<Object> list = new ArrayList<>();
			list.add(OrderDetailsActivity.this.orderRecoedVo.apptId);
			list.add(OrderDetailsActivity.this.orderRecoedVo.mpiId);
			list.add(OrderDetailsActivity.this.orderRecoedVo.personName);
			return HttpApi2.parserData(String.class, "*.jsonRequest",
					"pcn.signOrderService", "cancelApptFamilyDoctor", list);
		}

		@Override
		protected void onPostExecute(ResultModel<String> resultModel) {
			OrderDetailsActivity.this.closeLoadingDialog();
			// A null result ends here once the dialog is closed, and a result with null data also
			// shows nothing.
			if (resultModel == null) {
				return;
			}

			if (resultModel.data != null) {
				// Only the data string "1" counts as success; any other non-null value shows the
				// failure toast.
				if (resultModel.data.equals("1")) {
					// The local status is set to cancelled so the record matches the cards that
					// are redrawn below.
					OrderDetailsActivity.this.orderRecoedVo.apptStatus = OrderRecoedVo.ALREADY_CANCEL;
					// Old cards are removed first; without this the previous highlighted
					// appointment card would stay above the new ones.
					OrderDetailsActivity.this.layApp.removeAllViews();
					OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createAppointment(
							OrderDetailsActivity.this.appointment, false));
					// The cancellation card uses the record's person name and the current device
					// time formatted as yyyy-MM-dd HH:mm:ss. Its info is null, so the reason row
					// is hidden.
					OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this
							.createCancelOneself(OrderDetailsActivity.this.orderRecoedVo.personName,
									DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss",
											System.currentTimeMillis()), null, true));

					// Hiding the button stops a second cancel request for an appointment that is
					// already cancelled.
					OrderDetailsActivity.this.tv_del.setVisibility(View.GONE);
					// The event carries no data, so subscribers must reload whatever they need.
					EventBus.getDefault().post(new OrderRecordEvent());
				} else {
					OrderDetailsActivity.this.showToast("取消预约失败");
				}
			}
		}
	}

	/**
	 * 查询预约记录
	 */
	private void taskOrderDetails() {
		// Started only from onCreate; it closes the dialog shown there.
		this.orderDetailsTask = new OrderDetailsTask();
		this.orderDetailsTask.execute();
	}

	class OrderDetailsTask extends AsyncTask<Object, Void, ResultModel<OrderDetailsVo>> {
		@Override
		protected ResultModel<OrderDetailsVo> doInBackground(Object... arg0) {
			// Sends only the appointment id to queryHistoryDocSerInfo and parses the reply into
			// OrderDetailsVo.
			List<Object> list = new ArrayList<>();
			list.add(OrderDetailsActivity.this.orderRecoedVo.apptId);
			return HttpApi2.parserData(OrderDetailsVo.class, "*.jsonRequest",
					"pcn.signOrderService", "queryHistoryDocSerInfo", list);
		}

		@Override
		protected void onPostExecute(ResultModel<OrderDetailsVo> resultModel) {
			OrderDetailsActivity.this.closeLoadingDialog();
			// A null result or null data leaves layApp without cards and shows no message.
			if (resultModel == null) {
				return;
			}

			if (resultModel.data != null) {
				OrderDetailsActivity.this.appointment = resultModel.data.appointment;
				OrderDetailsActivity.this.cancelappoints = resultModel.data.cancelappoints;
				OrderDetailsActivity.this.excuteeappoints = resultModel.data.excuteeappoints;
				OrderDetailsActivity.this.sureappoints = resultModel.data.sureappoints;
				// The status in the fetched appointment block replaces the one passed in, so the
				// branches below follow the server's current status.
				OrderDetailsActivity.this.orderRecoedVo.apptStatus = OrderDetailsActivity.this.appointment.apptStatus;

				// Each branch sets the header image and appends cards oldest first, without
				// clearing layApp, highlighting only the last. For example, status "2" adds the
				// appointment, the confirmation, then a highlighted service card. Only status "0"
				// makes the cancel button visible.
				if (OrderDetailsActivity.this.orderRecoedVo.isWaitConfirm()) {
					// 待确认
					OrderDetailsActivity.this.tv_del.setVisibility(View.VISIBLE);
					OrderDetailsActivity.this.iv_tag.setImageResource(R.drawable.title_order_service_wait_confirm);
					OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createAppointment(
							OrderDetailsActivity.this.appointment, true));
				} else if (OrderDetailsActivity.this.orderRecoedVo.isAlreadyConfirm()) {
					// 待服务
					OrderDetailsActivity.this.tv_del.setVisibility(View.GONE);
					OrderDetailsActivity.this.iv_tag.setImageResource(R.drawable.title_order_state_wait_service);
					OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createAppointment(
							OrderDetailsActivity.this.appointment, false));
					OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createConfirm(
							OrderDetailsActivity.this.sureappoints, true));
				} else if (OrderDetailsActivity.this.orderRecoedVo.isAlreadyExecute()) {
					// 已服务
					OrderDetailsActivity.this.tv_del.setVisibility(View.GONE);
					OrderDetailsActivity.this.iv_tag.setImageResource(R.drawable.title_order_already_service);
					OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createAppointment(
							OrderDetailsActivity.this.appointment, false));
					OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createConfirm(
							OrderDetailsActivity.this.sureappoints, false));
					OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createService(
							OrderDetailsActivity.this.excuteeappoints, true));
				} else if (OrderDetailsActivity.this.orderRecoedVo.isNotThrough()) {
					// 未通过
					OrderDetailsActivity.this.tv_del.setVisibility(View.GONE);
					OrderDetailsActivity.this.iv_tag.setImageResource(R.drawable.title_order_not_pass);
					OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createAppointment(
							OrderDetailsActivity.this.appointment, false));
					// The not-passed card takes its review details from sureappoints, the same
					// block the confirmed state uses.
					OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createCancelDoctor(
							OrderDetailsActivity.this.sureappoints, true));
				} else if (OrderDetailsActivity.this.orderRecoedVo.isAlreadyCancel()) {
					// 已取消
					OrderDetailsActivity.this.iv_tag.setImageResource(R.drawable.title_order_already_cancel);
					OrderDetailsActivity.this.tv_del.setVisibility(View.GONE);

					// When sureappoints is present, the cancellation reason from cancelappoints is
					// shown; otherwise null is passed and the reason row is hidden. Both paths
					// take the name and time from cancelappoints.
					if (OrderDetailsActivity.this.sureappoints != null) {
						OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createAppointment(
								OrderDetailsActivity.this.appointment, false));
						OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createCancelOneself(
								OrderDetailsActivity.this.cancelappoints.cancelUserName,
								OrderDetailsActivity.this.cancelappoints.cancelDt,
								OrderDetailsActivity.this.cancelappoints.cancelInfo, true));
					} else {
						OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createAppointment(
								OrderDetailsActivity.this.appointment, false));
						OrderDetailsActivity.this.layApp.addView(OrderDetailsActivity.this.createCancelOneself(
								OrderDetailsActivity.this.cancelappoints.cancelUserName,
								OrderDetailsActivity.this.cancelappoints.cancelDt, null, true));
					}
				} else {
					// Reached for a null status or any status outside "0" to "4": the result's own
					// message is shown and no cards are added.
					resultModel.showToast(baseContext);
				}
			}
		}
	}

	/**
	 * 返回一个字符串，如果传入的是空则给出默认值
	 *
	 * @param str
	 * @param def
	 * @return
	 */
	public static String notNull(String str, String def) {
		// Returns def for null or empty input, so notNull("", "无") gives "无" and notNull("ok",
		// "无") gives "ok". A whitespace-only string is returned unchanged.
		if (str == null || str.length() <= 0)
			return def;
		return str;
	}
}
