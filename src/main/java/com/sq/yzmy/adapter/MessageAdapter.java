/*
 * Adapts a list of MessageModel objects to rows inflated from vw_list_item, using a view holder. A
 * new row looks up its four text views once and stores them as the view's tag, and a recycled row
 * reuses that tagged holder. A null list shows as zero rows.
 */
package com.sq.yzmy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sq.yzmy.R;
import com.sq.yzmy.model.MessageModel;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private List<MessageModel> mMessageModels;

    private Context context;

    private LayoutInflater layoutInflater;
    /**
     * Reassigned on every getView call, so it only holds the holder of the row bound most
     * recently.
     */
    ViewHolder viewHolder;


    /**
     * The list is kept by reference and not copied, so the caller's later changes appear after
     * notifyDataSetChanged.
     */
    public MessageAdapter(List<MessageModel> messageModels, Context context){
        mMessageModels = messageModels;
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }


    @Override
    public int getCount() {
        return mMessageModels == null ? 0 : mMessageModels.size();
    }

    @Override
    public MessageModel getItem(int position) {
        return mMessageModels== null ? null : mMessageModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.vw_list_item,null);
            viewHolder = new ViewHolder();
            viewHolder.mTitleView = convertView.findViewById(R.id.msg_title);
            viewHolder.mContentView = convertView.findViewById(R.id.content);
            viewHolder.mCompany = convertView.findViewById(R.id.sq_games);
            viewHolder.mTimeView = convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        MessageModel messageModel = getItem(position);
        if(messageModel!=null && viewHolder!=null){
            viewHolder.mContentView.setText(messageModel.getContent());
            viewHolder.mCompany.setText(messageModel.getCompany());
            viewHolder.mTitleView.setText(messageModel.getTitle());

            String time = messageModel.getTime();
            // Drops the first five and last three characters, so a value shaped yyyy-MM-dd
            // HH:mm:ss becomes MM-dd HH:mm. The time needs at least eight characters, or substring
            // throws.
            time = time.substring(5,time.length()-3);
            viewHolder.mTimeView.setText(time);
        }
        return convertView;
    }

    private static class ViewHolder{
        private TextView mCompany;
        private TextView mContentView;
        private TextView mTimeView;
        private TextView mTitleView;

    }
}
