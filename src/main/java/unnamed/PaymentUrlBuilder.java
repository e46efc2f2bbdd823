/*
 * Builds a payment gateway request URL and opens it through ThreadUtil. The URL combines fixed
 * fields with the order number, amount text and selected channel held in RechargeMenu. The same
 * values are concatenated twice: once with parameter names into the URL, and once bare into a
 * check string. The check string is signed by hmacHex with hmacKey and appended as the hmac
 * parameter. buildCheckInfoUrl supplies the return address, which carries a digest of the order,
 * the amount and secretKey.
 */
package unnamed;

public final class PaymentUrlBuilder {
	private static String requestUrl = ""; //生成的完整Url
	private static String[] codeValues = {"", "", "", ""}; //各支付通道对应的参数
	private static String cmd = ""; //接口命令
	private static String cmdSuffix = ""; //接口后缀
	private static String currency = ""; //交易币种
	private static String productId = ""; //商品ID
	private static String productCategory = ""; //商品种类
	private static String productDesc = ""; //商品描述
	private static String callbackUrl = ""; //交易完成后调转页面
	private static String notifyUrl = ""; //交易完成后通知页面
	private static String needResponse = ""; //交易完成后是否需要回传页面
	private static String hmacKey = ""; //HMAC加密Key
	private static String gatewayUrl = "https://www.yeepay.com/app-merchant-proxy/node?"; // 充值网关
	private static String secretKey = "YOUR_CHECK_SECRET"; //回调验证密钥字符串
	private static String charset = "UTF-8"; //字符编码

	/**
	 * RechargeMenu.orderNumber, amountText, channelCodes and channelIndex must be set before this
	 * is called. The check string repeats the URL's values in the same order without parameter
	 * names, so any field added or reordered must be changed in both halves.
	 */
	public static void buildPaymentUrl() {
        requestUrl = gatewayUrl;
		requestUrl += "p0_Cmd=" + cmd + "";
		requestUrl += cmdSuffix;
		requestUrl += "&p2_Order=" + RechargeMenu.orderNumber + ""; // 商户订单号
		requestUrl += RechargeMenu.amountText; // 支付金额
		requestUrl += "&p4_Cur=" + currency;//交易货币代码
		requestUrl += "&p5_Pid=" + productId;//商品名称
		requestUrl += "&p6_Pcat=" + productCategory;//商品种类
		requestUrl += "&p7_Pdesc=" + productDesc; // 商品描述
		// buildCheckInfoUrl runs here and again for the check string; both calls hash the same
		// RechargeMenu values, so the text matches only if nothing changes those values in
		// between.
		requestUrl += "&p8_Url=" + buildCheckInfoUrl() + "";
		requestUrl += callbackUrl + ""; //交易完成后调转页面
		requestUrl += notifyUrl + ""; //交易完成后通知页面
		requestUrl += lookupCode(RechargeMenu.channelCodes[RechargeMenu.channelIndex]); //支付通道控制
		requestUrl += "&pr_NeedResponse=" + needResponse; //是否需要通知

		String checkValue = "";
		checkValue += cmd + "";
		checkValue += cmdSuffix;
		checkValue += RechargeMenu.orderNumber + ""; // 商户订单号
		checkValue += RechargeMenu.amountText; // 支付金额
		checkValue += currency;//交易货币代码
		checkValue += productId;//商品名称
		checkValue += productCategory;//商品种类
		checkValue += productDesc; // 商品描述
		checkValue += buildCheckInfoUrl() + "";
		checkValue += callbackUrl + ""; //交易完成后调转页面
		checkValue += notifyUrl + ""; //交易完成后通知页面
		checkValue += lookupCode(RechargeMenu.channelCodes[RechargeMenu.channelIndex]); //支付通道控制
		checkValue += needResponse; //是否需要通知

		// The signature covers only the values, not the parameter names or the gateway address.
		String code = hmacHex(checkValue, hmacKey);
		requestUrl += "&hmac=" + code;
        ThreadUtil.openUrl(requestUrl);
	}

	private static String buildCheckInfoUrl() {
		MessageDigester md5 = new MessageDigester();
		String md5Result = md5.hashConcatenated(RechargeMenu.orderNumber, RechargeMenu.amountText, secretKey);
		String checkInfoUrl = ServerConfig.currentHost + "asset/charge/yeepay.action?checkInfo=";
		checkInfoUrl += md5Result;
		return checkInfoUrl;
	}

	/**
	 * Keyed-hash construction over MessageDigester: pads are built by XOR with 0x36 and 0x5c over
	 * a 64-byte block, and the result is digest(opad + digest(ipad + value)). The key must be at
	 * most 64 bytes, because fill throws IllegalArgumentException when the key length exceeds 64.
	 */
	private static String hmacHex(String value, String key)
	{
		byte ipad[] = new byte[64];
		byte opad[] = new byte[64];
		byte keyb[];
		byte value_Bytes[];
		try
		{
			// Encodes with charset; if that throws, it falls back to the platform default encoding
			// for both strings.
			keyb = key.getBytes(charset);
			value_Bytes = value.getBytes(charset);
		}
		catch (Exception e)
		{
			keyb = key.getBytes();
			value_Bytes = value.getBytes();
		}
		// Only the tail past the key is pre-filled; the loop below writes key bytes XOR the same
		// constant into the head, which equals padding the key with zeros to 64 bytes.
		fill(ipad, keyb.length, 64, (byte) 0x36);
		fill(opad, keyb.length, 64, (byte) 0x5c);
		for (int i = 0; i < keyb.length; i++)
		{
			ipad[i] = (byte) (keyb[i] ^ 0x36);
			opad[i] = (byte) (keyb[i] ^ 0x5c);
		}
		MessageDigester md5 = new MessageDigester();
		byte dg[] = md5.digestBytes(ipad, ipad.length, value_Bytes, value_Bytes.length);
		dg = md5.digestBytes(opad, opad.length, dg, dg.length);

		if (dg == null)
			return null;

		StringBuffer res = new StringBuffer(dg.length << 1);
		int j;

		// Each byte becomes two lowercase hex digits, and values below 16 get a leading zero: 0x0A
		// gives "0a" and 0xFF gives "ff".
		for (int i = 0; i < dg.length; i++)
		{
			if ((j = ((int) dg[i]) & 0xFF) < 16)
			{
				res.append("0");
			}
			res.append(Integer.toString(j, 16));
		}
		return res.toString();
	}

	/**
	 * Chooses one of the four codeValues entries by channel code; any code other than the three
	 * matched values gets the last entry.
	 */
	private static String lookupCode(int index) {
		String checkCode = "";
		if (index == 2713)
			checkCode = codeValues[0];
		else if (index == 2714)
			checkCode = codeValues[1];
		else if (index == 2715)
			checkCode = codeValues[2];
		else
			checkCode = codeValues[3];
		return checkCode;
	}

	// 将数组指定区间填充为同一字节值，区间检查与越界异常同 Arrays.fill
	private static void fill(byte[] array, int fromIndex, int toIndex, byte value) {
		if (fromIndex > toIndex) {
			throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
		}
		if (fromIndex < 0) {
			throw new ArrayIndexOutOfBoundsException(fromIndex);
		}
		if (toIndex > array.length) {
			throw new ArrayIndexOutOfBoundsException(toIndex);
		}
		for (int i = fromIndex; i < toIndex; i++) {
			array[i] = value;
		}
	}
}
