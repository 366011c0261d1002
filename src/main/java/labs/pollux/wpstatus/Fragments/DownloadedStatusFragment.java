/*
 * Fragment that shows saved status files in a two-column grid and can switch between the regular
 * and the business output folders. Two AsyncTasks read the chosen folder off the UI thread. When a
 * task finishes, it replaces the contents of the one shared downloadedStatusModelList, attaches
 * the matching adapter and toggles the empty-state layout. isBusiness records which folder is
 * shown and decides which task a swipe refresh or FAB tap starts. Item taps open a fullscreen
 * activity with request code 123, and an OK result removes the tapped entry.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import labs.pollux.wpstatus.Adapters.DownloadedStatusAdapter;
import labs.pollux.wpstatus.Adapters.DownloadedStatusBusinessAdapter;
import labs.pollux.wpstatus.Callbacks.DownloadedContainerClickCallback;
import labs.pollux.wpstatus.DownloadedStatusFullscreenActivity;
import labs.pollux.wpstatus.DownloadedVideoStatusFullscreenActivity;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Helpers.MyProgressView;
import labs.pollux.wpstatus.Helpers.Utility;
import labs.pollux.wpstatus.MainActivity;
import labs.pollux.wpstatus.Models.ViewedStatusModel;
import labs.pollux.wpstatus.R;

public class DownloadedStatusFragment extends Fragment implements DownloadedContainerClickCallback, View.OnClickListener {

    /**
     * Static and overwritten by every getInstance call, so all instances share the last activity
     * passed in; adapters, intents, progress and toasts all use it.
     */
    private static MainActivity parentActiivty;
    private RecyclerView viewedStatusRv;
    private DownloadedStatusAdapter mAdapter;
    private DownloadedStatusBusinessAdapter mAdapterBusiness;
    private List<ViewedStatusModel> downloadedStatusModelList = new ArrayList<>();
    private RelativeLayout statusLayout;
    private LinearLayout noStatusLayout;
    /**
     * getInstance returns this when it is non-null; otherwise it returns a fresh fragment without
     * storing it here.
     */
    private static DownloadedStatusFragment downloadedStatusFragment;
    private SwipeRefreshLayout swipeContainer;
    private MyProgressView myProgressView;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton whatsappFab, businessFab;
    /**
     * Index of the last tapped item, -1 until the first tap; onActivityResult removes this index
     * when the viewer returns OK.
     */
    private int finalPosition = -1;
    /**
     * True while the business folder is shown; each task sets it in onPreExecute.
     */
    private boolean isBusiness = false;
    private TextView businessLabel;

    public DownloadedStatusFragment() {
    }

    /**
     * The activity reference is replaced even when an existing instance is returned.
     */
    public static DownloadedStatusFragment getInstance(MainActivity mParentActiivty) {
        parentActiivty = mParentActiivty;
        return downloadedStatusFragment == null ? new DownloadedStatusFragment() : downloadedStatusFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void clearFragmentFromMemory() {
        if (downloadedStatusFragment != null) {
            downloadedStatusFragment = null;
        }
    }

    /**
     * Always loads the regular folder, whatever isBusiness currently is.
     */
    public void reloadFragment() {
        new WPDownloadedStatuses().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.downloaded_status_frag, container, false);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        noStatusLayout = rootView.findViewById(R.id.no_status_rl);
        statusLayout = rootView.findViewById(R.id.downloaded_status_rl);
        businessLabel = rootView.findViewById(R.id.business_label);

        whatsappFab = rootView.findViewById(R.id.whatsapp_item);
        businessFab = rootView.findViewById(R.id.whatsapp_business_item);
        fabMenu = rootView.findViewById(R.id.menu_fab);
        whatsappFab.setOnClickListener(this);
        businessFab.setOnClickListener(this);

        viewedStatusRv = rootView.findViewById(R.id.downloaded_status_rv);
        // Both adapters wrap the same list object, so whichever one is attached reflects changes
        // to it after a notify.
        mAdapter = new DownloadedStatusAdapter(parentActiivty, this, downloadedStatusModelList);
        mAdapterBusiness = new DownloadedStatusBusinessAdapter(parentActiivty, this, downloadedStatusModelList);
        // The first load always shows the regular folder.
        new WPDownloadedStatuses().execute();
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The regular adapter is rebuilt on every swipe, but it is attached only when the
                // regular task runs; the business adapter is kept as is.
                mAdapter = new DownloadedStatusAdapter(parentActiivty, DownloadedStatusFragment.this, downloadedStatusModelList);
                if(isBusiness) {
                    new WPDownloadedBusinessStatuses().execute();
                } else {
                    new WPDownloadedStatuses().execute();
                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return rootView;
    }

    /**
     * Records the position first, so a later OK result removes the right entry. Example: fileType
     * 1 with from 0 opens the image viewer with TYPE 0; fileType 2 with from 3 opens the video
     * viewer with TYPE 1.
     */
    @Override
    public void onContainerClicked(int fileType, int position, int from) {

        finalPosition = position;
        // Only fileType 1 goes to the image viewer; any other value goes to the video viewer.
        if (fileType == 1) {
            Intent in = new Intent(parentActiivty, DownloadedStatusFullscreenActivity.class);
            in.putExtra("PATH", downloadedStatusModelList.get(position).getFilePath());
            if (from == 0)
                in.putExtra("TYPE", 0);
            else
                in.putExtra("TYPE", 1);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult with code 123.
            startActivityForResult(in, 123);
        } else {
            Intent in = new Intent(parentActiivty, DownloadedVideoStatusFullscreenActivity.class);
            in.putExtra("PATH", downloadedStatusModelList.get(position).getFilePath());
            if (from == 0)
                in.putExtra("TYPE", 0);
            else
                in.putExtra("TYPE", 1);
            startActivityForResult(in, 123);
        }
    }

    @Override
    public void onItemDeleted() {
        // Only switches to the empty state; a deletion can't add items, so there is no switch back
        // to the grid.
        if (downloadedStatusModelList.size() == 0) {
            noStatusLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.whatsapp_business_item:
                fabMenu.close(true);
                // Switches to business only if that app is installed and its folder isn't already
                // shown; a second tap while it is shown does nothing.
                if(Utility.isWhatsappBusinessInstalled(parentActiivty)) {
                    if(!isBusiness) {
                        new WPDownloadedBusinessStatuses().execute();
                    }
                } else {
                    isBusiness = false;
                    Toast.makeText(parentActiivty, getString(R.string.business_not_installed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.whatsapp_item:
                fabMenu.close(true);
                // Reloads the regular folder only when the business folder is on screen.
                if(isBusiness) {
                    new WPDownloadedStatuses().execute();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the viewer's request code with RESULT_OK triggers removal; cancelled viewers leave
        // the list untouched.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // Example: tapping the third item sets finalPosition to 2; an OK result removes index
            // 2 and the grid redraws one item shorter. The two branches differ only in which
            // adapter is notified.
            if (finalPosition != -1) {
                if(isBusiness) {
                    downloadedStatusModelList.remove(finalPosition);
                    mAdapterBusiness.notifyDataSetChanged();
                    if(downloadedStatusModelList.size() > 0) {
                        noStatusLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                    } else {
                        noStatusLayout.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.GONE);
                    }
                } else {
                    downloadedStatusModelList.remove(finalPosition);
                    mAdapter.notifyDataSetChanged();
                    if(downloadedStatusModelList.size() > 0) {
                        noStatusLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                    } else {
                        noStatusLayout.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.GONE);
                    }
                }
            }

        }

    }

    /**
     * Loads the WhatsApp output folder. onPreExecute sets isBusiness on the UI thread; the
     * background read fills the task's own list, which replaces the shared list's items in
     * onPostExecute, so the attached adapter never sees a half-read list.
     */
    class WPDownloadedStatuses extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the background thread and read only in onPostExecute; AsyncTask runs the two
         * in that order.
         */
        private final List<ViewedStatusModel> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the read starts, so a swipe during loading already picks the regular
            // task.
            isBusiness = false;
            businessLabel.setText(getString(R.string.whatsapp));
            myProgressView = new MyProgressView();
            myProgressView.showProgress(parentActiivty);

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Reads off the UI thread into the task's own list; the adapter is attached only in
            // onPostExecute.
            Utility.getDirContents(Constant.WP_OUTPUT_PATH, loaded);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            myProgressView.hideProgress();
            // Clearing and refilling keeps the same list object that both adapters hold, rather
            // than replacing it.
            downloadedStatusModelList.clear();
            downloadedStatusModelList.addAll(loaded);
            //set it to grid view
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(parentActiivty, 2);
            // A new layout manager on each load starts the grid at the first item.
            viewedStatusRv.setLayoutManager(mLayoutManager);
            viewedStatusRv.setItemAnimator(new DefaultItemAnimator());
            // Attaching mAdapter here makes the regular adapter the one that onActivityResult
            // notifies while isBusiness is false.
            viewedStatusRv.setAdapter(mAdapter);
            // Stops the swipe spinner whether or not this load came from a swipe.
            swipeContainer.setRefreshing(false);
            // Empty folder: shows the no-status layout and hides the grid.
            if (downloadedStatusModelList.size() > 0) {
                noStatusLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
            } else {
                noStatusLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same flow as WPDownloadedStatuses, but it reads the business output folder, sets isBusiness
     * to true and attaches mAdapterBusiness.
     */
    class WPDownloadedBusinessStatuses extends AsyncTask<Void, Void, Void> {
        /**
         * Private to this task, for the same reason as in the regular task: the shared list
         * changes only on the UI thread.
         */
        private final List<ViewedStatusModel> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isBusiness = true;
            businessLabel.setText(getString(R.string.whatsapp_business));
            myProgressView = new MyProgressView();
            myProgressView.showProgress(parentActiivty);

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Reads into the task's own list off the UI thread; the shared list is replaced in
            // onPostExecute.
            Utility.getDirContents(Constant.WP_BUSINESS_OUTPUT_PATH, loaded);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            myProgressView.hideProgress();
            downloadedStatusModelList.clear();
            // Refills the shared list in place, so mAdapterBusiness, built over it in
            // onCreateView, sees the new items.
            downloadedStatusModelList.addAll(loaded);
            //set it to grid view
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(parentActiivty, 2);
            viewedStatusRv.setLayoutManager(mLayoutManager);
            viewedStatusRv.setItemAnimator(new DefaultItemAnimator());
            // From here on, onActivityResult notifies mAdapterBusiness, because isBusiness was set
            // true in onPreExecute.
            viewedStatusRv.setAdapter(mAdapterBusiness);
            swipeContainer.setRefreshing(false);
            if (downloadedStatusModelList.size() > 0) {
                noStatusLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
            } else {
                noStatusLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
            }
        }
    }
}
