/*
 * Shows bus departures in a RecyclerView, with a header row at the first position and a footer row
 * at the last. Rows are held as plain objects. updateArrayList wraps a new non-empty list with an
 * empty BusStop at each end, then replaces the contents on the UI thread and refreshes the view.
 * getItemViewType classifies each position, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the holder, reading BusStop fields only for the middle rows.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.R;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.BusStop;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.Logger;

import java.util.List;

public class TerminalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static String TAG = TerminalAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Static, so all adapter instances share one toast; each constructor call replaces it with a
	 * new empty short toast built on the application context.
	 */
	public static Toast mToast;
	/**
	 * Row data with the header object at index 0 and the footer object at the last index;
	 * updateArrayList keeps this shape by adding both.
	 */
	private List<Object> items;
	/**
	 * View type codes. onCreateViewHolder switches on the same values written as the literals 0, 1
	 * and 2, so both places must change together.
	 */
	private final int TYPE_HEADER = 0;
	private final int TYPE_ITEM = 1;
	private final int TYPE_FOOTER = 2;

	public TerminalAdapter(Context context, List<Object> items)
	{
		this.context = context;
		this.items = items;
		mToast = Toast.makeText(this.context.getApplicationContext(), "", Toast.LENGTH_SHORT);
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The header test runs first, so a one-item list shows only a header row. With five items,
		// position 0 is the header, positions 1 to 3 are items, and position 4 is the footer.
		if (isHeaderPosition(position))
		{
			return TYPE_HEADER;
		}
		else if(isLastPosition(position))
		{
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		switch (viewType)
		{
			case TYPE_HEADER:
				HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
				// The header text is cleared and hidden on every bind, so the header row shows
				// only its layout.
				String h01 = "";
				headerHolder.tv01.setVisibility(View.GONE);
				headerHolder.tv01.setText(h01);
				break;
			case TYPE_ITEM:
				// Only middle positions reach this cast, so every object between the header and
				// the footer must be a BusStop.
				BusStop item = (BusStop)this.items.get(position);
				// Each field becomes an empty string when it is null or empty, so setText below
				// never receives null.
				String frTerNam = TextUtils.isEmpty(item.getFrTerNam())? "" : item.getFrTerNam(); // 출발 터미널 명
				String timTim = TextUtils.isEmpty(item.getTimTim())? "" : item.getTimTim(); // 출발 시각
				String cno = TextUtils.isEmpty(item.getCno())? "" : item.getCno(); // 버스 번호
				String toTerNam = TextUtils.isEmpty(item.getToTerNam())? "" : item.getToTerNam(); // 도착 터미널 명
				String corPnm = TextUtils.isEmpty(item.getCorPnm())? "" : item.getCorPnm(); // 운수사 명
				String rwnHhTim = TextUtils.isEmpty(item.getRwnHhTim())? "" : item.getRwnHhTim(); // 소요 시간
				String rwnTim = TextUtils.isEmpty(item.getRwnTim())? "" : item.getRwnTim(); // 소요 분
				String stgNam = TextUtils.isEmpty(item.getStgNam())? "" : item.getStgNam(); // 출발 여부
				String busCodNam = TextUtils.isEmpty(item.getBusCodNam())? "" : item.getBusCodNam(); //버스 종류
				ItemViewHolder itemHolder = (ItemViewHolder)holder;
				itemHolder.tvFrTerNam.setText(frTerNam);
				itemHolder.tvTimTim.setText(timTim);
				itemHolder.tvCorPnm.setText(corPnm);
				itemHolder.tvBusCodNam.setText(busCodNam);
				itemHolder.tvToTerNam.setText(toTerNam);
				itemHolder.tvCno.setText(cno);
				itemHolder.tvRwnHhTim.setText(rwnHhTim);
				itemHolder.tvRwnTim.setText(rwnTim);
				itemHolder.tvStgNam.setText(stgNam);
				break;
			case TYPE_FOOTER:
				FooterViewHolder footerHolder = (FooterViewHolder) holder;
				// The footer clears its text but, unlike the header, leaves tv01 visible.
				String f01 = "";
				footerHolder.tv01.setText(f01);
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A view type outside 0 to 2 matches no case and returns null.
		RecyclerView.ViewHolder viewHolder = null;
		View itemView = null;
		switch (viewType)
		{
			case 0:
				// Inflating with attachToRoot false lets the RecyclerView attach the row itself
				// while the parent's layout params still apply.
				itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_default_header, parent, false);
				viewHolder = new HeaderViewHolder(itemView, viewType);
				break;
			case 1:
				itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_terminal_adapter, parent, false);
				viewHolder = new ItemViewHolder(itemView, viewType);
				break;
			case 2:
				itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_default_footer, parent, false);
				viewHolder = new FooterViewHolder(itemView, viewType);
				break;
		}
		return viewHolder;
	}

	private boolean isHeaderPosition(int position)
	{
		return position == 0;
	}

	private boolean isLastPosition(int position)
	{
		// For an empty list this compares against -1, which no position matches.
		return position == this.items.size()-1;
	}

	@Override
	public long getItemId(int position) {
		// Hashes the position's decimal string; for example, position 12 gives the hash of "12".
		// The id therefore follows the position, not the row's data.
		return String.valueOf(position).hashCode();
	}

	/**
	 * Holds the header layout and routes taps on LLHeader to onClick below.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public LinearLayout LLHeader;
		public TextView tv01;
		public TextView tv02;

		public HeaderViewHolder(View itemView, int viewType)
		{
			super(itemView);

			this.LLHeader = (LinearLayout)itemView.findViewById(R.id.LLHeader);
			this.tv01 = (TextView)itemView.findViewById(R.id.tv01);
			this.tv02 = (TextView)itemView.findViewById(R.id.tv02);

			this.LLHeader.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Logs the resource name of the tapped view; the LLHeader case takes no further
			// action.
			Logger.i(TAG, "오전 3:39_378_onClick=" + context.getResources().getResourceName(v.getId()));
			switch (v.getId())
			{
				case R.id.LLHeader:
					break;
			}
		}
	}

	/**
	 * Caches the nine text views of one departure row, looked up once when the holder is created.
	 */
	private class ItemViewHolder extends RecyclerView.ViewHolder
	{
		public View rootView;
		public TextView tvFrTerNam; // 출발 터미널 명
		public TextView tvTimTim; // 출발 시각
		public TextView tvCorPnm; // 운수사 명
		public TextView tvBusCodNam; // 버스 종류
		public TextView tvToTerNam; // 도착 터미널 명
		public TextView tvCno; // 버스 번호
		public TextView tvRwnHhTim; // 소요 시간
		public TextView tvRwnTim; // 소요 분
		public TextView tvStgNam; // 출발 여부

		public ItemViewHolder(View itemView, int viewType)
		{
			super(itemView);
			this.rootView = itemView;
			tvFrTerNam = (TextView)this.rootView.findViewById(R.id.tvFrTerNam);
			tvTimTim = (TextView)this.rootView.findViewById(R.id.tvTimTim);
			tvCorPnm = (TextView)this.rootView.findViewById(R.id.tvCorPnm);
			tvBusCodNam = (TextView)this.rootView.findViewById(R.id.tvBusCodNam);
			tvToTerNam = (TextView)this.rootView.findViewById(R.id.tvToTerNam);
			tvCno = (TextView)this.rootView.findViewById(R.id.tvCno);
			tvRwnHhTim = (TextView)this.rootView.findViewById(R.id.tvRwnHhTim);
			tvRwnTim = (TextView)this.rootView.findViewById(R.id.tvRwnTim);
			tvStgNam = (TextView)this.rootView.findViewById(R.id.tvStgNam);
		}
	}

	// Wraps non-empty lists with placeholder items for the header and footer rows
	public void updateArrayList(List<Object> newItems)
	{
		Logger.i(TAG, "2018-06-14_오전 10:15_132=");

		// The size check keeps an empty result empty instead of showing a bare header and footer.
		// These adds change the caller's list in place.
		if(newItems.size() > 0) {
			newItems.add(0, new BusStop());
			newItems.add(new BusStop());
		}
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clears and refills the existing list rather than replacing it, so the adapter
				// keeps the same list object.
				items.clear();
				items.addAll(newItems);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Footer counterpart of HeaderViewHolder, with the same click logging.
	 */
	private class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public LinearLayout LLFooter;
		public TextView tv01;
		public TextView tv02;

		public FooterViewHolder(View itemView, int viewType) {
			super(itemView);

			this.LLFooter = (LinearLayout)itemView.findViewById(R.id.LLFooter);
			this.tv01 = (TextView)itemView.findViewById(R.id.tv01);
			this.tv02 = (TextView)itemView.findViewById(R.id.tv02);

			this.LLFooter.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {Logger.i(TAG, "오전 3:39_378_onClick=" + context.getResources().getResourceName(v.getId()));
			switch (v.getId())
			{
				case R.id.LLFooter:
					break;
			}
		}
	}
}
