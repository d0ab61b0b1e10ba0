package com.torvolio.temp.connector.bean;

/**
 * 扫描到的体温贴
 */
public class DeviceBean
{
}
