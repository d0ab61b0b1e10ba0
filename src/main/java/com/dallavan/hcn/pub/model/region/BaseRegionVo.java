/*
 * Holds one administrative region record, from province down to street, with pinyin codes and a
 * parent reference, and can render itself as an org.json object. toJSON passes every field through
 * addObjToJSONObject, which drops null values, so the output only has keys for fields that are
 * set. Equality looks at the city name alone.
 */
package com.dallavan.hcn.pub.model.region;

import com.dallavan.hcn.pub.model.BaseVo;

import org.json.JSONObject;

public class BaseRegionVo extends BaseVo{

    /**
     * id : 1
     * regionCode : 350102
     * province : 福建省
     * city : 福州市
     * district : 鼓楼区
     * street : null
     * pyCode : gls
     * parent : 1.1000
     * level : 3
     */

    public long id;
    public String regionCode;
    public String province;
    public String city;
    public String district;
    public String street;
    public String pyCode;
    public String parent;
    public String level;
    public String pinyin;

    public BaseRegionVo() {
    }

    /**
     * Builds an entry that knows only its city and pinyin, leaving every other field null or zero.
     */
    public BaseRegionVo(String city, String pinyin) {
        this.city = city;
        this.pinyin = pinyin;
    }

    /**
     * The long id autoboxes to a non-null value and so is always written; a null string field,
     * such as street in the sample, leaves its key out rather than storing JSON null.
     */
    public JSONObject toJSON(){
        JSONObject jsonObject = new JSONObject();
        addObjToJSONObject(jsonObject,"id",id);
        addObjToJSONObject(jsonObject,"regionCode",regionCode);
        addObjToJSONObject(jsonObject,"province",province);
        addObjToJSONObject(jsonObject,"city",city);
        addObjToJSONObject(jsonObject,"district",district);
        addObjToJSONObject(jsonObject,"street",street);
        addObjToJSONObject(jsonObject,"pyCode",pyCode);
        addObjToJSONObject(jsonObject,"parent",parent);
        addObjToJSONObject(jsonObject,"level",level);
        addObjToJSONObject(jsonObject,"pinyin",pinyin);
        return jsonObject;
    }

    /**
     * Returns false without touching the object when either the object or the value is null, or
     * when put throws; toJSON ignores the returned boolean.
     */
    public boolean addObjToJSONObject(JSONObject jsonObject,String key,Object o){
        if(jsonObject == null || o == null){
            return false;
        }
        try {
            jsonObject.put(key,o);
        }catch (Exception e){
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "BaseRegionVo{" +
                "id=" + id +
                ", regionCode='" + regionCode + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", pyCode='" + pyCode + '\'' +
                ", parent='" + parent + '\'' +
                ", level='" + level + '\'' +
                ", pinyin='" + pinyin + '\'' +
                '}';
    }

    public BaseRegionVo(String city) {
        this.city = city;
    }

    /**
     * Compares city names only, so two records for different districts of one city count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        BaseRegionVo vo = (BaseRegionVo) obj;
        return city.equals(vo.city);
    }
}
