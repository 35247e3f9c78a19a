/*
 * Shows the stored animation clips in a vertical list and passes taps on the clip-storage button
 * to the host activity. onCreateView inflates the root view. onActivityCreated then binds the
 * views, builds the list and adapter, and only afterwards attaches the click listener, because
 * each step needs the views the previous one bound. Outside tutorial mode the list is loaded from
 * the database; in tutorial mode it starts empty and a hint image is shown. After creation, the
 * host refreshes the list through updateView, addNewVideo, showTutorial and showTutorialToAddNew,
 * which all reuse the adapter built in initRecyclerView.
 */
package com.pelderex.pixelpurse.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.adapter.StoreFrameItemTouchHelperCallback;
import com.pelderex.pixelpurse.adapter.StoreFramesAdapter;
import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.ui.aitivity.MainDrawingActivity;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardMgmt;
import com.pelderex.pixelpurse.utils.DesignTurorialData;

import java.util.ArrayList;
import java.util.List;

public class VideoClipStorageFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ImageView ivvideoclipstorage;
    private ImageView ivframetoturial;
    private RecyclerView mRecyclerView;

    // VideoClip Storage
    private StoreFramesAdapter myAdapter;
    /**
     * Passed to the adapter only when it is constructed in initRecyclerView, so setListener must
     * be called before onActivityCreated for the adapter to receive it; later calls change only
     * this field.
     */
    private DrawingBoardMgmt.StoreFramesListener listener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_clip_storage, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initListener, which dereferences the image view assigned here.
        initView();
        initListener();
    }

    private void initView() {
        ivvideoclipstorage = rootView.findViewById(R.id.iv_video_clip_storage);
        // The tutorial hint image; it is shown only in tutorial mode or by showTutorialToAddNew,
        // and hidden again once real or sample data is loaded.
        ivframetoturial = rootView.findViewById(R.id.iv_frame_toturial);

        mRecyclerView = rootView.findViewById(R.id.recycleView);
        initRecyclerView();
        updateStoreImgView();
    }

    private void initListener() {
        ivvideoclipstorage.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast requires the hosting activity to be a MainDrawingActivity; any other host
            // throws ClassCastException on this tap.
            case R.id.iv_video_clip_storage:
                ((MainDrawingActivity)getActivity()).clickVideoClipStorage();
                updateStoreImgView();
                break;
        }
    }

    // ------------------------------------------------------------- //
    //       Animation Storage  -- Recycle View
    // ------------------------------------------------------------- //

    private void initRecyclerView() {
        // The spacing decoration is shared with FrameStorageFragment, so both storage lists use
        // the same 24 gap.
        mRecyclerView.addItemDecoration(new FrameStorageFragment.SpaceItemDecoration(24));
        ArrayList<DrawingBoardDataDto> dtos = new ArrayList<>();

        // The static tutorial flag is read only once, when the list is built; switching modes
        // later goes through updateView or the tutorial methods.
        if (!MainDrawingActivity.isTutorialMode) {
            dtos.addAll(getDataFromDB());
        }else{
            ivframetoturial.setVisibility(View.VISIBLE);
        }

        // The delete callback refreshes the storage image after the adapter removes an item.
        myAdapter = new StoreFramesAdapter(getContext(), dtos, this.getListener(), new FrameStorageFragment.FrameDeleteListener() {
            @Override
            public void frameDeleted() {
                updateStoreImgView();
            }
        }, true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(myAdapter);

        // The touch helper wraps the same adapter, so gestures on list rows act on the adapter's
        // list.
        ItemTouchHelper.Callback callback = new StoreFrameItemTouchHelperCallback(myAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);
    }

    public void updateStoreImgView() {
    }

    public List<DrawingBoardDataDto> getDataFromDB() {
        // Clips are selected by the ordinal of ALL_FRAME, the same numeric type that showTutorial
        // sets on its sample item.
        return LitePalUtils.getAllDrawingBoardDataDtos(DrawingBoardInterface.STORE_TYPE.ALL_FRAME.ordinal());
    }

    public void updateView() {
        // Guards against calls made before onActivityCreated has created the adapter; such calls
        // are ignored.
        if (null != myAdapter) {
            myAdapter.setDataDtoList(getDataFromDB());
            updateStoreImgView();
            ivframetoturial.setVisibility(View.GONE);
        }
    }

    public void addNewVideo() {
        // Unlike updateView this dereferences myAdapter directly, so it may be called only after
        // initRecyclerView has run.
        myAdapter.addNewDataDtoList(getDataFromDB());
        updateStoreImgView();
    }

    public void showTutorial() {
        List<DrawingBoardDataDto> dtos = new ArrayList<>();

        // The tutorial list holds one sample clip built in memory, never read from the database: a
        // copy of the sample's frame is added and the clip is tagged ALL_FRAME, then it replaces
        // the adapter's whole list.
        DrawingBoardDataDto dto = new DrawingBoardDataDto(DesignTurorialData.getSampleData());
        dto.createNewFrameFromOldFrame();
        dto.setType(DrawingBoardInterface.STORE_TYPE.ALL_FRAME.ordinal());
        dtos.add(dto);

        myAdapter.setDataDtoList(dtos);
        ivvideoclipstorage.setEnabled(true);
        ivframetoturial.setVisibility(View.GONE);
    }

    public void showTutorialToAddNew() {
        if (null != myAdapter) {
            // An empty list plus the visible hint shows the user where a new clip will appear.
            myAdapter.setDataDtoList(new ArrayList<DrawingBoardDataDto>());
            ivvideoclipstorage.setEnabled(true);
            ivframetoturial.setVisibility(View.VISIBLE);
        }
    }

    public DrawingBoardMgmt.StoreFramesListener getListener() {
        return listener;
    }

    public void setListener(DrawingBoardMgmt.StoreFramesListener listener) {
        this.listener = listener;
    }
}
