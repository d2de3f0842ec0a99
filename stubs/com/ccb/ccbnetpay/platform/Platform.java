/* Stand-in for CCB's pay SDK (a billing service that is not served here): the pay style CCBDragonPay names. */
package com.ccb.ccbnetpay.platform;

public class Platform {

    public enum PayStyle {
        APP_OR_H5_PAY
    }
}
