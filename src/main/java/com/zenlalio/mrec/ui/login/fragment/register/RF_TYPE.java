/*
 * Screen modes passed to the register fragment as int codes, with RF_UNKNOW as 0xFF.
 */
package com.zenlalio.mrec.ui.login.fragment.register;

public enum RF_TYPE {
	RF_REGISTER(0), // 注册
	RF_FORGET(1), // 忘记密码
	RF_CREATE(2), // 创建单位
	RF_JOIN(3), // 加入单位
	RF_UNKNOW(0xFF),
	;

	private final int value;

	RF_TYPE(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
