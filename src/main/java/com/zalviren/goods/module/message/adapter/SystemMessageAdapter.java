/*
 * Lists system messages, each row showing the message info and its chat time formatted by
 * TimeUtils. Taps on the row and on its delete button only report the row's data position to the
 * single ItemClickListener, and removing the item is left to that listener.
 */
package com.zalviren.goods.module.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.module.message.bean.SystemMessageBean;
import com.zalviren.goods.utils.TimeUtils;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;

public class SystemMessageAdapter extends RecyclerArrayAdapter<SystemMessageBean> {
	private Context context;
	private String headUrl;

	public SystemMessageAdapter(Context context, String headUrl) {
		super(context);
		// The context is kept for inflating rows in OnCreateViewHolder.
		this.context = context;
		this.headUrl = headUrl;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private ItemClickListener itemClickListener;

	public interface ItemClickListener {
		void onClick(int position);

		void delete(int position);
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_system_message_list, parent, false));
	}

	private class ViewHolder extends BaseViewHolder<SystemMessageBean> {
		private TextView time;
		private TextView message;
		private RelativeLayout root;
		private Button btnDelete;

		public ViewHolder(View itemView) {
			super(itemView);
			time = itemView.findViewById(R.id.time);
			message = itemView.findViewById(R.id.message);
			root = itemView.findViewById(R.id.root);
			btnDelete = itemView.findViewById(R.id.btnDelete);
		}

		@Override
		public void setData(SystemMessageBean data) {
			super.setData(data);
			message.setText(data.getInfo());
			time.setText(TimeUtils.getTimeStr(data.getChatTime()));

			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// itemClickListener is called without a null check, so setItemClickListener
					// must be called before any row can be tapped.
					itemClickListener.onClick(getDataPosition());
				}
			});

			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the position is passed on; the adapter's data stays unchanged until the
					// listener removes the item.
					itemClickListener.delete(getDataPosition());
				}
			});
		}
	}
}
