/*
 * Lists delivery addresses held as JSONObjects in the public list, one list_address_item row each.
 * getView reuses the row's ViewHolder and wires the edit and set-default areas to the caller's
 * listener, with the row's JSON as the R.id._data tag. It then shows the default marker, the
 * receiver's name and mobile, and an address joined from the province, city, district and street
 * fields. The listener is optional; when it is null, rows only display.
 */
package com.evvetra.cloudorder.business.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {
     public List list=new ArrayList();
    Context pAct;
    /**
     * A single listener serves both the edit area and the default area. It tells them apart by the
     * clicked view and finds the address through the R.id._data tag.
     */
    private View.OnClickListener onClickListener;

    public AddressAdapter(Context cxt,View.OnClickListener onClickListener){
        this.pAct=cxt;
        this.onClickListener=onClickListener;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The cast requires every list element to be a JSONObject.
        final JSONObject json=(JSONObject)list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(pAct).inflate(R.layout.list_address_item, null);
            holder.iv_default=(ImageView)convertView.findViewById(R.id.iv_default);
            holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_addr=(TextView)convertView.findViewById(R.id.tv_addr);
            holder.tv_mobile=(TextView)convertView.findViewById(R.id.tv_mobile);
            holder.tv_addrinfo=(TextView)convertView.findViewById(R.id.tv_addrinfo);
            holder.layout_edit=(LinearLayout) convertView.findViewById(R.id.layout_edit);
            holder.layout_default=(LinearLayout) convertView.findViewById(R.id.layout_default);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are refreshed on every bind, because a recycled row would otherwise hand the
        // previous address's JSON to the click handler.
        if (onClickListener!=null){
            holder.layout_edit.setTag(R.id._data,json);
            holder.layout_edit.setOnClickListener(onClickListener);
            holder.layout_default.setTag(R.id._data,json);
            holder.layout_default.setOnClickListener(onClickListener);
        }
        // dIsDefault "2" marks the default address. Any other value, or a missing key, shows the
        // set-as-default prompt. Both branches set the icon and the text, so a recycled row keeps
        // no stale state.
        if("2".equals(json.optString("dIsDefault"))){
            holder.iv_default.setImageResource(R.drawable.addr_default);
            holder.tv_addr.setText("默认地址");
        }else{
            holder.iv_default.setImageResource(R.drawable.addr_default_none);
            holder.tv_addr.setText("设为默认");
        }
        holder.tv_name.setText(json.optString("dReceiverName"));
        holder.tv_mobile.setText(json.optString("dReceiverMobile"));
        // The parts are joined with no separator, and a missing key adds "" from optString.
        holder.tv_addrinfo.setText(json.optString("dReceiverProvince")+json.optString("dReceiverCity")
                +json.optString("dReceiverDistrict")+json.optString("dReceiverAddress"));

        // Storing the JSON on the row view as well lets an item-click handler read the address
        // without the holder.
        convertView.setTag(R.id._data,json);

        return convertView;
    }

    private class ViewHolder {
        ImageView iv_default;
        TextView tv_name;
        TextView tv_addr;
        TextView tv_mobile;
        TextView tv_addrinfo;
        LinearLayout layout_edit;
        LinearLayout layout_default;
    }
}
