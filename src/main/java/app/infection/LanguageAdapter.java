/*
 * Binds a list of language entries to a list view, one row per entry showing its name. Rows come
 * in a light or a dark layout. Each inflated row keeps a ViewHolder in its tag, so recycled rows
 * reuse their TextView without another lookup.
 */
package app.infection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlaza.totalvirusdefender.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<LanguageEntry> languages;
    /**
     * Selects the row layout: 0 gives the light layout, and any other value gives the dark one.
     */
    private int themeMode;

    public LanguageAdapter(Context context, ArrayList<LanguageEntry> langlist, int themeMode) {
        // The caller's list is stored by reference, so getCount and getView always read its
        // current contents.
        this.languages = langlist;
        this.themeMode = themeMode;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.languages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are only stable while the list order stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries a ViewHolder from the branch below, so inflation and
        // lookup happen only once per row view.
        if (view == null) {
            if (this.themeMode == 0) {
                view = this.inflater.inflate(R.layout.singlelanguagelist, null);
            } else {
                view = this.inflater.inflate(R.layout.singlelanguagelist_dark, null);
            }
            holder = new ViewHolder();
            holder.label = view.findViewById(R.id.singlelanguage);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.label.setText(this.languages.get(position).getName());
        return view;
    }

    static class ViewHolder {
        TextView label;

        ViewHolder() {
        }
    }
}
