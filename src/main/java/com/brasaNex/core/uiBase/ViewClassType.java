package com.brasaNex.core.uiBase;

/**
 * Groups the kind of UI container a view is registered under.
 */
public enum  ViewClassType {
	
	MainTabUI,           //带有底部菜单Activiy，如果是Android的Page，那么自己控制容器
	UiRegisiterGroup,           //Android 的 UI 注册分组
}
