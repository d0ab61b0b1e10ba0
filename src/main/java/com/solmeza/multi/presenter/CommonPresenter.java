/*
 * Turns device replies into parsed objects or boolean results and passes them to the app's
 * registered listeners. Most reply methods do one of two things first: parse JSON with GsonUtil,
 * or take an entity that is already built. Some then store the result through ProtocolUtils.
 * Finally they post a Runnable on mHandler that loops over the ProtocalCallBack list held by
 * Protocol. A few methods notify on the caller's thread instead. Some go to a single watch-dial,
 * shortcut or HID callback, or to the extended-function list in ProtocolUtils. Numeric status
 * codes become booleans through getCmdtReplyResult, where only zero counts as success.
 */
package com.solmeza.multi.presenter;

import android.text.TextUtils;

import com.velraria.log.CollectDeviceRebootLogPresenter;
import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.entity.DeviceChangedPara;
import com.solmeza.multi.entity.HIDInfoReply;
import com.solmeza.multi.entity.ShortcutReply;
import com.solmeza.multi.inter.IExFunctionCallBack;
import com.solmeza.multi.inter.IGetHidInfoCallback;
import com.solmeza.multi.inter.IShortCutCallBack;
import com.solmeza.multi.inter.IWatchDialCallBack;
import com.solmeza.multi.jsonprotocol.BPCalibrationReply;
import com.solmeza.multi.jsonprotocol.BPMeasureReply;
import com.solmeza.multi.jsonprotocol.GetLiveDataReply;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativedatabase.DeviceSummarySoftVersionInfo;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.RealTimeHealthData;
import com.solmeza.multi.nativeprotocol.BaseRunnable;
import com.solmeza.multi.nativeprotocol.Protocol;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.ByteDataConvertUtil;
import com.solmeza.multi.util.GsonUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class CommonPresenter extends BaseRunnable {

	private static CommonPresenter instance;

	private CommonPresenter() {

	}

	/**
	 * Lazily creates the single instance, and the constructor is private, so this is the only way
	 * to get one. It is synchronized so that two threads calling it at once cannot each build an
	 * instance.
	 */
	public synchronized static CommonPresenter getInstance() {
		if (instance == null) {
			instance = new CommonPresenter();
		}
		return instance;
	}

	/**
	 * Reads the listener list from Protocol on every call rather than caching it, so listeners
	 * registered later are still reached. A CopyOnWriteArrayList iterates over a snapshot, so a
	 * listener that registers or unregisters during dispatch does not break the loop.
	 */
	private CopyOnWriteArrayList<ProtocalCallBack> getCallBacks() {
		return Protocol.getInstance().getProtocalCallBack();
	}

	public void setUnitReply(final int err) {

	}

	public void setSportModeReply(final int err) {

	}

	public void setAlarmReply(final int err) {

	}

	public void setLongSitReply(final int err) {

	}

	public void setAntiLostReply(final int err) {

	}

	public void setDisplayModeReply(final int err) {

	}

	public void setMusicStartReply(final int err) {

	}

	public void setMusicStopReply(final int err) {

	}

	public void setPhotoStartReply(final int err) {

	}

	public void setPhotoStopReply(final int err) {

	}

	public void setFindPhoneReply(final int err) {

	}

	public void setAlarmSyncCompleteReply(final int err) {

	}

	public void setAlarmProgressReply(final int errCode) {

	}

	public void setHandModeReply(final int err) {
		// The setter replies below share this pattern: post to mHandler, then convert err inside
		// the Runnable, so 0 reports true and any other code reports false to every listener.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.setHandModeReply(getCmdtReplyResult(err));
					}
				}
			}
		});
	}

	public void setUpHandGestrueReply(final int err) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.setUpHandGestrueReply(getCmdtReplyResult(err));
					}
				}
			}
		});
	}

	public void setUserInfoReply(final int err) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.setUserInfoReply(getCmdtReplyResult(err));
					}
				}
			}
		});
	}

	public void setSportGoalReply(final int err) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.setSportGoalReply(getCmdtReplyResult(err));
					}
				}
			}
		});
	}

	public void setClockReply(final int err) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.setClockReply(getCmdtReplyResult(err));
					}
				}
			}
		});
	}

	public void setDoNotDisturbReply(final int err) {
	}

	public void setHeartRateModeReply(final int err) {
	}

	public void setHeartRateIntervalReply(final int err) {
	}

	/**
	 * Empty or null JSON returns at once, and no listener is told. Otherwise the parsed BasicInfos
	 * is stamped with the current time and with the bound device's address and name from
	 * BleSharedPreferences. It is then stored through ProtocolUtils before listeners are posted,
	 * so a listener reading stored info already sees this reply.
	 */
	public void getDeviceInfoReply(final String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		final BasicInfos basicInfo;
		basicInfo = GsonUtil.analysisJsonToObject(json, BasicInfos.class);
		basicInfo.setSysTime(System.currentTimeMillis());
		basicInfo.setMacAddress(BleSharedPreferences.getInstance().getBindDeviceAddr());
		basicInfo.setBasicName(BleSharedPreferences.getInstance().getDeviceName());
		ProtocolUtils.getInstance().addBasicInfos(basicInfo);
		// Enables patch 1 on Protocol only when both the device id and the firmware version equal
		// these exact values. Any other pair leaves the patch setting untouched.
		if (basicInfo.deivceId == 0x244 && basicInfo.firmwareVersion == 0xa) {
			Protocol.getInstance().SetPatch(1, true);
		}
		// A reboot value of exactly 1 flags the reboot-log collector; other values leave it
		// unchanged.
		if (basicInfo.reboot == 0x01) {
			CollectDeviceRebootLogPresenter.getPresenter().setReboot(true);
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.onDeviceInfo(basicInfo);
					}
				}
			}
		});

	}

    /**
     * Same stamping, storage, patch check and posting as the JSON overload, for an entity the
     * caller has already parsed. There is no guard here, so basicInfo must be non-null or the
     * first setter throws.
     */
    public void getDeviceInfoReply(final BasicInfos basicInfo) {
        basicInfo.setSysTime(System.currentTimeMillis());
        basicInfo.setMacAddress(BleSharedPreferences.getInstance().getBindDeviceAddr());
        basicInfo.setBasicName(BleSharedPreferences.getInstance().getDeviceName());
        ProtocolUtils.getInstance().addBasicInfos(basicInfo);
        if (basicInfo.deivceId == 0x244 && basicInfo.firmwareVersion == 0xa) {
            Protocol.getInstance().SetPatch(1, true);
        }
        if (basicInfo.reboot == 0x01) {
            CollectDeviceRebootLogPresenter.getPresenter().setReboot(true);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onDeviceInfo(basicInfo);
                    }
                }
            }
        });

    }

	/**
	 * Only the error code decides what listeners get. An empty mac returns without notifying
	 * anyone. A non-empty mac is not forwarded: err maps to true for 0 and false otherwise.
	 */
	public void getMacAddressReply(final String mac, final int err) {
		if (TextUtils.isEmpty(mac)) {
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.getMacAddressReply(getCmdtReplyResult(err));
					}
				}
			}
		});
	}

	/**
	 * Success is judged inside the posted Runnable from the hex form of the buffer. A non-empty
	 * hex string reports true to every listener and an empty one reports false. The address bytes
	 * themselves are not passed on.
	 */
	public void getMacAddressReply(final byte[] macBuffer) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(ByteDataConvertUtil.bytesToHexString(macBuffer))) {
					if (getCallBacks() != null) {
						for (ProtocalCallBack cb : getCallBacks()) {
							cb.getMacAddressReply(false);
						}
					}
				} else {
					if (getCallBacks() != null) {
						for (ProtocalCallBack cb : getCallBacks()) {
							cb.getMacAddressReply(true);
						}
					}
				}

			}
		});
	}

	/**
	 * Unlike most replies here, this calls listeners directly, on whatever thread invoked it,
	 * without going through mHandler.
	 */
	public void setMusicOnoffReply(final int err) {
		if (getCallBacks() != null) {
			for (ProtocalCallBack cb : getCallBacks()) {
				cb.setMusicOnoffReply(getCmdtReplyResult(err));
			}
		}
	}

	public void functionTableReply(final String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		final FunctionInfos functable;
		functable = GsonUtil.analysisJsonToObject(json, FunctionInfos.class);
		// The notice flag is reset first, then set if any one of the eight per-app notification
		// capabilities is present. The else-if chain stops at the first true one, so the result is
		// their logical OR. For example, a table with only WhatsApp enabled ends with notice true,
		// and one with all eight false keeps false.
		functable.setNotice(false);
		if (functable.getNoticeEmail()) {
			functable.setNotice(true);
		} else if (functable.getNoticeFacebook()) {
			functable.setNotice(true);
		} else if (functable.getNoticeQQ()) {
			functable.setNotice(true);
		} else if (functable.getNoticeSinaWeibo()) {
			functable.setNotice(true);
		} else if (functable.getNoticeTwitter()) {
			functable.setNotice(true);
		} else if (functable.getNoticeWeixin()) {
			functable.setNotice(true);
		} else if (functable.getWhatsapp()) {
			functable.setNotice(true);
		} else if (functable.getMessengre()) {
			functable.setNotice(true);
		}
		// Stored before the listeners are posted, so the stored table already carries the derived
		// notice flag.
		ProtocolUtils.getInstance().addFunctionInfos(functable);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.onFuncTable(functable);
					}
				}
			}
		});
	}

    /**
     * Entity overload of the JSON version, with the same notice derivation, storage and posting.
     * It has no empty check, so functable must be non-null.
     */
    public void functionTableReply(final FunctionInfos functable) {
        functable.setNotice(false);
        if (functable.getNoticeEmail()) {
            functable.setNotice(true);
        } else if (functable.getNoticeFacebook()) {
            functable.setNotice(true);
        } else if (functable.getNoticeQQ()) {
            functable.setNotice(true);
        } else if (functable.getNoticeSinaWeibo()) {
            functable.setNotice(true);
        } else if (functable.getNoticeTwitter()) {
            functable.setNotice(true);
        } else if (functable.getNoticeWeixin()) {
            functable.setNotice(true);
        } else if (functable.getWhatsapp()) {
            functable.setNotice(true);
        } else if (functable.getMessengre()) {
            functable.setNotice(true);
        }
        ProtocolUtils.getInstance().addFunctionInfos(functable);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onFuncTable(functable);
                    }
                }
            }
        });
    }

	/**
	 * Runs entirely on the caller's thread, with no mHandler post. Empty JSON is reported as
	 * onLiveData(null), so listeners must treat null as the no-data case.
	 */
	public void getLiveDataReply(final String json) {

		if (TextUtils.isEmpty(json)) {
			if (getCallBacks() != null) {
				for (ProtocalCallBack cb : getCallBacks()) {
					cb.onLiveData(null);
				}
			}
			return;
		}
		final GetLiveDataReply liveData = GsonUtil.analysisJsonToObject(json, GetLiveDataReply.class);
		// Only heart rate, active time, calories, distance and steps are copied from the reply
		// into a fresh record. That record is tagged with the current bind id and stored before
		// listeners receive it.
		RealTimeHealthData healthData = new RealTimeHealthData();
		healthData.heartRate = liveData.heartRate;
		healthData.totalActiveTime = liveData.totalActiveTime;
		healthData.totalCalories = liveData.totalCalories;
		healthData.totalDistances = liveData.totalDistances;
		healthData.totalStep = liveData.totalStep;
		healthData.setDId(ProtocolUtils.getInstance().getBindId());
		ProtocolUtils.getInstance().addRealTimeHealthData(healthData);
		if (getCallBacks() != null) {
			for (ProtocalCallBack cb : getCallBacks()) {
				cb.onLiveData(healthData);
			}
		}

	}

    /**
     * Tagging, storing and notifying all happen inside the posted Runnable. The passed object is
     * therefore changed after this method returns, not before.
     */
    public void getLiveDataReply(final RealTimeHealthData realTimeHealthData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                realTimeHealthData.setDId(ProtocolUtils.getInstance().getBindId());
                ProtocolUtils.getInstance().addRealTimeHealthData(realTimeHealthData);
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.onLiveData(realTimeHealthData);
                    }
                }
            }
        });
    }

	public void bloodPressedMeasureReply(final String json) {
		// Empty or null JSON leaves the reply null, and listeners are still called, with null,
		// rather than skipped.
		BPMeasureReply tempFinalReplyData = null;
		if (!TextUtils.isEmpty(json)) {
			tempFinalReplyData = GsonUtil.analysisJsonToObject(json, BPMeasureReply.class);
		}
		// Copied into a final local because the anonymous Runnable may only capture effectively
		// final variables, and the temporary above is reassigned.
		final BPMeasureReply finalReplyData = tempFinalReplyData;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.bloodPressedMeasureReply(finalReplyData);
					}
				}
			}
		});
	}

	/**
	 * Same null-passing pattern as the measure reply, delivered through bloodPressedCalibration.
	 */
	public void bloodPressedCalibrationReply(final String json) {
		BPCalibrationReply tempFinalReplyData = null;
		if (!TextUtils.isEmpty(json)) {
			tempFinalReplyData = GsonUtil.analysisJsonToObject(json, BPCalibrationReply.class);
		}
		final BPCalibrationReply finalReplyData = tempFinalReplyData;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.bloodPressedCalibration(finalReplyData);
					}
				}
			}
		});
	}

	/**
	 * A single optional callback held by Protocol. It is read when the posted Runnable runs, not
	 * when the reply arrives.
	 */
	private IWatchDialCallBack getIWatchDialCallBack() {
		return Protocol.getInstance().getIWatchDialCallBack();
	}

	public void setWatchDialReply(final int err) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// If no callback is registered, the reply is dropped. The raw err code is passed
				// through, not reduced to a boolean.
				if (getIWatchDialCallBack() != null) {
					getIWatchDialCallBack().watchDialCallBack(err);
				}
			}
		});
	}

	private IShortCutCallBack getIShortCutCallBack() {
		return Protocol.getInstance().getIShortCutCallBack();
	}

	/**
	 * An empty reply still reaches the shortcut callback, as null.
	 */
	public void setShortCutReply(final String json) {
		ShortcutReply tempFinalReplyData = null;
		if (!TextUtils.isEmpty(json)) {
			tempFinalReplyData = GsonUtil.analysisJsonToObject(json, ShortcutReply.class);
		}
		final ShortcutReply finalReplyData = tempFinalReplyData;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getIShortCutCallBack() != null) {
					getIShortCutCallBack().shortCutCallBack(finalReplyData);
				}
			}
		});
	}

	private IGetHidInfoCallback getIGetHidInfoCallback() {
		return Protocol.getInstance().getIGetHidInfoCallback();
	}

	/**
	 * Like the shortcut reply: empty JSON becomes a null HIDInfoReply, and nothing is delivered if
	 * no HID callback is registered when the Runnable runs.
	 */
	public void getHidInfoReply(final String json) {
		HIDInfoReply tempFinalReplyData = null;
		if (!TextUtils.isEmpty(json)) {
			tempFinalReplyData = GsonUtil.analysisJsonToObject(json, HIDInfoReply.class);
		}
		final HIDInfoReply finalReplyData = tempFinalReplyData;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getIGetHidInfoCallback() != null) {
					getIGetHidInfoCallback().getHidInfo(finalReplyData);
				}
			}
		});
	}

	/**
	 * These listeners come from ProtocolUtils, a separate list from the ProtocalCallBack list in
	 * Protocol.
	 */
	private CopyOnWriteArrayList<IExFunctionCallBack> getExFunctionCallBacks() {
		return ProtocolUtils.getInstance().getExFunctionCallBacks();
	}

	/**
	 * Forwards the raw error code unchanged to every extended-function listener.
	 */
	public void getScreenBrightnessReply(final int error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getExFunctionCallBacks() != null) {
					for (IExFunctionCallBack cb : getExFunctionCallBacks()) {
						cb.setScreenBrightnessReply(error);
					}
				}
			}
		});
	}

	/**
	 * No empty check here: json goes straight to the parser, and whatever it returns is what
	 * listeners receive.
	 */
	public void getVersionInfoReply(final String json) {
        final DeviceSummarySoftVersionInfo summarySoftVersionInfo = GsonUtil.analysisJsonToObject(json, DeviceSummarySoftVersionInfo.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getCallBacks() != null) {
                    for (ProtocalCallBack cb : getCallBacks()) {
                        cb.getDeviceSummarySoftInfo(summarySoftVersionInfo);
                    }
                }
            }
        });
    }

	/**
	 * Parsed on the caller's thread and delivered later through mHandler, with no empty check and
	 * nothing stored.
	 */
	public void deviceParaChanged(final String json) {
		final DeviceChangedPara para = GsonUtil.analysisJsonToObject(json, DeviceChangedPara.class);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getCallBacks() != null) {
					for (ProtocalCallBack cb : getCallBacks()) {
						cb.onDeviceParaChanged(para);
					}
				}
			}
		});
	}

	/**
	 * Maps a device status code to success: 0 gives true, and any other value, such as 1 or -1,
	 * gives false.
	 */
	private boolean getCmdtReplyResult(final int errCode) {
		if (errCode == 0) {

			return true;
		} else {
			return false;
		}
	}
}
