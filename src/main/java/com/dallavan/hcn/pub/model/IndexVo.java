/*
 * Describes one index entry with an id, name, platform and nested properties.
 */
package com.dallavan.hcn.pub.model;

public class IndexVo extends BaseVo {

    /**
     * id : 首页化
     * name : 首页Banner
     * platform : 1
     * properties : {"index":"1","parentId":-1,"groupIndex":null,"familyParentId":"-1"}
     */

    public String id;
    public String name;
    public String platform;
    public Properties properties;

    /**
     * A non-static inner class, so each instance needs an enclosing IndexVo; groupIndex starts as
     * "" where the sample shows null.
     */
    public class Properties {
        /**
         * index : 1
         * parentId : -1
         * groupIndex :
         * familyParentId : -1
         */
        public String index;
        public String parentId;
        public String groupIndex="";
        public String familyParentId;
    }

}
