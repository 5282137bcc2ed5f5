/*
 * Starts Alipay and WeChat payments and reports the Alipay outcome back to the caller.
 * payByZhiFuBao runs the blocking Alipay call on a new thread and posts the result map to
 * mHandler. mHandler turns the result status into PAY_SUCCESS or PAY_FAIL on the caller's static
 * handler. payByWeiXin fills a WeChat PayReq, signs its fields with genAppSign and
 * getMessageDigest, and passes it to the WeChat API. The single instance shares static context and
 * handler fields, which each getInstance call replaces.
 */
package com.renbenix.obtenix.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renbenix.obtenix.pay.zfb.AuthResult;
import com.renbenix.obtenix.pay.zfb.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayMethod {
	private static PayMethod instance;
	private static Context context;
	public static final String APP_ID = "";// 手机端的AppID
	public static final int PAY_SUCCESS = 11111;
	public static final int PAY_FAIL = 22222;
	public static Handler handler;

	/**
	 * Every call overwrites context and handler even when the instance already exists, so results
	 * go to the handler of the most recent caller.
	 */
	public static PayMethod getInstance(Context ctx, Handler handler1) {
		context = ctx;
		handler = handler1;
		if (instance == null) {
			// mHandler is built during this construction with the no-argument Handler constructor,
			// so it binds to the current thread's Looper; the first call must come from a thread
			// that has one, such as the main thread.
			instance = new PayMethod();
		}
		return instance;
	}

	/**
	 * 支付宝支付业务
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	/**
	 * context must be an Activity, since the runnable casts it for PayTask.
	 */
	public void payByZhiFuBao(final String orderInfo) {
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// payV2 blocks until the payment flow ends, so it runs off the calling thread and its
		// result comes back through mHandler.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}


	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				// Any status other than the success code, including null, sends PAY_FAIL.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					handler.sendEmptyMessage(PAY_SUCCESS);
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					handler.sendEmptyMessage(PAY_FAIL);
				}
				break;
			}
			case SDK_AUTH_FLAG: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
				if (TextUtils.equals(resultStatus, "9000")
						&& TextUtils.equals(authResult.getResultCode(), "200")) {
					Toast.makeText(context, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

				} else {
					// 其他状态值则为授权失败
					Toast.makeText(context, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

				}
				break;
			}
			default:
				break;
			}
		};
	};

	
	/**
	 * 微信支付业务
	 */
	
	public void payByWeiXin(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, APP_ID);
		PayReq req = new PayReq();
		// 微信支付需要的参数
		req.appId = APP_ID;
		req.partnerId = partnerId;// 微信支付分配的商户号
		req.prepayId = prepayId;// 微信返回的支付交易会话ID
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.packageValue = "Sign=WXpay";
		req.extData = timeStamp;
		// 生成签名
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		// The signature string is built in list order, and these names are added alphabetically,
		// from appid through timestamp.
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		// Signing comes after every signed field of req is set, because genAppSign reads the
		// values from the list built from them.
		req.sign = genAppSign(signParams);
		// 注册到微信
		msgApi.registerApp("");
		// 调用微信支付
		Log.e("sub", "payByWeiXin:" + msgApi.sendReq(req));
	}



	private String genNonceStr() {
		Random random = new Random();
		return getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}

	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		// Each pair becomes name=value&, and the key pair closes the string: pairs a=1 and b=2
		// give "a=1&b=2&key=" followed by the key literal.
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_API_KEY");
		String appSign = getMessageDigest(sb.toString().getBytes());
		// The lowercase hex digest is uppercased, giving 32 characters from 0-9 and A-F.
		return appSign.toUpperCase();
	}
	
	final static char[] hex = "0123456789abcdef".toCharArray();

	/**
	 * Returns the MD5 of buffer as 32 lowercase hex characters, or null if the digest cannot be
	 * computed.
	 */
	public static final String getMessageDigest(byte[] buffer) {
		char str[] = null;
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			int j = md.length;
			str = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte widens to int with its sign, so the mask is needed after the shift:
				// byte 0xAB (-85) shifts to 0x0FFFFFFA, which masks to 0xA and gives "a", and the
				// low nibble 0xB gives "b".
				str[k++] = hex[byte0 >>> 4 & 0xf];
				str[k++] = hex[byte0 & 0xf];
			}
		} catch (Exception e) {
			return null;
		}
		return new String(str);
	}

}
