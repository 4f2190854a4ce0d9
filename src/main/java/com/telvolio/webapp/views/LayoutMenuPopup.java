/*
 * Popup menu built from a left or right navigation style config and shown in a one-column
 * RecyclerView a third of the screen wide. The left config wins when both are given, and each
 * color falls back to a default when it is empty or just "#". On Android N and later,
 * showAsDropDown sets the height to the space below the anchor.
 */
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

	public LayoutMenuPopup(Context context, MenuStyleConfig leftNavConfig, MenuStyleConfigAlt rightNavConfig) {
		super();

		LayoutInflater inflator = LayoutInflater.from(context);
		View view = inflator.inflate(R.layout.top_menu_view, null);
		RecyclerView topMenuRV = view.findViewById(R.id.topMenuRV);

		// Defaults are white background, black text and black divider; with both configs null they
		// stay, and the item list stays empty.
		String backgroundColor = "#ffffff";
		String textColor = "#000000";
		String dividerColor = "#000000";

		List<LayoutItem> items = new ArrayList<LayoutItem>();
		if (leftNavConfig != null) {

			// A value of "#" alone counts as unset, so "#" becomes "#ffffff" while "#336699" is
			// kept as given.
			backgroundColor = (TextUtils.isEmpty(leftNavConfig.getBackgroundColor()) || leftNavConfig.getBackgroundColor().equals("#")) ? "#ffffff" : leftNavConfig.getBackgroundColor();
			textColor = (TextUtils.isEmpty(leftNavConfig.getTextColor()) || leftNavConfig.getTextColor().equals("#")) ? "#000000" : leftNavConfig.getTextColor();
			dividerColor = (TextUtils.isEmpty(leftNavConfig.getDividerColor()) || leftNavConfig.getDividerColor().equals("#")) ? "#000000" : leftNavConfig.getDividerColor();
			items = leftNavConfig.getItems();
		} else if (rightNavConfig != null) {
			backgroundColor = (TextUtils.isEmpty(rightNavConfig.getBackgroundColor()) || rightNavConfig.getBackgroundColor().equals("#")) ? "#ffffff" : rightNavConfig.getBackgroundColor();
			textColor = (TextUtils.isEmpty(rightNavConfig.getTextColor()) || rightNavConfig.getTextColor().equals("#")) ? "#000000" : rightNavConfig.getTextColor();
			dividerColor = (TextUtils.isEmpty(rightNavConfig.getDividerColor()) || rightNavConfig.getDividerColor().equals("#")) ? "#000000" : rightNavConfig.getDividerColor();
			items = rightNavConfig.getItems();
		}
		topMenuRV.setBackgroundColor(Color.parseColor(backgroundColor));
		
		topMenuRV.setLayoutManager(new LinearLayoutManager(context));
		// Text and divider colors are passed to the adapter as strings; only the background is
		// parsed here.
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

	/**
	 * On API 24 and later the height is screen height minus the anchor's visible bottom, so the
	 * popup fills the space below it.
	 */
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
