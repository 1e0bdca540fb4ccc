/* Stand-in for the cloud sync SDK's SerializableMap: carries a map (data type -> local ids) in an Intent or Bundle. */
package com.huawei.android.hicloud.sync.service.aidl;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<K, V> map;

    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }
}
