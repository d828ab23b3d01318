/*
 * A list adapter that shows each item's text in a TextView and can be narrowed by
 * ArrayAdapterFilter. On its first pass the filter copies the full list into originalValues. After
 * that, each result replaces items, so items is the visible subset and originalValues the complete
 * set. lock guards the copies the filter takes, because filtering runs on a worker thread.
 * replaceItems writes new data into whichever list currently holds the full set, then notifies the
 * attached views.
 */
package com.zalrolia.minibus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FilterableArrayAdapter extends BaseAdapter implements Filterable
{
    /**
     * When 0, the inflated row itself is the TextView. Both constructors leave this at 0 and use
     * their id argument as the layout, so that layout's root must be a TextView.
     */
    private int fieldId = 0;
    private Context context;
    private int layoutResource;
    /**
     * init sets this to the same layout as rows, so drop-down and list rows look the same.
     */
    private int dropDownResource;
    /**
     * The constructor's list is held by reference, so before any filtering, replaceItems clears
     * and refills the caller's own list. After filtering, this holds the filter's result list
     * instead.
     */
    List items;
    /**
     * Guards originalValues and the copies made from it, because Filter.performFiltering runs off
     * the UI thread.
     */
    final Object lock = new Object();
    private LayoutInflater inflater;
    /**
     * No shown code sets this to false, so replaceItems always notifies.
     */
    private boolean notifyOnChange = true;
    private ArrayAdapterFilter filter;
    /**
     * Null until the first filter pass. From then on it is the full unfiltered list.
     */
    ArrayList originalValues;

    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    public FilterableArrayAdapter(Context context, int textViewResourceId)
    {
        // Starts with an empty list, which replaceItems can fill later.
        init(context, textViewResourceId, 0, new ArrayList());
    }

    public FilterableArrayAdapter(Context context, int textViewResourceId, List objects)
    {
        init(context, textViewResourceId, 0, objects);
    }

    private void init(Context context, int resource, int textViewResourceId, List objects)
    {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownResource = resource;
        this.layoutResource = resource;
        this.items = objects;
        this.fieldId = textViewResourceId;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * After filtering, this counts only the visible subset, not originalValues.
     */
    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    /**
     * Ids are plain positions, so they change whenever a filter pass changes the list.
     */
    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        return createItemView(position, view, parent, layoutResource);
    }

    private View createItemView(int position, View view, ViewGroup parent, int resource)
    {
        View convertView;

        // A recycled row is reused as is. Only a null view causes a new inflation, attached to
        // nothing so the parent's layout params still apply.
        if(view == null)
        {
            convertView = inflater.inflate(resource, parent, false);
        } else
        {
            convertView = view;
        }
        TextView textView;
        try
        {
            if(fieldId == 0)
            {
                textView = (TextView)convertView;
            } else
            {
                textView = (TextView)convertView.findViewById(fieldId);
            }
        }
        catch(ClassCastException e)
        {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }
        Object item = getItem(position);
        // CharSequence items are set directly so any styling they carry survives. Other items go
        // through toString, so items must not be null.
        if(item instanceof CharSequence)
        {
            textView.setText((CharSequence)item);
        } else
        {
            textView.setText(item.toString());
        }
        return convertView;
    }

    public View getDropDownView(int position, View view, ViewGroup parent)
    {
        return createItemView(position, view, parent, dropDownResource);
    }

    public Filter getFilter()
    {
        // Created lazily and then reused, so every caller shares one filter and its pending work.
        if(filter == null)
        {
            filter = new ArrayAdapterFilter(this);
        }
        return filter;
    }

    public void replaceItems(Collection collection)
    {
        synchronized (lock)
        {
            // Once filtering has begun, new data goes only into the full list. items keeps the
            // last filtered subset until the filter runs again.
            if(originalValues != null)
            {
                originalValues.clear();
                originalValues.addAll(collection);
            } else
            {
                items.clear();
                items.addAll(collection);
            }
        }
        // The notification makes attached views call getCount and getView again.
        if(notifyOnChange)
        {
            notifyDataSetChanged();
        }
    }

}
