package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.adapter.LeftMenuAdapter;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.MenuStyleConfig;
import com.telvolio.webapp.uiconfig.MenuStyleConfigAlt;
import com.telvolio.webapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部菜单PopupWindow
 */
public class LayoutMenuPopup extends PopupWindow {
	private LeftMenuAdapter adapter;

	public LayoutMenuPopup(Context context, MenuStyleConfig menuConfig1, MenuStyleConfigAlt menuConfig2) {
		super();

		LayoutInflater inflator = LayoutInflater.from(context);
		View view = inflator.inflate(R.layout.top_menu_view, null);
		RecyclerView topMenuRV = (RecyclerView) view.findViewById(R.id.topMenuRV);

		String backgroundColor = "#ffffff";
		String textColor = "#000000";
		String dividerColor = "#000000";

		List<LayoutItem> items = new ArrayList<LayoutItem>();
		if (menuConfig1 != null) {

			backgroundColor = (TextUtils.isEmpty(menuConfig1.getBackgroundColor()) || menuConfig1.getBackgroundColor().equals("#")) ? "#ffffff" : menuConfig1.getBackgroundColor();
			textColor = (TextUtils.isEmpty(menuConfig1.getTextColor()) || menuConfig1.getTextColor().equals("#")) ? "#000000" : menuConfig1.getTextColor();
			dividerColor = (TextUtils.isEmpty(menuConfig1.getDividerColor()) || menuConfig1.getDividerColor().equals("#")) ? "#000000" : menuConfig1.getDividerColor();
			items = menuConfig1.getItems();
		} else if (menuConfig2 != null) {
			backgroundColor = (TextUtils.isEmpty(menuConfig2.getBackgroundColor()) || menuConfig2.getBackgroundColor().equals("#")) ? "#ffffff" : menuConfig2.getBackgroundColor();
			textColor = (TextUtils.isEmpty(menuConfig2.getTextColor()) || menuConfig2.getTextColor().equals("#")) ? "#000000" : menuConfig2.getTextColor();
			dividerColor = (TextUtils.isEmpty(menuConfig2.getDividerColor()) || menuConfig2.getDividerColor().equals("#")) ? "#000000" : menuConfig2.getDividerColor();
			items = menuConfig2.getItems();
		}
		topMenuRV.setBackgroundColor(Color.parseColor(backgroundColor));
		
		topMenuRV.setLayoutManager(new LinearLayoutManager(context));
		adapter = new LeftMenuAdapter(context, items, textColor, dividerColor);
		topMenuRV.setAdapter(adapter);

		// 设置宽度和高度
		setWidth(AppUtils.getScreenWidth(context) / 3);
		setHeight(LayoutParams.WRAP_CONTENT);
		setContentView(view);

		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
	}

	@Override
	public void showAsDropDown(View anchor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Rect visibleFrame = new Rect();
			anchor.getGlobalVisibleRect(visibleFrame);
			int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
			setHeight(height);
		}
		super.showAsDropDown(anchor);
	}

}
