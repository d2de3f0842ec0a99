/*
 * Maps each result constant to its user-facing Chinese message. code is just the constant's name,
 * so E20002 has the code "E20002".
 */
package net.drarara.pay.common;

/** 结果码对应的提示信息 */
public enum NCPPayResultMsg {
    E10001("支付成功"),
    E10002("网络错误"),
    E10003("支付处理中"),
    E10004("已取消支付"),
    E10005("不支持该支付方式"),
    E10006("请先安装微信"),
    E10008("请先安装和包"),
    E20001("获取支付方式失败"),
    E20002("支付失败"),
    E20003("支付未成功"),
    E20004("查询订单状态失败"),
    E20005("余额不足");

    public final String code;
    public final String msg;

    NCPPayResultMsg(String msg) {
        this.code = name();
        this.msg = msg;
    }
}
