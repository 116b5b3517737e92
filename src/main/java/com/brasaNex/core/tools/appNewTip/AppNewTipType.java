package com.brasaNex.core.tools.appNewTip;

/**
 * Keys for the in-app "new" tip markers; NONE means no data.
 */
public enum AppNewTipType {
	
	NONE,//没有任何数据
	
	//首页--设置--关于
	Set_About_Update, //更新
	
	Tab_0,
	Tab_1,
	Tab_2,
	Tab_3,
	Tab_4,
	
	Set_Me_Setting,
	Set_Me_Bill,
	Set_Me_Member,//会员
	Set_Me_Comment,//好评
	Set_Me_About, //关于
}
