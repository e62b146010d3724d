/*
 * Lists a parent account's children and reports a pick, an add request, an empty result or a
 * disabled account to the hosting activity. Each onResume starts a ChildLoadTask through
 * BackgroundTask. onPreExecute may show a progress dialog, doInBackground fetches and sorts the
 * children through loadChildren, and onPostExecute routes the LoadResult. The children list is
 * shared with childAdapter, so a successful load refills it in place and notifies the adapter.
 */
package app.family.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollator.family.R;

import app.list.ChildItem;
import app.list.ChildListAdapter;
import app.analytics.Analytics;
import database.ApiClient;
import database.ApiException;
import app.picker.BaseWarningDialog;
import app.data.Child;
import app.location.AppUtils;
import app.location.BackgroundTask;
import app.location.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectChildFragment extends BaseFragment
{
    /**
     * The Activity passed to onAttach must implement this, or onAttach throws.
     */
    public interface OnChildSelectedListener
    {
        /**
         * Receives a new Child holding only the id and name of the tapped item.
         */
        void onChildSelected(Child paramChild);

        void onAddChild();

        /**
         * Called when a load succeeds but leaves no child, for example when every member is
         * deleted or has no image.
         */
        void onNoChildren();

        /**
         * Called at the start of every onResume, before the new load begins.
         */
        void onLoadStarted();
    }

    /**
     * Called when the member request fails with error code 717; the attached activity must
     * implement this too.
     */
    public interface OnAccountDisabledListener
    {
        void onAccountDisabled();
    }

    public ListView childListView;
    public ChildListAdapter childAdapter;
    public OnChildSelectedListener childSelectedListener;
    public Context context;
    public List<ChildItem> children = new ArrayList<>();
    public BackgroundTask loadTask;
    public BaseWarningDialog infoDialog;
    public OnAccountDisabledListener accountDisabledListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // For a context that is not an Activity, both listeners stay null.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                this.childSelectedListener = ((SelectChildFragment.OnChildSelectedListener) activity);
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement OnChildSelectedListener");
            }

            try {
                this.accountDisabledListener = ((SelectChildFragment.OnAccountDisabledListener) activity);
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement OnAccountDisabledListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter wraps the children list itself, so refilling that list and calling
        // notifyDataSetChanged updates the view without a new adapter. This needs the context set
        // in onAttach.
        this.childAdapter = new ChildListAdapter(this.context, 0, this.children);
        // A retained instance keeps the children list and adapter across configuration changes,
        // since onCreate is not run again for it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View childSelectView = inflater.inflate(R.layout.fragment_setup_select_child, container, false);
        this.childListView = ((ListView) childSelectView.findViewById(R.id.select_child_list));
        this.childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.logEvent("Select Existing Child");

                // The list view's item at this position is the ChildItem from children that the
                // adapter shows there.
                ChildItem selectedChild = (ChildItem) SelectChildFragment.this.childListView.getItemAtPosition(position);

                Child child = new Child();
                child.id = selectedChild.id;
                child.name = selectedChild.name;

                SelectChildFragment.this.childSelectedListener.onChildSelected(child);
            }
        });
        this.childListView.setAdapter(this.childAdapter);

        FloatingActionButton addChildButton = (FloatingActionButton) childSelectView.findViewById(R.id.select_child_list_flb);
        addChildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("Add Child");

                SelectChildFragment.this.childSelectedListener.onAddChild();
            }
        });
        return childSelectView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.infoDialog != null)
            this.infoDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Asks the latest load to cancel once the view is gone; an earlier load replaced in
        // loadTask is not reached from here.
        if (this.loadTask != null)
            this.loadTask.cancel();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Null when the context given to onAttach was not an Activity.
        if (this.childSelectedListener != null)
            this.childSelectedListener.onLoadStarted();

        // Every onResume call starts a new load, and loadTask keeps only the latest one, so
        // onDestroyView cancels only that one.
        this.loadTask = new BackgroundTask();
        this.loadTask.execute(new ChildLoadTask());
    }

    @Override
    public String getScreenName()
    {
        return "SelectChildFragment";
    }

    public class ChildLoadTask implements BackgroundTask.Callback {
        public ProgressDialog progressDialog;

        public ChildLoadTask() {
        }

        @Override
        public void onPreExecute() {
            // The progress dialog appears only while the list is still empty, on the first load;
            // later reloads refresh without it. It cannot be cancelled or dismissed by touching
            // outside.
            if (SelectChildFragment.this.childAdapter.isEmpty()) {
                this.progressDialog = new ProgressDialog(SelectChildFragment.this.context);
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setMessage(SelectChildFragment.this.getResources().getString(R.string.retreiving_child_list));
                this.progressDialog.show();
            }
        }

        @Override
        public Object doInBackground() {
            SelectChildFragment.LoadResult result;

            try {
                // ApiException from the member request ends up in the catch below, so no exception
                // leaves this method.
                List list = SelectChildFragment.loadChildren(SelectChildFragment.this);

                // Sorted by name ignoring case before it is handed to the main list.
                Collections.sort(list, new ChildNameComparator(this));

                result = new SelectChildFragment.LoadResult(list, null);
            } catch (ApiException e) {
                // 717 is reported to the account disabled listener, any other error is shown as a
                // message
                if (e.code == 717) {
                    // This constructor sets only the code; children stays null, so the error
                    // branch in onPostExecute must be checked before children is used.
                    result = new SelectChildFragment.LoadResult(null, e.code);
                }
                else {
                    result = new SelectChildFragment.LoadResult(null, e.getErrorMessage(SelectChildFragment.this.context));
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Object o) {
            SelectChildFragment.LoadResult result = (SelectChildFragment.LoadResult)o;

            // The result is dropped when getActivity() is null or destroyed.
            if ((SelectChildFragment.this.getActivity() == null) || (SelectChildFragment.this.getActivity().isDestroyed())) {
                return;
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            // A result counts as an error when it has a message or a non-zero code. Code 717 goes
            // to the disabled-account listener and shows no dialog; any other error shows a
            // warning dialog with the message, but only while the fragment is still added.
            if ((result.errorMessage != null) || (result.errorCode != 0)) {
                if (result.errorCode == 717) {
                    if (SelectChildFragment.this.accountDisabledListener != null)
                        SelectChildFragment.this.accountDisabledListener.onAccountDisabled();
                }
                else if ((SelectChildFragment.this.getActivity() != null) && (SelectChildFragment.this.isAdded())){
                    SelectChildFragment.this.infoDialog = new BaseWarningDialog(SelectChildFragment.this, result.errorMessage);
                    SelectChildFragment.this.infoDialog.setPositiveText(R.string.ok);
                    SelectChildFragment.this.infoDialog.show();
                }
            } else if (result.children.size() > 0) {
                // Refills the list the adapter wraps, in the sorted order, so notifyDataSetChanged
                // is enough to redraw.
                SelectChildFragment.this.children.clear();
                SelectChildFragment.this.children.addAll(0, result.children);
                SelectChildFragment.this.childAdapter.notifyDataSetChanged();
            } else {
                SelectChildFragment.this.childSelectedListener.onNoChildren();
            }
        }
    }

    /**
     * Holds either the loaded children or an error, with a message or a code; errorCode 0 means no
     * code was set.
     */
    public class LoadResult {
        public List<ChildItem> children = null;
        public String errorMessage;
        public int errorCode = 0;

        public LoadResult(List<ChildItem> children, String errormessage) {
            this.children = children;
            this.errorMessage = errormessage;
        }

        public LoadResult(List<ChildItem> children, int errorcode) {
            this.errorCode = errorcode;
        }
    }

    public static List loadChildren(SelectChildFragment screen)
            throws ApiException
    {
        List list = new ArrayList();
        // Any ApiException from getMembers propagates out of this method to doInBackground.
        List<Child> children = ApiClient.getInstance(screen.context).getMembers(screen.context);

        for (Child child : children) {
            // Deleted members and members without an image are left out of the list.
            if ((child.deletionTime != null) ||
                    (child.image == null)) {
                continue;
            }
            byte[] image = child.image;
            Bitmap bitmap = AppUtils.drawableToBitmap(AppUtils.decodeDrawable(screen.context, image));
            // Scaled only when a side exceeds 144 pixels; a 300 by 200 image is scaled, while 100
            // by 144 is kept as it is.
            if ((bitmap.getWidth() > 144) || (bitmap.getHeight() > 144)) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, 144, 144, 1);
            }
            // A child is added only while isAdded() returns true, otherwise it is left out of the
            // list.
            if (screen.isAdded()) {
                BitmapDrawable drawable = new BitmapDrawable(screen.getResources(), bitmap);
                list.add(new ChildItem(child.name, drawable, child.id));
            }
        }
        return list;
    }

    public static final int DEFAULT_ZERO_ID = 0;
}
