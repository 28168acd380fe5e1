package com.app.redshirt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An array-backed adapter with a prefix/word filter. After the first filter run, originalItems
 * becomes the master list and items holds only the latest published result.
 */
public class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Contains the list of objects that represent the data of this
     * AdapterView.  The content of this list is referred to as "the array" in the
     * documentation.
     */
    private List<T> items;

    /**
     * Lock used to modify the content of {@link #items}. Any write operation
     * performed on the list should be synchronized on this lock. This lock is also
     * used by the filter (see {@link #getFilter()} to make a synchronized copy of
     * the original list of data.
     */
    private final Object lock = new Object();

    /**
     * Created lazily in getFilter; one instance per adapter.
     */
    private ArrayFilter filter;

    /**
     * Null until the first performFiltering. From then on, add, insert, remove and clear write
     * here instead of to items. Their effect on the visible list appears only when a later filter
     * run publishes.
     */
    private ArrayList<T> originalItems;

    /**
     * The layout inflater to use when inflating views
     */
    private LayoutInflater inflater;

    /**
     * The context where the View associated with this AdapterView is running
     */
    private Context context;

    /**
     * The resource indicating what views to inflate to display the content of this
     * AdapterView.
     */
    private int resourceId;

    /**
     * The resource indicating what views to inflate to display the content of the
     * dropdown for this AdapterView
     */
    private int dropDownResourceId;

    /**
     * If the inflated resource is not a TextView, {@link #textViewId} is used to specify
     * the identifier of the TextView object that contains the string value of each data
     * object. When {@link #textViewId} = 0, the whole inflated resource is used as the
     * TextView.
     */
    private int textViewId = 0;

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called whenever
     * {@link #add(Object)}, {@link #addAll(Collection)}, {@link #addAll(Object[])},
     * {@link #insert(Object, int)}, {@link #remove(Object)}, {@link #clear()} or
     * {@link #sort(Comparator)} is called.
     */
    private boolean notifyOnChange = true;

    /**
     * Constructor
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     */
    public FilterableArrayAdapter(Context context, int resource) {
        // A growable list, so add and remove work from the start.
        initialize(context, resource, 0, new ArrayList<T>());
    }

    /**
     * Constructor
     *
     * @param context        The current context.
     * @param resource       The resource ID for a layout file containing a TextView to use when
     *                       instantiating views.
     * @param textViewId     The id of the TextView within the layout resource to be populated
     */
    public FilterableArrayAdapter(Context context, int resource, int textViewId) {
        initialize(context, resource, textViewId, new ArrayList<T>());
    }

    /**
     * Constructor
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects  The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, int resource, T[] objects) {
        // Arrays.asList is fixed-size and writes through to the caller's array. Until a filter has
        // run, add, insert, remove and clear throw UnsupportedOperationException, and sort
        // reorders the caller's array.
        initialize(context, resource, 0, Arrays.asList(objects));
    }

    /**
     * Constructor
     *
     * @param context        The current context.
     * @param resource       The resource ID for a layout file containing a TextView to use when
     *                       instantiating views.
     * @param textViewId     The id of the TextView within the layout resource to be populated
     * @param objects        The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, int resource, int textViewId, T[] objects) {
        initialize(context, resource, textViewId, Arrays.asList(objects));
    }

    /**
     * Constructor
     *
     * @param context        The current context.
     * @param resource       The resource ID for a layout file containing a TextView to use when
     *                       instantiating views.
     * @param objects        The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, int resource, List<T> objects) {
        // The list is held by reference, not copied.
        initialize(context, resource, 0, objects);
    }

    /**
     * Constructor
     *
     * @param context        The current context.
     * @param resource       The resource ID for a layout file containing a TextView to use when
     *                       instantiating views.
     * @param textViewId     The id of the TextView within the layout resource to be populated
     * @param objects        The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, int resource, int textViewId, List<T> objects) {
        initialize(context, resource, textViewId, objects);
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        // The branch depends on whether a filter has ever run. Only writes to the snapshot take
        // the lock, because the filter thread reads it.
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.add(object);
                if (notifyOnChange) notifyDataSetChanged();
            }
        } else {
            items.add(object);
            if (notifyOnChange) notifyDataSetChanged();
        }
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public void addAll(Collection<? extends T> collection) {
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.addAll(collection);
                if (notifyOnChange) notifyDataSetChanged();
            }
        } else {
            items.addAll(collection);
            if (notifyOnChange) notifyDataSetChanged();
        }
    }

    /**
     * Adds the specified items at the end of the array.
     *
     * @param items The items to add at the end of the array.
     */
    public void addAll(T... items) {
        if (originalItems != null) {
            synchronized (lock) {
                for (T item : items) {
                    originalItems.add(item);
                }
                if (notifyOnChange) notifyDataSetChanged();
            }
        } else {
            for (T item : items) {
                this.items.add(item);
            }
            if (notifyOnChange) notifyDataSetChanged();
        }
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object The object to insert into the array.
     * @param index The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.add(index, object);
                if (notifyOnChange) notifyDataSetChanged();
            }
        } else {
            items.add(index, object);
            if (notifyOnChange) notifyDataSetChanged();
        }
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        // The notify happens outside the lock, unlike in add and insert.
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.remove(object);
            }
        } else {
            items.remove(object);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.clear();
            }
        } else {
            items.clear();
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Sorts the content of this adapter using the specified comparator.
     *
     * @param comparator The comparator used to sort the objects contained
     *                              in this adapter.
     */
    public void sort(Comparator<? super T> comparator) {
        // Sorts only the current items, without the lock. After filtering, the next filter run
        // rebuilds from originalItems in their unsorted order.
        Collections.sort(items, comparator);
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyDataSetChanged() {
        // Every notify turns notifyOnChange back on. A setNotifyOnChange(false) therefore lasts
        // only until the next explicit notify, including the one a published filter result
        // triggers.
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    /**
     * Control whether methods that change the list ({@link #add(Object)},
     * {@link #addAll(Collection)}, {@link #addAll(Object[])},
     * {@link #insert(Object, int)}, {@link #remove(Object)}, {@link #clear()} or
     * {@link #sort(Comparator)}) automatically call
     * {@link #notifyDataSetChanged()}.  If set to false, caller must
     * manually call notifyDataSetChanged() to have the changes
     * reflected in the attached view.
     *
     * The default is true, and calling notifyDataSetChanged()
     * resets the flag to true.
     *
     * @param notifyOnChange if true, modifications to the list will
     *                       automatically call {@link
     *                       #notifyDataSetChanged()}
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    private void initialize(Context context, int resource, int textViewId, List<T> objects) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Drop-down views use the same layout until setDropDownViewResource changes them.
        this.resourceId = this.dropDownResourceId = resource;
        this.items = objects;
        this.textViewId = textViewId;
    }

    /**
     * Returns the context associated with this array adapter. The context is used
     * to create views from the resource passed to the constructor.
     *
     * @return The Context associated with this adapter.
     */
    public Context getContext() {
        return context;
    }

    /**
     * {@inheritDoc}
     */
    public int getCount() {
        return items.size();
    }

    /**
     * {@inheritDoc}
     */
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     */
    public int getPosition(T item) {
        return items.indexOf(item);
    }

    /**
     * {@inheritDoc}
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, resourceId);
    }

    /**
     * Reuses convertView when one is given. A textViewId of 0 means the root view is the TextView.
     * An id missing from the layout leaves text null, so setText then throws a
     * NullPointerException.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;

        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            // A wrong view type is rethrown as an IllegalStateException that carries the
            // ClassCastException.
            if (textViewId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(textViewId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        // Items that are not CharSequence are shown with toString, so a null item throws.
        // Filtering matches on the same toString text.
        T item = getItem(position);
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }
        return view;
    }

    /**
     * <p>Sets the layout resource to create the drop down views.</p>
     *
     * @param resourceId the layout resource defining the drop down views
     */
    public void setDropDownViewResource(int resourceId) {
        this.dropDownResourceId = resourceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, dropDownResourceId);
    }

    /**
     * Creates a new ArrayAdapter from external resources. The content of the array is
     * obtained through {@link android.content.res.Resources#getTextArray(int)}.
     *
     * @param context      The application's environment.
     * @param textArrayResId   The identifier of the array to use as the data source.
     * @param textViewResId    The identifier of the layout used to create views.
     *
     * @return An ArrayAdapter<CharSequence>.
     */
    public static ArrayAdapter<CharSequence> createFromResource(Context context,
                                                                                int textArrayResId,
                                                                                int textViewResId) {
        // Returns a platform ArrayAdapter, not this class, so the result filters with the
        // platform's own rules.
        CharSequence[] strings = context.getResources().getTextArray(textArrayResId);
        return new ArrayAdapter<CharSequence>(context, textViewResId, strings);
    }

    /**
     * {@inheritDoc}
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    /**
     * <p>An array filter constrains the content of the array adapter with a prefix. Each item that
     * neither starts with the supplied prefix nor has a word containing it is removed from the list.</p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first run copies items into originalItems under the lock. This runs on the
            // filter's worker thread, while publishResults runs on the UI thread.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }

            // A null or empty prefix publishes a copy, so later writes to originalItems do not
            // change the visible list until the next run.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<T> list = new ArrayList<T>(originalItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is case-insensitive using the default locale. For example, prefix "ab"
                // against "Cat Tab" fails startsWith, but the word "tab" contains "ab" at index 1,
                // so the item is kept.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<T> values;
                synchronized (lock) {
                    values = new ArrayList<T>(originalItems);
                }
                int count = values.size();

                // The count of originals is only an upper bound on the number of matches.
                ArrayList<T> newValues = new ArrayList<T>(count);

                for (int i = 0; i < count; i++) {
                    T value = values.get(i);
                    String valueText = value.toString().toLowerCase();

                    //  First match against the whole, non-splitted value or
                    //any of the splitted values
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // Splits on single spaces only, so tabs are not separators. Repeated
                        // spaces yield empty words, which never contain a non-empty prefix.
                        String[] words = valueText.split(" ");

                        for (String word : words) {
                            if (word.indexOf(prefixString) != -1) {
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
         * Replaces items with the result list on the UI thread.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            items = (List<T>) results.values;
            // An empty result invalidates the data set, and a non-empty one notifies a change.
            // Either way, the next write goes to originalItems.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
