/*
 * Shows the host activity's documents as rows, each with a name and two buttons, and reports row
 * taps back to the host. onAttach binds the host as the listener, and onCreate builds the adapter
 * from the host's getDocuments list. getView stamps each row's buttons with the document id, so
 * the host's click handlers can tell which document was meant.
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

import nit.parker.models.Document;

import java.util.List;

/**
 * Lists the documents that the activity it is attached to hands it. Each row has the buttons
 * "E-mail" and "More info", whose tag is the document's id; a tap on the row hands the document
 * back to the activity.
 */
public class DocumentFragment extends ListFragment {

    private OnListFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnListFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The row layout plus text-view id constructor first puts toString() into documentName,
        // and getView overwrites it with the name. Rows are recycled through convertView, so both
        // tags are set again on every call, not only when a row is first inflated.
        setListAdapter(new ArrayAdapter<Document>(getActivity(), R.layout.document_row, R.id.documentName, mListener.getDocuments()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Document doc = getItem(position);
                ((TextView) row.findViewById(R.id.documentName)).setText(doc.getName());
                // DocumentActivity.emailDocument and getMoreInfo read the id from the tag.
                row.findViewById(R.id.emailButton).setTag(doc.getId());
                row.findViewById(R.id.moreInfoButton).setTag(doc.getId());
                return row;
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // getItemAtPosition returns the adapter's item, which is the same Document object the host
        // supplied.
        mListener.onListFragmentInteraction((Document) listView.getItemAtPosition(position));
    }

    /**
     * Implemented by the activities that show this fragment.
     */
    public interface OnListFragmentInteractionListener {
        List<Document> getDocuments();

        void onListFragmentInteraction(Document item);
    }
}
