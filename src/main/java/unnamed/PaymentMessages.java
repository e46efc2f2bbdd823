/*
 * Formats a card-payment result as a status message followed by a comma and
 * RechargeMenu.orderNumber, turning known numeric status codes into fixed messages. The channel
 * number is checked against three accepted channel codes, and a mismatch is only logged.
 */
package unnamed;

public final class PaymentMessages {

    private static final String[] channelCodes = {"1401", "1402", "1403"};
    private static final int[] amountsA = {10, 20, 30, 50, 100, 300, 500};
    private static final int[] amountsB = {20, 30, 50, 100, 300, 500};
    private static final int[] amountsC = {20, 30, 50, 100};

    public static String describeResult(int channel, int amount, String extra, String extra2) {
        String text = new StringBuffer().append(amount * 100).append("").toString();
        text = new StringBuffer().append(channel).append("").toString();
        // A channel that matches none of the three codes only prints a warning; processing
        // continues.
        if (!channelCodes[0].equals(text) && !channelCodes[1].equals(text) && !channelCodes[2].equals(text)) {
            System.out.println("神州付通道号有误....");
        }
        text = new StringBuffer().append(channel).append("").toString();
        text = "";
        // A non-empty text is returned with ",error" appended instead of a status line.
        if (!"".equals(text)) {
            return new StringBuffer().append(text).append("," + "error").toString();
        } else {
            text = new StringBuffer().append(amount).append("").toString();
            String statusCode = "";
            String status = "";
            StringBuffer buffer = new StringBuffer();
            // "200" is passed through as the status; any other code gets an "错误代码=" prefix unless
            // one of the listed codes replaces it with a fixed message.
            if (statusCode.equals("200")) {
                status = statusCode;
            } else {
                status = new StringBuffer().append("错误代码=").append(statusCode).toString();
                if ("916".equals(statusCode)) {
                    status = "商户不支持该充值卡的支付 ";
                } else {
                    if ("0".equals(statusCode)) {
                        status = "网络连接失败";
                    } else {
                        if ("913".equals(statusCode)) {
                            status = "该地方卡暂时不支持";
                        } else {
                            if ("915".equals(statusCode)) {
                                status = "卡面额非法或不正确";
                            } else {
                                if ("104".equals(statusCode)) {
                                    status = "序列号，密码简单验证失败";
                                } else {
                                    if ("107".equals(statusCode)) {
                                        status = "多次支付时卡内余额不足";
                                    } else {
                                        if ("908".equals(statusCode)) {
                                            status = "该笔订单已经处理完成";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The result has the form "status,orderNumber", taking the order number from the
            // shared RechargeMenu field.
            buffer.append(status).append(",").append(RechargeMenu.orderNumber);
            return buffer.toString();
        }
    }
}
