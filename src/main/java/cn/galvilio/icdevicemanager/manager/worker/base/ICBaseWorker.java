/*
 * Connects one BLE device to a publish/subscribe notification bus. initWithIdentifier stores the
 * device context and subscribes to BLE upload, setting and global events. Commands such as scan,
 * connect, read and write are posted as BLE publish events stamped with this worker's identifier.
 * Incoming upload events are matched on that identifier and their models are unpacked into empty
 * hook methods that a subclass can override. initWithIdentifier must run before any other call,
 * because the commands and handlers read the device and identifier fields, and postWorkerOver or
 * postReConnect end the worker's subscriptions.
 */
package cn.galvilio.icdevicemanager.manager.worker.base;

import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICConfigManager;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUConnectModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadRSSIModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanServiceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUWriteDataResultModel;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingFeedbackEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.List;

public class ICBaseWorker implements ICNotificationCenter.ICNotificationCallBack{


    /**
     * Compared case-insensitively with the identifier of each BLE upload event, and attached to
     * every BLE publish and worker event this class posts.
     */
    public String identifier;
    /**
     * Reset to false by initWithIdentifier and set to true by stop().
     */
    public boolean bStop;


    public ICDevice device;

    /**
     * Stored once at init and not refreshed by incoming scan results.
     */
    public ICBleUScanDeviceModel scanInfo;
    /**
     * Null until the first ConnectChanged event for this identifier arrives. After that it holds
     * the reported state, or Disconnected when that event carried an error.
     */
    public ICConstant.ICDeviceConnectState state;
    /**
     * Assumed to be PoweredOn at init. Only StateChanged events whose identifier is null or
     * differs from this worker's update it.
     */
    public ICConstant.ICBleState bleState;
    public ICUserInfo userInfo;

    /**
     * Set to this in initWithIdentifier.
     */
    public ICBaseWorker self;

