/*
 * Lists status files from one of two folders in a two-column grid, and switches between the
 * standard and business sources. One list is shared by both adapters. A load task for either
 * source fills its own list in the background, then replaces the shared list's items on the UI
 * thread and sets the matching adapter. The isBusiness flag records which source was loaded last.
 * Swipe-to-refresh and the FAB menu use it to pick which task to run. Tapping an item opens a
 * fullscreen screen. Its result tells the activity, through StatusRefreshCallbacks, that a
 * download happened.
 */
package labs.pollux.wpstatus.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import labs.pollux.wpstatus.Adapters.ViewedStatusAdapter;
import labs.pollux.wpstatus.Adapters.ViewedStatusBusinessAdapter;
import labs.pollux.wpstatus.Callbacks.StatusRefreshCallbacks;
import labs.pollux.wpstatus.Callbacks.ViewedStatusContainerClickCallback;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Helpers.MyProgressView;
import labs.pollux.wpstatus.Helpers.Utility;
import labs.pollux.wpstatus.MainActivity;
import labs.pollux.wpstatus.Models.ViewedStatusModel;
import labs.pollux.wpstatus.R;
import labs.pollux.wpstatus.StatusFullscreenActivity;
import labs.pollux.wpstatus.VideoStatusFullscreenActivity;

public class ViewedStatusFragment extends Fragment implements ViewedStatusContainerClickCallback, View.OnClickListener {

    /**
     * Static cache returned by getInstance when set, and cleared by clearFragmentFromMemory.
     */
    private static ViewedStatusFragment viewedStatusFragment;
    /**
     * Static, so all instances use the activity from the latest getInstance call.
     */
    private static MainActivity parentActiivty;
    private ViewedStatusAdapter mAdapter;
    private ViewedStatusBusinessAdapter mAdapterBusiness;
    /**
     * Shared by both adapters and read by onContainerClicked by position. It is changed only in
     * the tasks' onPostExecute, on the UI thread.
     */
    private List<ViewedStatusModel> viewedStatusModelList = new ArrayList<>();
    private MyProgressView myProgressView;
    /**
     * Same object as parentActiivty, seen through its callback interface. It is passed to both
     * adapters and told about downloads.
     */
    private static StatusRefreshCallbacks callBackListener;
    private RecyclerView viewedStatusRv;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout noStatusLayout;
    private RelativeLayout statusLayout;
    /**
     * True once a business load has started, false once a standard load has started. It is set in
     * each task's onPreExecute, not when loading finishes.
     */
    private boolean isBusiness = false;
    private TextView businessLabel;

    private FloatingActionButton whatsappFab, businessFab;
    private FloatingActionMenu fabMenu;

    //constructor
    public ViewedStatusFragment() {
    }

    /**
     * Records the activity as both parent and callback listener before returning the cached or a
     * new fragment.
     */
    public static ViewedStatusFragment getInstance(MainActivity mainActiivty) {
        parentActiivty = mainActiivty;
        callBackListener = mainActiivty;
        return viewedStatusFragment == null ? new ViewedStatusFragment() : viewedStatusFragment;
    }

