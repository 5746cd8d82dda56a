/*
 * Builds outgoing pass-through Messages. Every builder follows the same steps: it takes an empty
 * body from GatewayMessageUtil.buildPassThroughBody(), sets a message id and named fields, encodes
 * the body to bytes with PassThroughParser, and wraps those bytes with buildPassThrough() into the
 * Message it returns. Each variable-length string field is preceded by a length field holding
 * String.length(), which counts UTF-16 characters, not encoded bytes. Order ids passed as int are
 * widened to long before being stored. The class holds no state, so the single instance can be
 * shared freely.
 */
package com.lorvazo.bluebirddriver.util;

import com.lorvazo.android.connection.Message;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.connection.PassThroughParser;
import com.lorvazo.bluebirddriver.data.UserInfo;

public class PassThroughMessageUtil {
	private static final PassThroughMessageUtil instance = new PassThroughMessageUtil();

	private PassThroughMessageUtil() {

	}

	public static final PassThroughMessageUtil getInstance() {
		return instance;
	}

	// 报告手机信息
	public Message buildMobilePhoneInformation(String mPhoneNumber, String mDeviceID) {
		// Writes three strings, each as a length followed by its value: the two arguments, plus
		// the device id from Global as imei. A phone value of "12345", for example, gives
		// phoneNumberLength 5. A null argument throws at length() before anything is encoded.
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c00);
		// 报告电话号码
		passThroughMessageBody.putValue("phoneNumberLength", mPhoneNumber.length());
		passThroughMessageBody.putValue("phoneNumber", mPhoneNumber);
		// 报告手机状态
		passThroughMessageBody.putValue("deviceIDLength", mDeviceID.length());
		passThroughMessageBody.putValue("deviceID", mDeviceID);
		// 手机序列号
		passThroughMessageBody.putValue("imeiLength", Global.getInstance().getDeviceId().length());
		System.out.println("imeiLength= " + Global.getInstance().getDeviceId().length());
		passThroughMessageBody.putValue("imei", Global.getInstance().getDeviceId());
		// 以上已经放入数据，在编码回来。
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 订单详情确认
	public Message buildOrderDetailConfirmed(long orderId) {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c01);
		// The id is already a long here, so it needs no cast, unlike the int-taking builders
		// below.
		passThroughMessageBody.putValue("orderID", orderId);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 请求GPS数据
	public Message buildRequestGpsData() {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		// This body carries only its message id. LocationReportUtil sends it each second while
		// there is no fix and receiveFlag is false.
		passThroughMessageBody.setMessageId(0x1c02);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 暂停GPS上报
	public Message buildStopGpsData() {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		// This body is also empty of fields. LocationReportUtil stamps its flowId into the header
		// of the returned wrapper Message, not into this encoded body.
		passThroughMessageBody.setMessageId(0x1c03);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 上报软件版本
	public Message buildSoftwareVersion(String version, int command) {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1C04);
		passThroughMessageBody.putValue("versionLength", version.length());
		passThroughMessageBody.putValue("version", version);
		// 0表示上报当前版本，1表示升级版本
		passThroughMessageBody.putValue("command", command);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 确认订单已取消
	public Message buildOrderCanceledConfirm() {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c05);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 查询最新未完结订单
	public Message buildQueryOrders() {
		System.out.println("自动查询订单");
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		String driverId = UserInfo.getInstance().getDriverId();
		passThroughMessageBody.setMessageId(0x1c06);
		// The driver id comes from UserInfo at call time, so each query reflects the current
		// login. A null id throws here.
		passThroughMessageBody.putValue("driverIDLength", driverId.length());
		passThroughMessageBody.putValue("driverID", driverId);
		System.out.println("======driverID=" + driverId);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 请求中心号码列表
	public Message buildQueryCenterPhoneList() {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c08);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 请求心跳
	public Message buildHeartbeat() {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c09);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 报告修改电话密码
	public Message buildUpdatePhonePassword(int operateType, String newOldPhone, String newPassword) {
		// Null phone or password values become empty strings, so they are encoded with length 0
		// instead of throwing as the other builders do.
		if (newOldPhone == null) {
			newOldPhone = "";
		}
		if (newPassword == null) {
			newPassword = "";
		}
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c0a);
		passThroughMessageBody.putValue("operateType", operateType);
		passThroughMessageBody.putValue("phoneNumberLength", newOldPhone.length());
		passThroughMessageBody.putValue("phoneNumber", newOldPhone);
		passThroughMessageBody.putValue("passwordLength", newPassword.length());
		passThroughMessageBody.putValue("password", newPassword);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);

	}

	// 抢单
	public Message bid(int orderId) {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c0c);
		// The int is widened to long, so its value is kept exactly. For example, 1234 is stored as
		// 1234L.
		passThroughMessageBody.putValue("orderId", (long) orderId);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		System.out.println("PassThroughMessageUtil  ---orderId==" + orderId + "  ," + c);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 服务端派单接受或者拒绝
	public Message AssignmentAcceptOrRefuse(int orderId, int command) {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c14);
		passThroughMessageBody.putValue("orderId", (long) orderId);
		// The command is stored as an int, without any range check.
		passThroughMessageBody.putValue("acceptOrRefuse", command);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		System.out.println("PassThroughMessageUtil  ---orderId==" + orderId + "  ," + c);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 作为抢单，取消订单
	public Message buildCancelOrderConfirm(int orderId) {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c16);
		passThroughMessageBody.putValue("orderId", (long) orderId);

		// 保留字段
		passThroughMessageBody.putValue("reserve", 0);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		System.out.println("PassThroughMessageUtil buildCancelOrderConfirm ---orderId==" + orderId + "  ," + c);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 请求目的地列表
	public Message QueryDestinations(int orderId) {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c11);
		passThroughMessageBody.putValue("orderId", (long) orderId);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 验证口令
	public Message VerificationPasscode(int orderId, int result) {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c12);
		passThroughMessageBody.putValue("orderId", (long) orderId);
		// The result is stored as an int beside the long orderId.
		passThroughMessageBody.putValue("result", result);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

	// 上报里程等信息 MobileReportExtra
	public Message UploadExtra(long orderId, long extra) {
		Message passThroughMessageBody = GatewayMessageUtil.getInstance().buildPassThroughBody();
		passThroughMessageBody.setMessageId(0x1c13);
		// Both values are already long, so they are stored without casts and need no length
		// prefixes.
		passThroughMessageBody.putValue("orderId", orderId);
		passThroughMessageBody.putValue("extra", extra);
		byte[] c = PassThroughParser.getInstance().encode(passThroughMessageBody);
		return GatewayMessageUtil.getInstance().buildPassThrough(c);
	}

}
