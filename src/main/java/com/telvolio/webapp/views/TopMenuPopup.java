/*
 * Popup that shows FloatMenuItem entries in a four-column grid over a translucent black
 * background. Its width is four fifths of the screen, computed with integer division first: 1080 /
 * 5 = 216, times 4 = 864 px.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.adapter.FloatMenuAdapter;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.utils.AppUtils;

import java.util.List;

/**
 * 顶部菜单PopupWindow
 */
public class TopMenuPopup extends PopupWindow {

	public TopMenuPopup(Context context, List<FloatMenuItem> menuItems) {

		LayoutInflater inflator = LayoutInflater.from(context);
		View view = inflator.inflate(R.layout.top_menu_view, null);
		RecyclerView topMenuRV = view.findViewById(R.id.topMenuRV);

		topMenuRV.setBackgroundColor(Color.parseColor("#000000"));
		// Alpha 150 out of 255 makes the black list background partly see-through.
		topMenuRV.getBackground().setAlpha(150);

		// The root view's background is made fully transparent; this needs the inflated layout
		// root to have a background, or getBackground() returns null.
		view.getBackground().setAlpha(0);

		topMenuRV.setLayoutManager(new GridLayoutManager(context, 4));
		FloatMenuAdapter menuAdapter = new FloatMenuAdapter(context, menuItems);
		topMenuRV.setAdapter(menuAdapter);

		// 设置宽度和高度
		setWidth(AppUtils.getScreenWidth(context) / 5 * 4);
		setHeight(LayoutParams.WRAP_CONTENT);
		setContentView(view);
		// Outside touch and focus let a tap outside or the back key close the popup.
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
	}

}
