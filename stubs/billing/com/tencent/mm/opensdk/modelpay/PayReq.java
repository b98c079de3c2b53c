/*
 * Stand-in for the WeChat open SDK's PayReq (billing is not rebuilt here): the fields of a pay
 * request.
 */
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String packageValue;
	public String timeStamp;
	public String sign;
}
