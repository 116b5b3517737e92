/*
 * Groups three mutable static result codes, 129 to 131, for login, pay and share.
 */
package app.model.data;

public class ResultCodes {
    /**
     * 登录结果
     */
    public static int resultLogin = 129;

    /**
     * 支付结果
     */
    public static int resultPay = 130;

    /**
     * 分享结果
     */
    public static int resultShare = 131;
}
