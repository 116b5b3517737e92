package com.brasaNex.core.uiBase;

public enum  ViewType {
	
	NONE,
	AGALLERY,     //本地相册
	
	VReadData,     //阅读：本地和网络数据
	VSetting,      //设置
	VDeposit,      //充值钻石
	VWithdraw,     //提现金额
	VUserWithdraw, //绑定中提现项界面
	VUserUpdateCard, //修改银行卡
	VUserUpdateWithdrawInfo, //修改提现信息（支付宝/微信号/支付宝实名）
	VWalletHistoryDetail, //查看钱包的详情(支出、收入或者在审核中)
	VGuide, //引导页面
	VUserBindPhone, //绑定手机
	VUserWDHistory, //查看提现记录
	;

	/**
	 * Returns NONE for a null or unknown name instead of throwing, so a missing "ViewType" intent
	 * extra still opens a container.
	 */
	public static ViewType valueOfDefault(String name) {
		if (name != null) {
			try {
				ViewType tmp = valueOf(name);
				if (tmp != null)
					return tmp;
			} catch (IllegalArgumentException e) {
				// 未知名称时使用默认值
			}
		}
		return ViewType.NONE;
	}
}
