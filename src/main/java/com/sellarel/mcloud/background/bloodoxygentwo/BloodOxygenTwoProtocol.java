package com.sellarel.mcloud.background.bloodoxygentwo;

import com.sellarel.mcloud.background.bloodoxygenall.BOAllProtocol;

/**
 * 定义血氧设备2与终端间的通信规则.
 * <ul>
 * <li>负责进行命令的组包</li>
 * <li>负责进行命令的解包</li>
 * <li>负责进行命令的验证</li>
 * <li>负责给出命令的超时时间</li>
 * </ul>
 */
public class BloodOxygenTwoProtocol extends BOAllProtocol {

}
