/*
 * Wraps each server call the mobile client makes in a static method that appends a servlet name
 * and query or form fields to GlobalDefine.weburl, sends the request through HttpUtil by GET or
 * POST, and parses the reply into an org.json JSONObject. No state is kept between calls, so they
 * can be made in any order. Every method catches any exception, prints its stack trace and returns
 * null, so callers must treat null as the failure of either the request or the parsing. getVersion
 * differs by fetching a caller-given URL, and unifiedorder differs by posting a body through
 * WxUtil and returning the raw reply text.
 */
package com.jalmerio.client.api;

import com.jalmerio.utils.GlobalDefine;
import com.jalmerio.utils.WxUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so no instance is needed.
 */
public class TwmoaClient {
	
	//检查版本更新
	public static JSONObject getVersion(String url)
	{
		try
		{
			// Unlike the other calls, this one uses the URL whole with no GlobalDefine.weburl
			// prefix, so the caller supplies the full address.
			String json = HttpUtil.dohttpget(url);
			// JSONObject throws if the body is not a single JSON object, for example an array or
			// an HTML error page, and the catch then turns that into a null return.
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//首页
	public static JSONObject getHomeMsg()
	{
		String newUrl=GlobalDefine.weburl+"GetHomeMsgServlet";
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//阅读记录和收藏=在读中拉取章节信息1
	public static JSONObject getBookchapterMsgToMobile(String bookcode,String usercode)
	{
		// Both codes are concatenated into the query as given, so they must not hold characters
		// such as & or = that would split the query into extra parameters.
		String newUrl=GlobalDefine.weburl+"getBookchapterMsgToMobile?bookcode="+bookcode+"&usercode="+usercode;
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//阅读记录拉去地址
	public static JSONObject Getchapterurl(String bookcode,String usercode)
	{
		String newUrl=GlobalDefine.weburl+"Getchapterurl?bookcode="+bookcode+"&usercode="+usercode;
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * vip按章节包月收费单向
	 * @param type
	 * @param usercode
	 * @param bookcode
	 * @param chaptercode
	 * @param ondemandtype
	 * @return
	 */
	public static JSONObject UserOndemandMoblieServlet(String type,String usercode,String bookcode,String chaptercode,String ondemandtype)
	{
		// Sends a single chaptercode to this servlet, while UserOndemandAllMoblieServlet reaches
		// the same servlet with a chaptercodes list instead.
		String newUrl=GlobalDefine.weburl+"UserOndemandMoblieServlet?type="+type+"&usercode="+usercode+"&bookcode="+bookcode+"&chaptercode="+chaptercode+"&ondemandtype="+ondemandtype;
		
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**章节数购买
	 * 
	 * @param type
	 * @param usercode
	 * @param bookcode
	 * @param chaptercodes
	 * @param ondemandtype
	 * @return
	 */
	public static JSONObject UserOndemandAllMoblieServlet(String type,String usercode,String bookcode,String chaptercodes,String ondemandtype)
	{
		try
		{
			// The URL is built inside the try because URLEncoder.encode declares
			// UnsupportedEncodingException. Encoding lets a list with separators travel as one
			// value, so "a,b" becomes "a%2Cb" and a space becomes "+". It is the only parameter in
			// this class that is percent-encoded.
			String newUrl=GlobalDefine.weburl+"UserOndemandMoblieServlet?type="+type+"&usercode="+usercode+"&bookcode="+bookcode+"&chaptercodes="+URLEncoder.encode(chaptercodes,"utf-8")+"&ondemandtype="+ondemandtype;
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	//登入
	public static JSONObject Login(String usercode,String pwd)
	{
		try
		{
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        // UserServlet serves login, registration and password change, and the action field
	        // selects which one; here it is login.
	        nvps.add(new BasicNameValuePair("action", "login")); 
	        nvps.add(new BasicNameValuePair("usercode", usercode));
	        nvps.add(new BasicNameValuePair("pwd", pwd));
			String newUrl=GlobalDefine.weburl+"UserServlet";
			// The credentials are handed to HttpUtil.doPost as form pairs, so they are not
			// concatenated into the URL.
			String json = HttpUtil.doPost(newUrl,nvps);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//首页-点赞
	public static JSONObject GetDYMsg()
	{
		String newUrl=GlobalDefine.weburl+"GetDYServlet";
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//收藏操作
	public static JSONObject usercollection(String usercode,String bookcode)
	{
		// Sends type=in with an empty chaptercode, so only the user and the book identify the
		// entry; userdys uses the same query shape against UserdyServlet.
		String newUrl=GlobalDefine.weburl+"UserCollectionServlet?type=in&usercode="+usercode+"&bookcode="+bookcode+"&chaptercode=";
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//阅读记录操作
	public static JSONObject userreadhistory(String usercode,String bookcode,String chaptercode,String chaptercodename,String innum)
	{
		try
		{
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        // Posted as form pairs, so the chapter name and innum are not concatenated into the
	        // URL the way the GET methods do it.
	        nvps.add(new BasicNameValuePair("type", "in")); 
	        nvps.add(new BasicNameValuePair("usercode", usercode));
	        nvps.add(new BasicNameValuePair("bookcode", bookcode));
	        nvps.add(new BasicNameValuePair("chaptercode", chaptercode));
	        nvps.add(new BasicNameValuePair("chaptercodename", chaptercodename));
	        nvps.add(new BasicNameValuePair("innum", innum));
			String newUrl=GlobalDefine.weburl+"UserReadHistoryServlet";
			String json = HttpUtil.doPost(newUrl,nvps);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//点赞操作
	public static JSONObject userdys(String usercode,String bookcode)
	{
		String newUrl=GlobalDefine.weburl+"UserdyServlet?type=in&usercode="+usercode+"&bookcode="+bookcode+"&chaptercode=";
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//频道
	public static JSONObject GetGDMsg(String type)
	{
		String newUrl=GlobalDefine.weburl+"GetHomeGD?type="+type;
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//历史收藏
	public static JSONObject GetLSMsg(String usercode,String type)
	{
		// The method takes usercode before type, but both values are named in the query, so their
		// order in the URL carries no meaning.
		String newUrl=GlobalDefine.weburl+"GetSCMsg?type="+type+"&usercode="+usercode;
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//查找
	public static JSONObject GetfindMsg(String type,String typecode,String bookname)
	{
		try
		{
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        // All three fields are always added, even when one is empty or null, and they are
	        // passed as pairs to HttpUtil.doPost rather than concatenated into the URL.
	        nvps.add(new BasicNameValuePair("type", type)); 
	        nvps.add(new BasicNameValuePair("typecode", typecode));
	        nvps.add(new BasicNameValuePair("bookname", bookname));
			String newUrl=GlobalDefine.weburl+"FindDmServlet";
			
			String json = HttpUtil.doPost(newUrl,nvps);
			
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//我的消息
	public static JSONObject MyMsgServlet(String usercode)
	{
		String newUrl=GlobalDefine.weburl+"MyMsgServlet?usercode="+usercode;
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//注册
	public static JSONObject userZC(String usercode,String username,String pwd,String userphone,String useremail,String yzm)
	{
		try
		{
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        // The action moblieadd on the same UserServlet performs registration. The yzm field
	        // carries the code that getyzm asks the server to send to a phone.
	        nvps.add(new BasicNameValuePair("action", "moblieadd")); 
	        nvps.add(new BasicNameValuePair("usercode", usercode));
	        nvps.add(new BasicNameValuePair("username", username));
	        nvps.add(new BasicNameValuePair("pwd", pwd));
	        nvps.add(new BasicNameValuePair("userphone", userphone));
	        nvps.add(new BasicNameValuePair("useremail", useremail));
	        nvps.add(new BasicNameValuePair("yzm", yzm));
			String newUrl=GlobalDefine.weburl+"UserServlet";
			String json = HttpUtil.doPost(newUrl,nvps);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//修改密码
	public static JSONObject userxgmm(String usercode,String pwd,String yzm)
	{
		try
		{
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        // The action mobliexgmm selects the password change, and the new pwd and yzm go
	        // together in one request.
	        nvps.add(new BasicNameValuePair("action", "mobliexgmm")); 
	        nvps.add(new BasicNameValuePair("usercode", usercode));
	        nvps.add(new BasicNameValuePair("pwd", pwd));
	        nvps.add(new BasicNameValuePair("yzm", yzm));
			String newUrl=GlobalDefine.weburl+"UserServlet";
			String json = HttpUtil.doPost(newUrl,nvps);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**查询图书及用户vip信息
	 * 
	 * @param usercode
	 * @param bookcode
	 * @return
	 */
	public static JSONObject GetBookAndUserVipMsg(String usercode,String bookcode)
	{
		String newUrl=GlobalDefine.weburl+"GetBookAndUserVipMsgServlet?usercode="+usercode+"&bookcode="+bookcode;
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//获取vip配置
	public static JSONObject getVipMSG()
	{
		// The page number and size are fixed, so the server is asked for page 1 with at most 10
		// VIP entries and never for a later page.
		String newUrl=GlobalDefine.weburl+"VipTypeServlet?action=sechtable&pageNumber=1&pageSize=10";
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * vip付款订单信息
	 * @param usercode
	 * @param vipcode
	 * @param paymentchannel
	 * @param ipstr
	 * @return
	 */
	public static JSONObject getinfoMSG(String usercode,String vipcode,String paymentchannel,String ipstr)
	{
		// This GET is fixed to type=vip. getinfoMSGZJ posts to the same servlet with a
		// caller-chosen type and also sends bookcode, chaptercode and money.
		String newUrl=GlobalDefine.weburl+"GetzfInfoMsgServlet?type=vip"+"&usercode="+usercode+"&vipcode="+vipcode+"&paymentchannel="+paymentchannel+"&ipstr="+ipstr;
		
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**添加付款订单
	 * type:vip,章节
	 * @param type
	 * @param usercode
	 * @param bookcode
	 * @param chaptercode
	 * @param money
	 * @param paymentchannel
	 * @param ipstr
	 * @return
	 */
	public static JSONObject getinfoMSGZJ(String type,String usercode,String bookcode,String chaptercode,String money,String paymentchannel,String ipstr)
	{
		try
		{
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
			// The javadoc names vip and chapter as the values for type. money is sent as the
			// caller's string with no numeric conversion or check.
			nvps.add(new BasicNameValuePair("type", type)); 
	        nvps.add(new BasicNameValuePair("usercode", usercode)); 
	        nvps.add(new BasicNameValuePair("bookcode", bookcode));
	        nvps.add(new BasicNameValuePair("chaptercode", chaptercode));
	        nvps.add(new BasicNameValuePair("money", money));
	        nvps.add(new BasicNameValuePair("paymentchannel", paymentchannel));
	        nvps.add(new BasicNameValuePair("ipstr", ipstr));
			String newUrl=GlobalDefine.weburl+"GetzfInfoMsgServlet";
			
			String json = HttpUtil.doPost(newUrl,nvps);
			
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 交易成功后携带的商品订单号
	 * @param recordnumber
	 * @return
	 */
	public static JSONObject setinfoMSG(String recordnumber)
	{
		
		// type is fixed to vip, and recordnumber goes into the query as given.
		String newUrl=GlobalDefine.weburl+"SetzfInfoMsgServlet?type=vip&recordnumber="+recordnumber;
		try
		{
			String json = HttpUtil.dohttpget(newUrl);
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取商户预支付订单信息{xml}
	 * */
	public static String unifiedorder(String entity)
	{
		// The endpoint comes from the wx.unifiedorder system property when it is set, and
		// otherwise from the built-in default. entity is posted as the body, and the javadoc
		// describes the reply as XML.
		String newUrl=System.getProperty("wx.unifiedorder", "https://api.mch.weixin.qq.com/pay/unifiedorder");
		try
		{
			// WxUtil.httpPost returns raw bytes. new String(buf) decodes them with the platform
			// default charset, and the text is returned unparsed, unlike the JSON methods.
			byte[] buf = WxUtil.httpPost(newUrl, entity);
			return new String(buf);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	//公告版
		public static JSONObject getnewsmsg(String newid)
		{
			// atype=msg fetches one notice by newid, while getnewslist sends atype=list with no id
			// to the same servlet.
			String newUrl=GlobalDefine.weburl+"GetNewServletToMobile?newid="+newid+"&atype=msg";
			try
			{
				String json = HttpUtil.dohttpget(newUrl);
				return new JSONObject(json);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		//公告版
				public static JSONObject getnewslist()
				{
					String newUrl=GlobalDefine.weburl+"GetNewServletToMobile?atype=list";
					try
					{
						String json = HttpUtil.dohttpget(newUrl);
						return new JSONObject(json);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return null;
				}
				/**
				 * 获取验证码
				 * @param userphone
				 * @return
				 */
				public static JSONObject getyzm(String userphone)
				{
					// The phone number is the only parameter and goes into the query as given. The
					// code the user later enters travels as yzm in userZC and userxgmm.
					String newUrl=GlobalDefine.weburl+"SemdmsgServlet?userphone="+userphone;
					try
					{
						String json = HttpUtil.dohttpget(newUrl);
						return new JSONObject(json);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return null;
				}
	
}
