package com.dallavan.hcn.pub.model;

import com.app.tanklib.model.ResultModel;

/**
 * GET 请求（字典等）的返回，原文在 responseJson
 */
public class ResponseVo extends ResultModel<String> {
}
