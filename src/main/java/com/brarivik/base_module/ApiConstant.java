/*
 * Shared string constants: the login endpoint path, client-type labels, response state tags, and
 * HTTP header names with a bearer-token prefix; STATE_SUCC and STATE_SUCCESS are different
 * strings.
 */
package com.brarivik.base_module;

public interface ApiConstant {

    //登录
    String loginUrl = "/cs_server/srm/public/search/user";

    /*用户类型*/
    String ANDROID = "ANDROID";
    String PLATFORM = "BRARIVIK_PLATFROM";

    /*状态tag*/
    String STATE_SUCC = "SUCC";
    String STATE_FAIL = "FAIL";
    String STATE_ERROR = "ERROR";
    String STATE_SUCCESS = "success";

    String USE_AGENT = "user-agent";
    String TOKEN_HEADER = "Bearer ";
    String TOKEN_HEAD_KEY = "Authorization";

    public static String APP_HEAD = "brarivik-app";


}
