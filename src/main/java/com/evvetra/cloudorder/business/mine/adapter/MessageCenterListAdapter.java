/*
 * Binds message-centre rows from MessageCenterListModel items, copying id, date, text, publisher
 * and title into cached views on each bind. Tapping the more area asks SeeMoreListener to open the
 * message, and a long press asks it to delete it, both by messageId. The last row also shows a
 * bottom block that all other rows hide.
 */
package com.evvetra.cloudorder.business.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.model.MessageCenterListModel;

import java.util.List;

/**
 * 消息通知中心列表适配器
 */
public class MessageCenterListAdapter extends BaseAdapter {
    private List<MessageCenterListModel> list;
    private Context ctx;
    /**
     * Shared field holding the holder of the row being bound; getView reassigns it before every
     * use.
     */
    private ViewHolder viewHolder;

    private SeeMoreListener seeMoreListener;

    public MessageCenterListAdapter(Context ctx, List<MessageCenterListModel> list, SeeMoreListener seeMoreListener) {
        this.list = list;
        this.ctx = ctx;
        this.seeMoreListener = seeMoreListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageCenterListModel model = list.get(position);
        // Views are looked up once per inflated row and stored on its tag. Recycled rows reuse
        // them, so each bind must set every field again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.message_center_item, null);
            viewHolder.messageId = (TextView) convertView.findViewById(R.id.message_id);
            viewHolder.messageDate = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.messageText = (TextView) convertView.findViewById(R.id.tv_message_text);
            viewHolder.ll_more = (LinearLayout) convertView.findViewById(R.id.ll_more);
            viewHolder.messageButtom = (LinearLayout) convertView.findViewById(R.id.message_buttom);
            viewHolder.tvPerson = (TextView) convertView.findViewById(R.id.tv_person);
            viewHolder.messageTitle = (TextView) convertView.findViewById(R.id.message_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.messageId.setText(model.getMessageId());
        viewHolder.messageDate.setText(model.getMessageDate());
        viewHolder.messageText.setText(model.getMessageText());
        // The publisher prefix is joined by string concatenation, so a null person shows as the
        // text null after the prefix.
        viewHolder.tvPerson.setText("发布单位:" + model.getPerson());
        viewHolder.messageTitle.setText(model.getMessageTitle());
        // New listeners are attached on every bind, so the captured model always matches the
        // current position of a recycled row.
        viewHolder.ll_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                seeMoreListener.seeMore(model.getMessageId());
            }
        });
        viewHolder.ll_more.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it is not also delivered as a click.
                seeMoreListener.delete(model.getMessageId());
                return true;
            }
        });

        // Only the position at size minus one shows messageButtom; with three messages that is
        // position 2.
        if (position == list.size() - 1) {
            viewHolder.messageButtom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.messageButtom.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 查看更多接口
     */
    public interface SeeMoreListener {
        void seeMore(String messageId);

        void delete(String messageId);
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        TextView messageId;
        TextView messageDate;
        TextView messageText;
        LinearLayout ll_more;
        LinearLayout messageButtom;
        TextView tvPerson;
        TextView messageTitle;
    }

    public List<MessageCenterListModel> getList() {
        return list;
    }

    /**
     * Replaces the backing list without notifying the view; call notifyDataSetChanged afterwards.
     */
    public void setList(List<MessageCenterListModel> list) {
        this.list = list;
    }
}
