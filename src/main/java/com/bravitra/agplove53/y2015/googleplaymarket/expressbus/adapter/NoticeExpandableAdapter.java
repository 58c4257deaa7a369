/*
 * Feeds an expandable list of notices from two parallel lists: groups supply the header row of
 * each entry, and children supply the body shown when that entry is expanded. Each group reports
 * one child, found at the group's own index, so children must hold at least as many items as
 * groups. Group rows and child rows inflate separate layouts. Each row caches its views in a
 * holder stored on the row's tag, and the holder is reused when the list recycles that row.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.R;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.Notice;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.CommonUtil;

import java.util.ArrayList;

public class NoticeExpandableAdapter extends BaseExpandableListAdapter {
	
	public static String TAG = NoticeExpandableAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Reassigned on every getGroupView and getChildView call to the holder of the row being bound,
	 * so it carries no state from one call to the next.
	 */
	private NoticeViewHolder holder = null;
	/**
	 * Header data, one entry per expandable row; its size is the group count.
	 */
	private ArrayList<Notice> groups = null;
	/**
	 * Body data matched to groups by index, not by child position.
	 */
	private ArrayList<Notice> children = null;

	/**
	 * Caches the views of one row. Group rows fill only the indicator, id and title fields, and
	 * child rows fill only content, url and date, so the remaining fields stay null.
	 */
	class NoticeViewHolder
	{
		public ImageView ivIndicator;
		
		public TextView tvId;
		public TextView tvTitle;
		
		public TextView tvContent;
		public TextView tvUrl;
		public TextView tvDate;
	}
	
	public NoticeExpandableAdapter(Context context, ArrayList<Notice> groups, ArrayList<Notice> children)
	{
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.groups = groups;
		this.children = children;
	}
	
	// Each group has exactly one child, stored at the same index as the group
	@Override
	public Notice getChild(int groupPosition, int childPosition) {
		return this.children.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// With one child per group, the list asks only for child position 0, so every child id is
		// 0 and child ids are unique only within their group.
		return childPosition;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated and its views looked up once; later binds of the same row read the
		// holder back from the tag.
		if (convertView == null)
		{
			holder = new NoticeViewHolder();
			convertView = inflater.inflate(R.layout.activity_notice_list_child_adapter, null);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvUrl = (TextView) convertView.findViewById(R.id.tvUrl);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			convertView.setTag(holder);
		}
		else
		{
			holder = (NoticeViewHolder)convertView.getTag();
		}
			
		holder.tvContent.setText(getChild(groupPosition, childPosition).getContent());
		String url = getChild(groupPosition, childPosition).getUrl();
		// TextUtils.isEmpty is true for null and for an empty string, so a notice without a link
		// hides the link row. The else branch must set VISIBLE because a recycled row may have
		// been hidden by an earlier notice.
		if (TextUtils.isEmpty(url))		holder.tvUrl.setVisibility(View.GONE);
		else
		{
			holder.tvUrl.setVisibility(View.VISIBLE);
			// Wraps the url in an HTML anchor whose label is the localized link message followed
			// by the url; the movement method on the next line makes the anchor respond to taps.
			holder.tvUrl.setText(CommonUtil.fromHtml("<a href=\""+url+"\"> "+parent.getResources().getString(R.string.msg_link_connect)+" : "+url+" </a>"));
			holder.tvUrl.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Shows regSelectDate and regSelectTime joined by a single space.
		holder.tvDate.setText(getChild(groupPosition, childPosition).getRegSelectDate()+" "+getChild(groupPosition, childPosition).getRegSelectTime());
		
		return convertView;
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			holder = new NoticeViewHolder();
			convertView = inflater.inflate(R.layout.activity_notice_list_group_adapter, parent, false);
			holder.ivIndicator = (ImageView) convertView.findViewById(R.id.ivIndicator);
			holder.tvId = (TextView) convertView.findViewById(R.id.tvId);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		}
		else
		{
			holder = (NoticeViewHolder)convertView.getTag();
		}
			
		// Both branches set a drawable, so a recycled row never keeps the arrow of its previous
		// group: up while expanded, down while collapsed.
		if(isExpanded)		holder.ivIndicator.setImageDrawable(AppCompatResources.getDrawable(this.context, R.drawable.ic_keyboard_arrow_up_black_24dp));
		else	holder.ivIndicator.setImageDrawable(AppCompatResources.getDrawable(this.context, R.drawable.ic_keyboard_arrow_down_black_24dp));
		
		// Prefixes the title with the notice id and a period; for example, id 7 shows as "7.".
		holder.tvId.setText(getGroup(groupPosition).getId()+".");
		holder.tvTitle.setText(getGroup(groupPosition).getTitle());
		
		return convertView;
	}
	
	@Override
	public Notice getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}
	
	@Override
	public boolean hasStableIds() {
		// Ids are reported as stable, with group ids equal to their positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