    public void clearFragmentFromMemory() {
        if (viewedStatusFragment != null) {
            viewedStatusFragment = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewed_status_frag, container, false);


        //initialise views
        swipeContainer = view.findViewById(R.id.swipeContainer);
        noStatusLayout = view.findViewById(R.id.no_status_rl);
        statusLayout = view.findViewById(R.id.viewed_status_rl);
        businessLabel = view.findViewById(R.id.business_label);

        //floating action
        whatsappFab = view.findViewById(R.id.whatsapp_item);
        businessFab = view.findViewById(R.id.whatsapp_business_item);
        fabMenu = view.findViewById(R.id.menu_fab);

        whatsappFab.setOnClickListener(this);
        businessFab.setOnClickListener(this);

        //adapters
        viewedStatusRv = view.findViewById(R.id.viewed_status_rv);
        // Both adapters wrap the same list object, so a reload is seen by whichever adapter is
        // attached.
        mAdapter = new ViewedStatusAdapter(parentActiivty, callBackListener, this, viewedStatusModelList);
        mAdapterBusiness = new ViewedStatusBusinessAdapter(parentActiivty, callBackListener, this, viewedStatusModelList);


        //launch first
        new WPViewedStatuses().execute();

        //reload the currently selected statuses
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh makes a new standard adapter over the same list. It then reloads the
                // source that was shown last, so a refresh in business mode stays in business
                // mode.
                mAdapter=new ViewedStatusAdapter(parentActiivty,callBackListener,ViewedStatusFragment.this,viewedStatusModelList);
                if (isBusiness) {
                    new WPViewedBusinessStatuses().execute();
                } else {
                    new WPViewedStatuses().execute();
                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        return view;
    }

    @Override
    public void onContainerClicked(int fileType, int position, int adapterType) {
        // fileType 1 opens StatusFullscreenActivity and fileType 2 opens
        // VideoStatusFullscreenActivity. Any other value does nothing. The path is read from the
        // shared list at the given position.
        if (fileType == 1) {
            Intent statusFullscreenActivity = new Intent(parentActiivty, StatusFullscreenActivity.class);
            statusFullscreenActivity.putExtra("PATH", viewedStatusModelList.get(position).getFilePath());
            // adapterType 0 is passed on as TYPE 0. Any other value becomes TYPE 1.
            if (adapterType == 0)
                statusFullscreenActivity.putExtra("TYPE", 0);
            else
                statusFullscreenActivity.putExtra("TYPE", 1);

            // Request code 141 is what onActivityResult checks to spot a return from either
            // fullscreen screen.
            startActivityForResult(statusFullscreenActivity, 141);
        } else if (fileType == 2) {
            Intent videoStatusFullscreenActivity = new Intent(parentActiivty, VideoStatusFullscreenActivity.class);
            videoStatusFullscreenActivity.putExtra("PATH", viewedStatusModelList.get(position).getFilePath());
            if (adapterType == 0)
                videoStatusFullscreenActivity.putExtra("TYPE", 0);
            else
                videoStatusFullscreenActivity.putExtra("TYPE", 1);
            startActivityForResult(videoStatusFullscreenActivity, 141);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.whatsapp_business_item:
                fabMenu.close(true);
                // If business is installed, it loads only when not already in business mode, so a
                // repeat tap does nothing. If it is not installed, the flag goes back to standard
                // and a toast is shown, but the list is not reloaded.
                if (Utility.isWhatsappBusinessInstalled(parentActiivty)) {
                    if (!isBusiness) new WPViewedBusinessStatuses().execute();
                } else {
                    isBusiness = false;
                    Toast.makeText(parentActiivty, getString(R.string.business_not_installed), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.whatsapp_item:
                fabMenu.close(true);
                // Reloads the standard folder only when business content is shown. Otherwise the
                // tap just closes the menu.
                if (isBusiness) new WPViewedStatuses().execute();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // statuses were downloaded from full screen
        if (requestCode == 141 && resultCode == Activity.RESULT_OK) {
            if (callBackListener != null) {
                callBackListener.onDownloaded();
            }
        }
    }

    /**
     * Loads the business folder into the shared list. The background read fills the task's own
     * list, and onPostExecute, on the UI thread, replaces the shared list's items with it.
     */
    class WPViewedBusinessStatuses extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the background thread and read in onPostExecute, so the shared list is never
         * touched off the UI thread.
         */
        private final List<ViewedStatusModel> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            Utility.getDirContents(Constant.WP_BUSINESS_PATH, loaded);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag and label change before the read begins. A refresh during loading therefore
            // already targets business.
            isBusiness = true;
            businessLabel.setText(getString(R.string.whatsapp_business));
            // A new progress view is stored in the shared field, and onPostExecute hides whatever
            // that field holds.
            myProgressView = new MyProgressView();
            myProgressView.showProgress(parentActiivty);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            myProgressView.hideProgress();
            // Clears and refills the existing list object instead of assigning a new one, so both
            // adapters keep seeing the same list.
            viewedStatusModelList.clear();
            viewedStatusModelList.addAll(loaded);
            // The layout manager, animator and business adapter are set again after every load,
            // replacing any adapter that was there.
            GridLayoutManager manager = new GridLayoutManager(parentActiivty, 2);
            viewedStatusRv.setLayoutManager(manager);
            viewedStatusRv.setItemAnimator(new DefaultItemAnimator());
            viewedStatusRv.setAdapter(mAdapterBusiness);
            swipeContainer.setRefreshing(false);
            // An empty result, for example a missing or empty folder, hides the grid and shows the
            // no-status layout instead.
            if (viewedStatusModelList.size() > 0) {
                noStatusLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
            } else {
                noStatusLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the standard folder in the same way as the business task. It sets isBusiness to false,
     * shows the standard label and attaches mAdapter.
     */
    class WPViewedStatuses extends AsyncTask<Void, Void, Void> {
        private final List<ViewedStatusModel> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            Utility.getDirContents(Constant.WP_PATH, loaded);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isBusiness = false;
            businessLabel.setText(getString(R.string.whatsapp));
            myProgressView = new MyProgressView();
            myProgressView.showProgress(parentActiivty);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            myProgressView.hideProgress();
            viewedStatusModelList.clear();
            // Refills the shared list on the UI thread from the list read in the background.
            viewedStatusModelList.addAll(loaded);
            GridLayoutManager manager = new GridLayoutManager(parentActiivty, 2);
            viewedStatusRv.setLayoutManager(manager);
            viewedStatusRv.setItemAnimator(new DefaultItemAnimator());
            // Attaches whatever mAdapter holds at the moment. After a refresh, that is the new
            // adapter built in onRefresh.
            viewedStatusRv.setAdapter(mAdapter);
            swipeContainer.setRefreshing(false);
            if (viewedStatusModelList.size() > 0) {
                noStatusLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
            } else {
                noStatusLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
            }
        }
    }


}
