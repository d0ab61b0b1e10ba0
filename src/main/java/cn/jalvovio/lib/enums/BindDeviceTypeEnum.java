package cn.jalvovio.lib.enums;

/**
 * How a device gets bound to the account: by QR code, by Bluetooth pairing, or through a
 * third-party authorization page.
 */
public enum BindDeviceTypeEnum {
    BIND_BY_QRCODE,//扫描二维码绑定
    BIND_BY_BLE,//蓝牙配对绑定
    BIND_BY_WEBAUTH//三方授权页面绑定

}
