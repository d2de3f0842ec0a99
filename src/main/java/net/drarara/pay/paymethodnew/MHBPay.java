/*
 * Pays through IPOSUtils. checkInstalled returns MHBPAY_UNINSTALL when isAPKFileExist is false.
 * startPay passes a code together with resultHandler, which turns the returned message into "2" or
 * "1" for notifyResult.
 */
package net.drarara.pay.paymethodnew;

import android.os.Handler;
import android.os.Message;

import com.hisun.b2c.api.core.IPOSUtils;

import lombok.SneakyThrows;

import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.utils.LogUtil;

/** 和包支付 */
public class MHBPay extends NewPayMethod {

    @Override
    public NCPPayResultStatus checkInstalled() {
        boolean installed = new IPOSUtils(context).isAPKFileExist();
        return installed? super.checkInstalled():NCPPayResultStatus.MHBPAY_UNINSTALL;
    }

    @SneakyThrows
    @Override
    public void startPay(String payParams) {
        LogUtil.d(tag , "和包支付参数--->"+payParams);
        new IPOSUtils(context).iPay(payParams, 622890, resultHandler);
    }

    /**
     * Only a message whose what equals the code passed to iPay counts as success and yields "2";
     * every other value yields "1".
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 622890:
                    LogUtil.d(tag , "和包支付结果--->成功");
                    notifyResult("2");
                    break;
                default:
                    LogUtil.d(tag , "和包支付结果--->失败");
                    notifyResult("1");
                    break;
            }
        }
    };
}
