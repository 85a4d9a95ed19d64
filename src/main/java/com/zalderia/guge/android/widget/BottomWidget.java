/*
 * A bottom action bar that inflates bottom_widget into this RelativeLayout. It keeps the comment,
 * favorite, forward and add-stock controls, plus a group that shows a hot-comment icon and count.
 * The favorite and add-stock texts get the thin typeface from Tool. Only the two-argument
 * constructor loads that font; the other two call init while font is still null.
 */
package com.zalderia.guge.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.util.Tool;

public class BottomWidget extends RelativeLayout{

	private ImageView remark;// 评论
	private TextView favorite;// 收藏
	private ImageView forwarding;// 转发
	private TextView addStock;// 添加自选

	private RelativeLayout layout_show_remark;// 显示热门评论
	private ImageView iv_show_remark;// 显示热门评论图标
	private TextView tv_show_remark_num;// 热门评论数
	private Typeface font;
	
	public BottomWidget(Context context) {
		super(context);
		init(context);
	}
	
	public BottomWidget(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BottomWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The font must be loaded before init, because init applies it right away. This is the
		// only constructor that loads it.
		font = Tool.instance().getTypefaceThin(context);
		
		init(context);
	}
	private void init(Context context)
	{
		// The lookups below search the inflated children, so inflation with attach set to true
		// must come first.
		LayoutInflater.from(context).inflate(R.layout.bottom_widget, this,true);
		remark = (ImageView) findViewById(R.id.remark);
		favorite = (TextView) findViewById(R.id.favorite);
		// Only the two text controls get the font; the image controls do not take a typeface.
		favorite.setTypeface(font);
		
		forwarding = (ImageView) findViewById(R.id.forwarding);
		
		addStock = (TextView) findViewById(R.id.add_stock);
		addStock.setTypeface(font);

		layout_show_remark = (RelativeLayout) findViewById(R.id.layout_show_remark);
		iv_show_remark = (ImageView) findViewById(R.id.iv_show_remark);
		tv_show_remark_num = (TextView) findViewById(R.id.tv_show_remark_num);
		
	}

	public ImageView getRemark() {
		return remark;
	}

	public TextView getFavorite() {
		return favorite;
	}

	public ImageView getForwarding() {
		return forwarding;
	}

	public RelativeLayout getLayout_show_remark() {
		return layout_show_remark;
	}

	public ImageView getIv_show_remark() {
		return iv_show_remark;
	}

	public TextView getTv_show_remark_num() {
		return tv_show_remark_num;
	}

	public TextView getAddStock() {
		return addStock;
	}

	
	
}
