/*
 * Binds a list of Contact objects to list rows, showing each contact's name and number in a row
 * inflated from the show layout. Rows are recycled: a newly inflated row stores a ViewHolder with
 * its two text views as its tag, and a recycled row takes that holder back instead of searching
 * for the views again. The adapter keeps the list reference it was given, not a copy.
 */
package com.galvenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.galvenor.womenprotection.Contact;
import com.galvenor.womenprotection.R;

import java.util.ArrayList;

public class ShowAdapter extends BaseAdapter {
    ArrayList<Contact> arrayList;
    Context myContext;
    ViewHolder viewHolder;
    private Filter filter;

    public ShowAdapter(Context context, ArrayList<Contact> list) {
        this.myContext = context;
        this.arrayList = list;
    }

    @Override
    public int getCount() {
        // size is called on the stored list, so the list passed to the constructor must not be
        // null.
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an item's id shifts when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listRow = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listRow = inflater.inflate(R.layout.show, null);
            viewHolder = new ViewHolder();

            viewHolder.txt_name = (TextView) listRow.findViewById(R.id.tvName);
            viewHolder.txt_num = (TextView) listRow.findViewById(R.id.tvNum);

            listRow.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) listRow.getTag();
        }
        // Both texts are set on every call, new row or recycled, so a recycled row never keeps the
        // previous contact's values.
        viewHolder.txt_name.setText(arrayList.get(position).getName());
        viewHolder.txt_num.setText(arrayList.get(position).getNumber());

        return listRow;
    }

    public  class ViewHolder {
        TextView txt_name;
        TextView txt_num;
    }
}
