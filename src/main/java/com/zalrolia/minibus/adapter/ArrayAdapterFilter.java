package com.zalrolia.minibus.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class ArrayAdapterFilter extends Filter
{
	final FilterableArrayAdapter	adapter;

	ArrayAdapterFilter(FilterableArrayAdapter adapter)
	{
		this.adapter = adapter;
	}

	/**
	 * <p>
	 * Constrains the content of the adapter with a prefix. Only items whose text, or one of its space-separated words, starts with the
	 * supplied prefix are kept.
	 * </p>
	 */
	protected FilterResults performFiltering(CharSequence prefix)
	{
		FilterResults results = new FilterResults();

		// The full list is captured once, on the first filter pass, from whatever items were shown
		// at that time.
		if (adapter.originalValues == null)
		{
			synchronized (adapter.lock)
			{
				adapter.originalValues = new ArrayList(adapter.items);
			}
		}

		if (prefix == null || prefix.length() == 0)
		{
			ArrayList list;
			synchronized (adapter.lock)
			{
				list = new ArrayList(adapter.originalValues);
			}
			results.values = list;
			results.count = list.size();
		}
		else
		{
			String prefixString = prefix.toString().toLowerCase();

			ArrayList values;
			// The pass works on a copy taken under the lock, so replaceItems cannot change the
			// list mid-iteration.
			synchronized (adapter.lock)
			{
				values = new ArrayList(adapter.originalValues);
			}

			final int count = values.size();
			final ArrayList newValues = new ArrayList();

			for (int i = 0; i < count; i++)
			{
				final Object value = values.get(i);
				final String valueText = value.toString().toLowerCase();

				// First match against the whole, non-splitted value
				if (valueText.startsWith(prefixString))
				{
					newValues.add(value);
				}
				else
				{
					// Splits on single spaces, so prefix "sha" keeps "Tsim Sha Tsui" through its
					// second word.
					final String[] words = valueText.split(" ");
					final int wordCount = words.length;

					// Start at index 0, in case valueText starts with space(s)
					for (int k = 0; k < wordCount; k++)
					{
						if (words[k].startsWith(prefixString))
						{
							newValues.add(value);
							break;
						}
					}
				}
			}

			results.values = newValues;
			results.count = newValues.size();
		}

		return results;
	}

	/**
	 * The filter delivers results here on the UI thread, so items is swapped where getView reads
	 * it.
	 */
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence constraint, FilterResults results)
	{
		// Update list to show filtered items.
		adapter.items = (List) results.values;
		// An empty result invalidates the data set instead of only signalling a change.
		if (results.count > 0)
		{
			adapter.notifyDataSetChanged();
		}
		else
		{
			adapter.notifyDataSetInvalidated();
		}
	}
}
