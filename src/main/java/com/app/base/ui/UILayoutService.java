package com.app.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 封装获没个视图操作
 */
public class UILayoutService {
	
	/**
	 * 获得View视图
	 * @param context 上下文
	 * @param rid 资源ID
	 * @return 视图对象
	 */
	public static View getViewFromLayout(Context context,int rid){
			// With no parent, the layout root's size attributes are not applied.
			return LayoutInflater.from(context).inflate(rid, null);
	}
	
}
