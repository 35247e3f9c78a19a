/*
 * Lists the stored frames of the A_FRAME type, loaded through LitePalUtils, in a vertical
 * RecyclerView whose touch gestures are handled by StoreFrameItemTouchHelperCallback.
 * onActivityCreated finds the views and builds the list. In tutorial mode the list starts empty
 * and the tutorial image is shown instead. The hosting MainDrawingActivity later refreshes the
 * list through updateView, addNewFrame, showTutorial and showTutorialToAddNew, and it receives
 * storage button clicks through clickFrameStorage. setListener must be called before
 * onActivityCreated, because initRecyclerView gives the adapter the listener's value at that
 * moment.
 */
package com.pelderex.pixelpurse.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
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

public class FrameStorageFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Context context;
    private StoreFramesAdapter myAdapter;
    private ImageView ivframestorage;
    private ImageView ivframetoturial;
    private DrawingBoardMgmt.StoreFramesListener listener;

    private RecyclerView mRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frame_storage, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        initView();
        initListener();
    }

    private void initView() {
        ivframestorage = rootView.findViewById(R.id.iv_frame_storage);
        ivframetoturial = rootView.findViewById(R.id.iv_frame_toturial);
        mRecyclerView = rootView.findViewById(R.id.recycleView);
        initRecyclerView();
        updateStoreImgView();
    }

    private void initListener() {
        ivframestorage.setOnClickListener(this);
    }

    private void initRecyclerView() {
        // Adds 24 pixels above every row except the first.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(24));
        List<DrawingBoardDataDto> dtos = new ArrayList<>();
        // The static tutorial flag is read only here, when the list is first built. Later mode
        // changes go through the public refresh methods.
        if (!MainDrawingActivity.isTutorialMode) {
            dtos.addAll(getDataFromDB());
        } else {
            ivframetoturial.setVisibility(View.VISIBLE);
        }
        // Each frame deletion reported by the adapter calls updateStoreImgView. A later
        // setListener call does not reach this adapter, which keeps the listener it was given
        // here.
        myAdapter = new StoreFramesAdapter(getContext(), dtos, getListener(),
                new FrameDeleteListener() {
                    @Override
                    public void frameDeleted() {
                        updateStoreImgView();
                    }
                }, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(myAdapter);
        ItemTouchHelper.Callback callback = new StoreFrameItemTouchHelperCallback(myAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Filters by the enum's ordinal, so reordering STORE_TYPE would change which stored rows
     * match.
     */
    public List<DrawingBoardDataDto> getDataFromDB() {
        return LitePalUtils.getAllDrawingBoardDataDtos(DrawingBoardInterface.STORE_TYPE.A_FRAME.ordinal());
    }

    public void updateStoreImgView() {
    }

    /**
     * Needs onActivityCreated to have run first, since myAdapter and ivframetoturial are null
     * before then. It replaces the whole list with the database contents and hides the tutorial
     * image.
     */
    public void updateView() {
        myAdapter.setDataDtoList(getDataFromDB());
        updateStoreImgView();
        ivframetoturial.setVisibility(View.GONE);
    }

    /**
     * Passes the full database list to the adapter, which decides which entries to add.
     */
    public void addNewFrame() {
        myAdapter.addNewDataDtoList(getDataFromDB());
        updateStoreImgView();
    }

    /**
     * Shows a single frame built from the tutorial sample data. It is typed A_FRAME so it matches
     * stored frames, and nothing is written to the database.
     */
    public void showTutorial() {
        List<DrawingBoardDataDto> dtos = new ArrayList<DrawingBoardDataDto>();
        DrawingBoardDataDto dto = new DrawingBoardDataDto(DesignTurorialData.getSampleData());
        dto.setType(DrawingBoardInterface.STORE_TYPE.A_FRAME.ordinal());
        dtos.add(dto);
        myAdapter.setDataDtoList(dtos);
        ivframestorage.setEnabled(true);
        ivframetoturial.setVisibility(View.GONE);
    }

    /**
     * Does nothing if called before the list is built. Otherwise it empties the list and shows the
     * tutorial image.
     */
    public void showTutorialToAddNew() {
        if (myAdapter != null) {
            myAdapter.setDataDtoList(new ArrayList<DrawingBoardDataDto>());
            ivframestorage.setEnabled(true);
            ivframetoturial.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_frame_storage:
                ((MainDrawingActivity) getActivity()).clickFrameStorage();
                break;
            default:
                break;
        }
    }

    public DrawingBoardMgmt.StoreFramesListener getListener() {
        return listener;
    }

    public void setListener(DrawingBoardMgmt.StoreFramesListener listener) {
        this.listener = listener;
    }

    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Position 0 gets no offset. With space 24, each later row sits 24 pixels below the
            // one before it.
            if (parent.getChildPosition(view) != 0)
                outRect.top = space;
        }
    }

    /**
     * Lets the adapter report a deleted frame back to this fragment.
     */
    public interface FrameDeleteListener {
        void frameDeleted();
    }
}
