/*
 * Records scan and discovery results as a map from each service uuid to its list of characteristic
 * uuids; services can be added with empty lists and later replaced with their characteristics.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class  ICBlePScanModel extends ICBlePBaseModel{

    public enum ICBlePScanType {
        ICBlePScanTypeScanDevice,
        ICBlePScanTypeDiscoverService,
        ICBlePScanTypeDiscoverCharacteristic,
    }

    /// 扫描类型
    public ICBlePScanType type;
    private  HashMap<String, List<String>> _uuids = new HashMap<String, List<String>>();
        /// 外设的服务下所有的特征uuid映射字典（key：service uuid string, value: characteristic uuid list）
    public Map<String, List<String>> characteristics(){
        // Returns a shallow copy: the map can be changed freely, but the lists inside are shared
        // with this model.
        return ((HashMap<String, List<String>>) _uuids.clone());
    }


    public List<String> services() {
        Set<String> _uuidsSet = _uuids.keySet();
        List<String> _uuidsArray = new ArrayList<String>();
        for(String _UUIDName:_uuidsSet ) {
            _uuidsArray.add(_UUIDName);
        }
        return _uuidsArray;
    }
    public void setService(String uuid, List<String> list){
        if (uuid == null || uuid.length() == 0) {
            return ;
        }
        if (_uuids == null) {
            _uuids = new HashMap<String, List<String>>();
        }
        // A null list is stored as an empty one, and an existing entry for the uuid is replaced.
        _uuids.put(uuid, (list == null) ? new ArrayList<String>() : list);
    }
    /// 添加服务
    public void addServices(List<String> services) {
        if (services == null || services.size() == 0) {
            return ;
        }
        if (_uuids == null) {
            _uuids = new HashMap<String, List<String>>();
        }
        for (String serUUID:services) {
            // Each listed service resets to an empty list, dropping any characteristics already
            // set for it.
            _uuids.put(serUUID, new ArrayList<String>());
        }

    }


}
