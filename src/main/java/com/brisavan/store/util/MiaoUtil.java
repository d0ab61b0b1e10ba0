package com.brisavan.store.util;

/**
 * 商城界面工具类，同 com.brisavan.basewebview.utils.MiaoUtil
 */
public class MiaoUtil extends com.brisavan.basewebview.utils.MiaoUtil {
}
