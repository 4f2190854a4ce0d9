/*
 * Popup that lists BottomMenu entries in a ListView, each drawn in its own text color. Its width
 * is the screen width divided by the tab count clamped to 3–4. On Android N and later,
 * showAsDropDown first stretches its height from the anchor's visible bottom to the screen bottom.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.adapter.ItemAdapter;
import com.telvolio.webapp.adapter.ItemViewHolder;
import com.telvolio.webapp.modes.BottomMenu;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ListViewUtils;

import java.util.List;

/**
 * 底部菜单PopupWindow
 */
public class ActionMenuPopup extends PopupWindow {
	private MenuItemAdapter menuAdapter;

	private ListView menuList;
	private Context context;

	/**
	 * tabCount is clamped before use: 2 becomes 3 and 5 becomes 4, so on a 1080 px wide screen the
	 * width is 360 px or 270 px.
	 */
	public ActionMenuPopup(Context context, List<BottomMenu> bottomMenys, int tabCount) {
		super(context);
		this.context = context;
		LayoutInflater inflator = LayoutInflater.from(context);
		View view = inflator.inflate(R.layout.action_bar_menu, null);

		menuList = view.findViewById(R.id.lvActionMenus);
		menuAdapter = new MenuItemAdapter(context, R.layout.action_menu_item, bottomMenys);
		menuList.setAdapter(menuAdapter);
		ListViewUtils.setListViewHeightBasedOnChildren(menuList);
 
		// 设置宽度和高度

		if(tabCount < 3){
			tabCount = 3;
		}else if( tabCount > 4){
			tabCount = 4;
		}
		setWidth(AppUtils.getScreenWidth(context) / tabCount);
		setHeight(LayoutParams.WRAP_CONTENT);
		setContentView(view);

		// Outside touch and focus let a tap outside or the back key close the popup.
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.popuwindow_style);
		update();
	}
	
	
	/**
	 * On API 24 and later the height is screen height minus the anchor's visible bottom, e.g. 1920
	 * − 300 = 1620 px; earlier versions keep WRAP_CONTENT.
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


	/**
	 * Binds each item's name and color; Color.parseColor throws IllegalArgumentException when the
	 * color string cannot be parsed, such as an empty one.
	 */
	class MenuItemAdapter extends ItemAdapter<BottomMenu> {
		/**
		 * @param context
		 *            Application context
		 * @param layoutResource
		 *            根布局文件id
		 * @param data
		 *            列表数据集
		 */
		public MenuItemAdapter(Context context, int layoutResource, List<BottomMenu> data) {
			super(context, layoutResource, data);
		}

		@Override
		protected void bindView(ItemViewHolder holder, BottomMenu menu) {
			TextView tvMeunTitle = (TextView) holder.getView(R.id.tvMenuName);

			tvMeunTitle.setTextColor(Color.parseColor(menu.getColor()));
			tvMeunTitle.setText(menu.getName());
		}
	}
}