    /**
     * device must be non-null, because the first statement logs its MAC address. All fields are
     * assigned before the subscriptions are made, so a callback that arrives right away sees a
     * complete worker. _bScanSelf also goes back to true here.
     */
    public void initWithIdentifier(String identifier, ICDevice device, ICBleUScanDeviceModel scanInfo, ICUserInfo userInfo) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "create %s worker, userInfo:%s", this.getClass().getSimpleName(), userInfo);
        this.self = this;
        this._bScanSelf = true;
        this.identifier = identifier;
        this.device = device;
        this.userInfo = userInfo;
        this.scanInfo = scanInfo;
        this.bStop = false;
        this.bleState = ICConstant.ICBleState.ICBleStatePoweredOn;
        ICNotificationCenter.subscribe(ICBleUploadEvent.class, this);
        ICNotificationCenter.subscribe(ICSettingPublishEvent.class, this);
        ICNotificationCenter.subscribe(ICGPublishEvent.class, this);
        // Runs last, so the hook sees every field set and the subscriptions already active.
        this.initWorker();
    }

    /**
     * Removes this worker from every topic at once. No hook fires after this.
     */
    public void dealloc(){
        ICNotificationCenter.unsubscribe(this);
    }

    @Override
    public void onNotificationCallBack(ICBaseEvent o) {
        if (o instanceof ICBleUploadEvent) {
            this.onHandleBleUploadEvent((ICBleUploadEvent) o);
        }else if(o instanceof ICSettingPublishEvent){
            this.onHandleSettingEvent((ICSettingPublishEvent)o);
        }else if (o instanceof ICGPublishEvent){
            this.onHandleGlobalEvent((ICGPublishEvent)o);
        }
    }

    /**
     * Only posts a disconnect request and keeps the subscriptions, so the resulting ConnectChanged
     * event still reaches onConnectState.
     */
    public void stop(){
        this.bStop = true;
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDisconnect,null);
    }

    public void startScan(){
        this.startScan(true);
    }
    /**
     * With isSelf false, every scanned device is passed to onScanDevice. With true, only results
     * whose MAC matches this device are passed. The scan starts with an empty service list, while
     * stopScan sends the configured services.
     */
    public void startScan(boolean isSelf){
        this._bScanSelf = isSelf;
        ICBlePScanModel model = new ICBlePScanModel();
        model.type = ICBlePScanModel.ICBlePScanType.ICBlePScanTypeScanDevice;
        model.addServices(new ArrayList<String>());
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan,model);
    }

    public void stopScan(){
        ICBlePScanModel model = new ICBlePScanModel();
        model.type = ICBlePScanModel.ICBlePScanType.ICBlePScanTypeScanDevice;
        model.addServices(ICConfigManager.shared().getServices());
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan,model);
    }

    /**
     * Carries no model, because the identifier added in postBleEvent names the target.
     */
    public void connect(){
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeConnect,null);
    }

    public void cancelConnect(){
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDisconnect,null);
    }

    /**
     * The empty scan model requests every service. Results arrive in onDiscoverServices.
     */
    public void discoverServices(){
        ICBlePScanModel model = new ICBlePScanModel();
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDiscoverService,model);
    }

    public void discoverCharacteristics(String service){

        // The service is paired with an empty characteristic list. Results arrive in
        // onDiscoverCharacteristics.
        ICBlePScanModel model = new ICBlePScanModel();
        model.setService(service,new ArrayList<String>());
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDiscoverCharacteristic,model);
    }

    /**
     * The outcome is reported through onUpdateNotificationState.
     */
    public void setNotify(boolean enable,String service, String characteristic){
        ICBlePSetNotifyModel model = new ICBlePSetNotifyModel();
        model.service = service;
        model.characteristic = characteristic;
        model.enable = enable;
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeSetNotify,model);
    }

    /**
     * Logs the payload as hex before posting. Completion comes back through onWriteResult.
     */
    public void writeData(byte[] data,String service,String characteristic, ICBlePWriteDataModel.ICBlePWriteDataType type){
        ICLoggerHandler.logInfo(this.device.getMacAddr(), "write data:%s, type=%s", ICCommon.byte2hex(data), type);
        ICBlePWriteDataModel model = new ICBlePWriteDataModel();
        model.service = service;
        model.characteristic = characteristic;
        model.data = data;
        model.type = type;
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeWriteValue,model);
    }

    /**
     * The value read arrives asynchronously in onUploadData, not as a return value.
     */
    public void readData(String service,String characteristic){

        ICBlePReadDataModel model = new ICBlePReadDataModel();
        model.service = service;
        model.characteristic = characteristic;
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeReadValue,model);

    }

    /**
     * The reading arrives in onUploadRSSI.
     */
    public void readRSSI(){
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeReadRSSI,null);
    }

    /**
     * Unsubscribes before posting WorkerOver with the worker itself as the payload, so this worker
     * receives no events posted after that, including replies to this one.
     */
    public void postWorkerOver(){
        this.dealloc();
        ICLoggerHandler.logInfo(this.device.getMacAddr(), "worker over");
        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeWorkerOver,this);
    }

    /**
     * Unsubscribes in the same way as dealloc, then asks the owner to reconnect and passes this
     * worker along.
     */
    public void postReConnect(){
        ICNotificationCenter.unsubscribe(this);
        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeReConnect,this);
    }

    public void postWorkerEvent(ICWUploadEvent.ICWUploadEventType type,Object object){
        // The last argument of create is always null when posted from here.
        ICNotificationCenter.post(ICWUploadEvent.create(type,this.device,this.identifier,object,null));
    }

    /**
     * Every BLE command in this class goes through here, so each one is tagged with this worker's
     * identifier.
     */
    private void postBleEvent(ICBlePublishEvent.ICBlePublishEventType type,ICBlePBaseModel model){
        ICNotificationCenter.post(ICBlePublishEvent.create(type,this.identifier,model));
    }

    /**
     * eventId should be the feedbackEventId received in onSettingCmdEvent, so the reply can be
     * paired with its request.
     */
    public void postFeedBackSettingEvent(Integer eventId, ICConstant.ICSettingCallBackCode model){
        ICSettingFeedbackEvent event = new ICSettingFeedbackEvent();
        event.feedbackEventId = eventId;
        event.code = model;
        event.device = this.device;
        ICNotificationCenter.post(event);
    }

    /**
     * Empty hook, called at the end of initWithIdentifier.
     */
    public void initWorker(){

    }

    /**
     * Groups a write target with a list of byte chunks. As a non-static inner class, each instance
     * needs an enclosing worker.
     */
    public class ICBleWriteDataObject {
        public Integer eventId;
        public Integer tag;
        public String service;
        public String character;
        public List<byte[]> datas;
    }

    private void onHandleBleUploadEvent(ICBleUploadEvent event){
        // Events with a null identifier fall through to the else branch, just like events for
        // other workers.
        if (event.identifier != null && event.identifier.equalsIgnoreCase(this.identifier)){
            switch (event.type){
                case ICBleUploadEventTypeConnectChanged:{
                    ICBleUConnectModel model = (ICBleUConnectModel)event.model;
                    ICConstant.ICDeviceConnectState state = null;
                    // An error forces Disconnected whatever the model says. The state field is
                    // updated before the hook, so the hook can read it.
                    if (event.error != null){
                        state = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                    }else {
                        state = model.state;
                    }
                    this.state = state;
                    this.onConnectState(state, event.error);
                }
                break;
                case ICBleUploadEventTypeScanDevice:{
                    ICBleUScanDeviceModel model = (ICBleUScanDeviceModel)event.model;
                    // For example, after startScan(false) every advertised device reaches
                    // onScanDevice. After startScan() only the one matching device.getMacAddr()
                    // does.
                    if (this._bScanSelf){
                        if (ICCommon.isEqualMac(this.device.getMacAddr(),model.macAddr)){
                            this.onScanDevice(model);
                        }
                    }else {
                        this.onScanDevice(model);
                    }

                }
                break;
                case ICBleUploadEventTypeDiscoverService:{
                    ICBleUScanServiceModel model = (ICBleUScanServiceModel)event.model;
                    // A missing model gives null services, with the error passed through
                    // unchanged.
                    this.onDiscoverServices(model != null ? model.services : null, event.error);
                }
                break;
                case ICBleUploadEventTypeDiscoverCharacteristic:{
                    ICBleUScanCharacteristicModel model =(ICBleUScanCharacteristicModel) event.model;
                    // Without a model the service becomes an empty string and the list becomes
                    // null. The write and read branches use null for the service instead.
                    this.onDiscoverCharacteristics(model != null ? model.service : "", model != null ? model.characteristics : null, event.error);
                }
                break;
                case ICBleUploadEventTypeSetNotify:{
                    ICBleUSetNotifyModel model =(ICBleUSetNotifyModel) event.model;
                    this.onUpdateNotificationState(model != null ? model.service : "", model != null ? model.characteristic : null, event.error);
                }
                break;
                case ICBleUploadEventTypeWriteData:{
                    ICBleUWriteDataResultModel model = (ICBleUWriteDataResultModel)event.model;
                    this.onWriteResult(model != null ? model.service : null, model != null ? model.characteristic:null, event.error);
                }
                break;
                case ICBleUploadEventTypeReadData:{
                    ICBleUReadDataModel model =(ICBleUReadDataModel) event.model;
                    this.onUploadData(model != null ? model.data : null, model != null ? model.service : null, model != null ? model.characteristic : null,  event.error);
                }
                break;
                case ICBleUploadEventTypeReadRSSI:{
                    ICBleUReadRSSIModel model =(ICBleUReadRSSIModel) event.model;
                    // Without a model the hook receives 255 instead of a measured value.
                    this.onUploadRSSI(model != null ? model.rssi : 255, event.error);
                }
                break;
                default:{

                }
                break;
            }
        }else {
            // Adapter state changes are not tied to one device, so they are handled for events
            // addressed elsewhere too. The model is cast and read without a null check.
            switch (event.type){
                case ICBleUploadEventTypeStateChanged:{

                    ICBleUStateModel model = (ICBleUStateModel)event.model;
                    this.bleState = model.state;
                    this.onBleStateChange(model.state);
                }
                break;

                default:{

                }
                break;
            }
        }

    }

    private void onHandleGlobalEvent(ICGPublishEvent event){
        if (event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeMemoryWaring){
            this.onReceiveMemoryWarning();
        }else if (event.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo){
            ICUserInfo model = (ICUserInfo)event.model;
            // userInfo must already be non-null. The old value is taken before the field is
            // replaced, and then the hook receives both the new and the old info.
            ICUserInfo oldInfo = this.userInfo.clone();
            this.userInfo = model.clone();
            ICLoggerHandler.logInfo(this.device.getMacAddr(), "update user info:%s", model);
            this.onUpdateUserInfo(this.userInfo,oldInfo);
        }
    }

    private void onHandleSettingEvent(ICSettingPublishEvent event){
        // Only setting events whose device MAC matches this worker's device go further.
        // event.device must be non-null.
        if(ICCommon.isEqualMac(this.device.getMacAddr(), event.device.getMacAddr())){
            this.onSettingCmdEvent(event.eventId,event.type,event.model);
        }
    }

    /**
     * Receives the stored new info first, then the info it replaced.
     */
    public void onUpdateUserInfo(ICUserInfo model, ICUserInfo oldModel){

    }

    public void onReceiveMemoryWarning(){

    }

    public void onScanDevice(ICBleUScanDeviceModel model){

    }

    public void onBleStateChange(ICConstant.ICBleState state){

    }

    public void onDiscoverServices(List<String> services, Exception error){
    }

    /**
     * Called after the state field has been updated. state is Disconnected whenever error is
     * non-null.
     */
    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception error){
    }

    /**
     * service is an empty string and list is null when the event carried no model.
     */
    public void onDiscoverCharacteristics(String service,List<ICBleCharacteristicModel> list, Exception error){

    }

    public void onUpdateNotificationState(String service, ICBleCharacteristicModel characteristic, Exception error){

    }

    public void onWriteResult(String service, ICBleCharacteristicModel characteristic, Exception error){

    }

    /**
     * Used for the result of readData. All arguments but error are null when no model was sent.
     */
    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristic, Exception error){

    }

    /**
     * rssi is 255 when the upload event had no model.
     */
    public void onUploadRSSI(Integer rssi, Exception error){

    }

    // when true, scan results are only forwarded for this worker's own device
    private boolean _bScanSelf;

    /**
     * feedbackEventId is the id to pass back to postFeedBackSettingEvent, and eventID selects the
     * setting command.
     */
    public void onSettingCmdEvent(Integer feedbackEventId, ICSettingPublishEvent.ICSettingPublishCode eventID, Object model){

    }
}
