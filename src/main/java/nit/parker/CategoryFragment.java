/*
 * Shows the host activity's categories as a list of names and reports row taps back to the host.
 * The host must implement OnListFragmentInteractionListener: onAttach casts the context to it,
 * onCreate asks it for the list once, and each row click passes the tapped Category back to it.
 */
package nit.parker;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import nit.parker.models.Category;

import java.util.List;

/**
 * Lists the categories that the activity it is attached to hands it, by name. A tap hands the
 * category back to the activity.
 */
public class CategoryFragment extends ListFragment {

    private OnListFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement the listener. onAttach runs
        // before onCreate, so mListener is already set when the adapter below is built.
        mListener = (OnListFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<Category>(getActivity(), android.R.layout.simple_list_item_1, mListener.getCategories()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The built-in layout is a single TextView, so the cast holds. Its default text
                // would be the item's toString(), which is replaced here by the name.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                return view;
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        mListener.onListFragmentInteraction((Category) listView.getItemAtPosition(position));
    }

    /**
     * Implemented by the activities that show this fragment.
     */
    public interface OnListFragmentInteractionListener {
        List<Category> getCategories();

        void onListFragmentInteraction(Category item);
    }
}
